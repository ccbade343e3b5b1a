/*
 * Same hourly loop as DayNightThemeRunnable, but it runs while main.themeMode is 5. It uses scheme
 * a.h() for hours 20 to 7 and a.i() for hours 8 to 19, re-posting every 60000 ms. For example, at
 * 21:30 the "HH" format gives 21, which falls in the evening range.
 */
package com.welveria.droida;

import java.text.SimpleDateFormat;
import java.util.Date;

class DayNightThemeRunnableAlt implements Runnable {
    final CCompilerMain main;

    DayNightThemeRunnableAlt(CCompilerMain main) {
        this.main = main;
    }

    @Override
    public void run() {
        if (main.themeMode == 5) {
            int hour = Integer.parseInt(new SimpleDateFormat("HH").format(new Date()));
            if ((hour >= 20 || hour < 8) && !main.editor.getColorScheme().c()) {
                main.editor.setColorScheme(new com.myopicmobile.textwarrior.a.h());
                main.editor.n();
            }
            if (hour >= 8 && hour < 20 && main.editor.getColorScheme().c()) {
                main.editor.setColorScheme(new com.myopicmobile.textwarrior.a.i());
                main.editor.n();
            }
            main.handler.postDelayed(this, 60000L);
        }
    }
}
