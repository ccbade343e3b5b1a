// Stand-in for the support library's android.support.v4.app.ActionBarDrawerToggle: the drawer
// listener tied to the action bar's home button, which opens and closes the left drawer and says
// which it will do.
package android.support.v4.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener
{
	private final Activity activity;
	private final DrawerLayout drawerLayout;
	private final int drawerImageRes;
	private final int openDrawerContentDescRes;
	private final int closeDrawerContentDescRes;

	public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes)
	{
		this.activity = activity;
		this.drawerLayout = drawerLayout;
		this.drawerImageRes = drawerImageRes;
		this.openDrawerContentDescRes = openDrawerContentDescRes;
		this.closeDrawerContentDescRes = closeDrawerContentDescRes;
	}

	/** Shows the drawer image on the home button and the description for the drawer's state. */
	public void syncState()
	{
		ActionBar bar = activity.getActionBar();
		if (bar == null)
			return;
		if (drawerImageRes != 0)
			bar.setHomeAsUpIndicator(drawerImageRes);
		describeHome(drawerLayout.isDrawerOpen(Gravity.LEFT));
	}

	/** The home button opens the left drawer, or closes it when open. */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item == null || item.getItemId() != android.R.id.home)
			return false;
		if (drawerLayout.isDrawerOpen(Gravity.LEFT))
			drawerLayout.d(Gravity.LEFT);
		else
			drawerLayout.openDrawer(Gravity.LEFT);
		return true;
	}

	public void onDrawerOpened(View drawerView)
	{
		describeHome(true);
	}

	public void onDrawerClosed(View drawerView)
	{
		describeHome(false);
	}

	private void describeHome(boolean open)
	{
		ActionBar bar = activity.getActionBar();
		int res = open ? closeDrawerContentDescRes : openDrawerContentDescRes;
		if (bar != null && res != 0)
			bar.setHomeActionContentDescription(res);
	}
}
