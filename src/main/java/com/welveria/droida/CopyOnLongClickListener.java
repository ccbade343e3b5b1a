/*
 * On a long press, copies the current text of the given TextView to the clipboard through
 * android.text.ClipboardManager and shows a confirmation message. Returning true consumes the
 * press.
 */
package com.welveria.droida;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;

class CopyOnLongClickListener implements View.OnLongClickListener
{
	final CCompilerOutput activity;
	private final TextView textView;

	CopyOnLongClickListener(CCompilerOutput activity, TextView textView)
	{
		this.activity = activity;
		this.textView = textView;
	}

	@Override
	public boolean onLongClick(View v)
	{
		ClipboardManager cm = (ClipboardManager) activity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(textView.getText());
		DialogUtils.showErrorMessage(activity, "文本已复制到剪切板");
		return true;
	}
}
