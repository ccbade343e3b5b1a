// Stand-in for the support library's android.support.v4.widget.DrawerLayout: a FrameLayout whose
// children with a left/start or right/end layout_gravity are drawers, hidden until opened; the
// other child (the first) is the content. A touch outside an open drawer closes it.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout
{
	/** Told when a drawer has opened or closed. */
	public interface DrawerListener
	{
		void onDrawerOpened(View drawerView);

		void onDrawerClosed(View drawerView);
	}

	private DrawerListener listener;

	public DrawerLayout(Context context)
	{
		super(context);
	}

	public DrawerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DrawerLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setDrawerListener(DrawerListener listener)
	{
		this.listener = listener;
	}

	/** Opens the drawer at that edge (a Gravity: LEFT, START, RIGHT, END). */
	public void openDrawer(int gravity)
	{
		View drawer = findDrawer(gravity);
		if (drawer != null && drawer.getVisibility() != View.VISIBLE)
		{
			drawer.setVisibility(View.VISIBLE);
			if (listener != null)
				listener.onDrawerOpened(drawer);
		}
	}

	/** Closes the drawer at that edge (3 = Gravity.LEFT). */
	public void d(int gravity)
	{
		View drawer = findDrawer(gravity);
		if (drawer != null)
			close(drawer);
	}

	public boolean isDrawerOpen(int gravity)
	{
		View drawer = findDrawer(gravity);
		return drawer != null && drawer.getVisibility() == View.VISIBLE;
	}

	private void close(View drawer)
	{
		if (drawer.getVisibility() != View.VISIBLE)
			return;
		drawer.setVisibility(View.GONE);
		if (listener != null)
			listener.onDrawerClosed(drawer);
	}

	/** LEFT or RIGHT for a drawer child, 0 for content. */
	private int edgeOf(View child)
	{
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (!(lp instanceof FrameLayout.LayoutParams) || ((FrameLayout.LayoutParams) lp).gravity == -1)
			return 0;
		return absoluteEdge(((FrameLayout.LayoutParams) lp).gravity);
	}

	private int absoluteEdge(int gravity)
	{
		int edge = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		return edge == Gravity.LEFT || edge == Gravity.RIGHT ? edge : 0;
	}

	/**
	 * Child 0 is never a drawer here; the support library checks every child's gravity.
	 */
	private View findDrawer(int gravity)
	{
		int edge = absoluteEdge(gravity);
		for (int k = 1; k < getChildCount(); k++)
			if (edge != 0 && edgeOf(getChildAt(k)) == edge)
				return getChildAt(k);
		return null;
	}

	/** A drawer starts closed. */
	@Override
	public void onViewAdded(View child)
	{
		super.onViewAdded(child);
		if (indexOfChild(child) > 0 && edgeOf(child) != 0)
			child.setVisibility(View.GONE);
	}

	/** A touch outside the open drawers closes them and goes no further. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			boolean closed = false;
			for (int k = 1; k < getChildCount(); k++)
			{
				View child = getChildAt(k);
				if (edgeOf(child) != 0 && child.getVisibility() == View.VISIBLE
					&& (ev.getX() < child.getLeft() || ev.getX() >= child.getRight()
						|| ev.getY() < child.getTop() || ev.getY() >= child.getBottom()))
				{
					close(child);
					closed = true;
				}
			}
			if (closed)
				return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
