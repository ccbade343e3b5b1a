/*
 * Connects the drawer layout to the action bar toggle by handing the activity, layout, icon
 * resource and open/close description resources to ActionBarDrawerToggle. Both drawer callbacks
 * are overridden with empty bodies that don't call super, so the base class's own open and close
 * handling is skipped.
 */
package com.welveria.droida;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class DrawerToggleListener extends ActionBarDrawerToggle {
    final CCompilerMain main;

    DrawerToggleListener(CCompilerMain main, Activity activity, DrawerLayout layout, int imageRes, int openDescRes, int closeDescRes) {
        super(activity, layout, imageRes, openDescRes, closeDescRes);
        this.main = main;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }
}
