/*
 * Opens the recent project at the tapped position, and hands loadProject a runnable that can
 * delete that same list entry.
 */
package com.welveria.droida;

import android.content.DialogInterface;

class ProjectSelectListener implements DialogInterface.OnClickListener {
    final CCompilerMain main;
    ProjectSelectListener(CCompilerMain main) { this.main = main; }
    public void onClick(DialogInterface dlg, int which) {
        main.loadProject((String) main.recentProjects.get(which), new DeleteProjectRunnable(this, which));
    }
}
