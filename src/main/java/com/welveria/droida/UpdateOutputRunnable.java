/*
 * Shows the session's last line in the output view, except a line made only of a caret with
 * optional tildes and outer spaces, which leaves the view unchanged. Example: "  ~~^  " trims to
 * "~~^", which becomes "^" and is skipped. A null line is passed straight to setText.
 */
package com.welveria.droida;

import android.widget.TextView;

class UpdateOutputRunnable implements Runnable {
    final CCompilerMain main;
    private final TermSession session;
    private final TextView outputView;
    UpdateOutputRunnable(CCompilerMain main, TermSession session, TextView outputView) {
        this.main = main;
        this.session = session;
        this.outputView = outputView;
    }
    public void run() {
        String s = session.getLastLine();
        boolean skip = s != null && s.trim().replace("~", "").equals("^");
        if (!skip) {
            outputView.setText(s);
        }
    }
}
