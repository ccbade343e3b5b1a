/*
 * Maps a tap on the side-menu list to a CCompilerMain action by row index. The rows are: 0 new, 1
 * open, 2 recent files, 3 save, 4 save as, 5 delete, 6 options menu and 7 info. Any other position
 * runs no action. After every tap, including unmatched ones, d(3) is called on the
 * R.id.sidemenu_drawlay layout. The menu's row order must match these positions.
 */
package com.welveria.droida;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;

class DrawerMenuItemListener implements AdapterView.OnItemClickListener {
    final CCompilerMain main;

    DrawerMenuItemListener(CCompilerMain main) {
        this.main = main;
    }

    @Override
    public void onItemClick(AdapterView parent, View itemView, int position, long id) {
        switch (position) {
            case 0:
                main.NewFile(null);
                break;
            case 1:
                main.OpenFile(null);
                break;
            case 2:
                main.openRecentFiles();
                break;
            case 3:
                main.SaveFile(null);
                break;
            case 4:
                main.saveFileAs();
                break;
            case 5:
                main.DelFile(null);
                break;
            case 6:
                main.showOptionsMenu();
                break;
            case 7:
                main.showInfo();
                break;
        }
        ((DrawerLayout) main.findViewById(R.id.sidemenu_drawlay)).d(3);
    }
}
