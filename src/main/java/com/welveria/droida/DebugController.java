/*
 * Runs the debugger's floating UI through one shared controller: startDebugSession turns a
 * file-to-lines breakpoint map into a DebugState and a UiDebugSession, and showDebugWindow builds
 * a bottom overlay with resume, step, detach and add-watch buttons. The session's posted runnables
 * call the setters here to fill status, source, backtrace and the watch table. Those setters and
 * showBacktrace read debugView and dialog, so showDebugWindow must run first; dismissWindow clears
 * both again.
 */
package com.welveria.droida;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DebugController {
    Context context;
    DebugState watches = null;
    UiDebugSession session = null;
    /**
     * A no-argument Handler binds to the constructing thread's looper; UiDebugSession posts its
     * view updates here so they run on that thread.
     */
    Handler handler = new Handler();
	AlertDialog dialog;
	View debugView;
	static DebugController instance = null;
	DebugController(Context context_)
	{
		super();
		setContext(context_);
	}

	/**
	 * API 26 and later do not allow TYPE_SYSTEM_ALERT for app windows, so TYPE_APPLICATION_OVERLAY
	 * is used from there on.
	 */
	static int overlayWindowType()
	{
		if (Build.VERSION.SDK_INT >= 26)
			return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
	}

	/**
	 * Later calls return the first instance and ignore context_; only setContext changes the
	 * stored context.
	 */
	public static DebugController getInstance(Context context_)
	{
		if (instance == null)	
			instance = new DebugController(context_);
		
		return instance;
	}
	
	public void showBacktrace(int mode)
	{
		// Mode 0 hides the backtrace pane, 1 shows it, any other value leaves it as it is; the
		// dialog is shown either way.
		if (mode == 0)
			debugView.findViewById(R.id.dbg_view_backtracelayout).setVisibility(View.GONE);
		if (mode == 1)
			debugView.findViewById(R.id.dbg_view_backtracelayout).setVisibility(View.VISIBLE);
		dialog.show();		
	}
	
	public void startDebugSession(int backend, String path, String command, HashMap bpoints, boolean restarting)
	{
		// A new DebugState per session drops earlier watches; each file's line list gives one
		// Breakpoint per line, e.g. {"a.c": [3, 9]} yields two.
		watches = new DebugState();
		for (Object k:bpoints.entrySet())
		{
			ArrayList<Integer> vals = ((Map.Entry<String,ArrayList<Integer> >)k).getValue();
			for (int i:vals)
				watches.addBreakpoint( ((Map.Entry<String,ArrayList<Integer> >)k).getKey(), i);	
		}
		
		Log.e("C4DBG","LAUNCHED");
		session = new UiDebugSession(this,this,path, command, backend, watches, restarting);
	}
	
	public void setStatusText(String txt)
	{
		TextView tx = (TextView)debugView.findViewById(R.id.dbg_view_text);
		tx.setText(txt);
	}
	
	public void setSourceView(String lines, Spannable source)
	{
		TextView tx = (TextView)debugView.findViewById(R.id.dbg_view_nmbrs);
		tx.setText(lines);
		tx = (TextView)debugView.findViewById(R.id.dbg_view_src);
		tx.setText(source);
		tx.setHorizontallyScrolling(true);
	}
		
	/**
	 * Makes the row count equal list.size() before rewriting every row: missing two-cell rows are
	 * appended, surplus rows removed from the top. E.g. 3 rows and 5 watches appends 2; 5 rows and
	 * 2 watches removes the first 3.
	 */
	public void updateWatches(ArrayList list)
	{
		TableLayout tl = (TableLayout)debugView.findViewById(R.id.dbgwatchlay);
		while (list.size() > tl.getChildCount())
		{
			TableRow row = new TableRow(context);	
			TextView lbl = new TextView(context);
			row.addView(lbl);
			lbl = new TextView(context);
			row.addView(lbl);
			tl.addView(row);
		}
		
		while (list.size() < tl.getChildCount())
		{
			tl.removeViewAt(0);
		}
			
		for (int i = 0; i < list.size(); i++)
		{
			((TextView)((TableRow)tl.getChildAt(i)).getChildAt(0)).setText(((WatchExpression)list.get(i)).expression);
			((TextView)((TableRow)tl.getChildAt(i)).getChildAt(1)).setText("="+((WatchExpression)list.get(i)).value);
			// a kept row's cells must not reuse the size measured for another watch's text
			((TableRow)tl.getChildAt(i)).getChildAt(0).requestLayout();
			((TableRow)tl.getChildAt(i)).getChildAt(1).requestLayout();
			// Rows are reused, so each update replaces the listener of both cells with one bound
			// to the row's current expression.
			WatchClickListener li = new WatchClickListener(this, ((WatchExpression)list.get(i)).expression );
			((TextView)((TableRow)tl.getChildAt(i)).getChildAt(0)).setOnClickListener(li);
			((TextView)((TableRow)tl.getChildAt(i)).getChildAt(1)).setOnClickListener(li);		
		}
	}
	
	public void showAddWatchDialog()
	{
		// A dialog on a non-activity context needs an explicit window type, so the overlay type is
		// set on its window before show().
		AlertDialog.Builder dbuilder = new AlertDialog.Builder(context.getApplicationContext());
		dbuilder.setTitle("添加监视");
		View view = LayoutInflater.from(context).inflate(R.layout.debug_addwatch_view, null);
		dbuilder.setView(view);
		EditText et = (EditText) view.findViewById(R.id.dbgwtch_view_text);
		et.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		Runnable onOk = new AddWatchRunnable(this, et);
		dbuilder.setPositiveButton("确定", new AddWatchOkListener(this, onOk));
		
		AlertDialog d = dbuilder.create();
		d.getWindow().setType(overlayWindowType());
		d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		d.show();
		et.setOnEditorActionListener(new AddWatchEditorActionListener(this, onOk, d));
	}
	
	/**
	 * showDebugWindow only builds the new window; it appears when showBacktrace next calls
	 * dialog.show().
	 */
	public void restartDebugSession(int backend, String path, String command, HashMap breakpointfiles, boolean restarting)
	{
		startDebugSession(backend, path, command, breakpointfiles, restarting);
		showDebugWindow();
	}
	public void setContext(Context context_) {
		context = context_;
	}

	public void showEditWatchDialog(final String expression)
	{
		AlertDialog.Builder dbuilder = new AlertDialog.Builder(context.getApplicationContext() );
		dbuilder.setTitle("Edit watch");
		View view = LayoutInflater.from(context).inflate(R.layout.debug_editwatch_view, null);
		dbuilder.setView(view);
		EditText et = (EditText) view.findViewById(R.id.dbgwtch_view_text);
		// Prefilled with the current value, trimmed, which the Edit button sends back through
		// setVariable.
		et.setText(session.watches.getWatchValue(expression).trim());
		et.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		Runnable onEdit = new EditWatchRunnable(this,expression, et);
		Runnable onDelete = new DeleteWatchRunnable(this,expression);
		dbuilder.setPositiveButton("Edit", new EditWatchOkListener(this, onEdit) );
		dbuilder.setNegativeButton("Delete", new DeleteWatchClickListener (this, onDelete) );
		
		AlertDialog d = dbuilder.create();
		d.getWindow().setType(overlayWindowType());
		d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		d.show();
		et.setOnEditorActionListener(new EditWatchEditorActionListener(this, onEdit, d));
	}

	/**
	 * Builds but does not show the window. The flags give a bottom-anchored overlay without
	 * dimming or blur that never takes input focus and lets touches outside it reach windows
	 * behind; each call replaces debugView and dialog.
	 */
	public void showDebugWindow()
	{
		View view = LayoutInflater.from(context).inflate(R.layout.debug_window, null);
		debugView = view;
		view.findViewById(R.id.dbgresume).setOnClickListener(new ResumeClickListener(this));		
		view.findViewById(R.id.dbgstepin).setOnClickListener(new StepInClickListener(this));
		view.findViewById(R.id.dbgstepover).setOnClickListener(new StepOverClickListener(this));
		view.findViewById(R.id.dbgdetach).setOnClickListener(new DetachClickListener(this));
		view.findViewById(R.id.dbgaddwatch).setOnClickListener(new AddWatchClickListener(this));
		
		AlertDialog.Builder dbuilder = new AlertDialog.Builder(context.getApplicationContext() );
		
		dbuilder.setView(view);
		AlertDialog dialog_ = dbuilder.create();
		dialog_.getWindow().setType(overlayWindowType());
		dialog_.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); 
		dialog_.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog_.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dialog_.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog_.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		dialog_.getWindow().setGravity(Gravity.BOTTOM);
		dialog = dialog_;
	}
	
	/**
	 * Hides without dismissing so the same window and views come back on the next showBacktrace.
	 */
	public void hideWindow()
	{
		dialog.hide();
	}

	/**
	 * A repeated call finds dialog null and does nothing; afterwards the setters need
	 * showDebugWindow again.
	 */
	public void dismissWindow()
	{
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
			debugView = null;
		}
	}
	
	/**
	 * A controller with no session yet only dismisses the window.
	 */
	public void stopSession()
	{
		dismissWindow();
		if (session != null)
			session.quit();
	}
}
