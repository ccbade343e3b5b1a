// Stand-in for the TextWarrior editor widget's undo manager: an undo and a redo stack of the
// edits made to a text field, recorded by a TextWatcher. Undoing or redoing is not recorded.
package com.myopicmobile.textwarrior.common;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;

public class UndoStack implements TextWatcher
{
	/** Edits kept; the oldest is dropped beyond this. */
	static final int MAX_EDITS = 1000;

	/** One replacement: at start, before became after. */
	static class Edit
	{
		final int start;
		final CharSequence before;
		CharSequence after;

		Edit(int start, CharSequence before)
		{
			this.start = start;
			this.before = before;
		}
	}

	final EditText field;
	final ArrayList<Edit> undos = new ArrayList<Edit>();
	final ArrayList<Edit> redos = new ArrayList<Edit>();
	Edit pending;
	boolean replaying;

	public UndoStack(EditText field)
	{
		this.field = field;
	}

	public boolean canUndo()
	{
		return !undos.isEmpty();
	}

	public boolean canRedo()
	{
		return !redos.isEmpty();
	}

	/** Takes back the last edit; returns where the caret went, or -1 if there was none. */
	public int undo()
	{
		if (undos.isEmpty())
			return -1;
		Edit e = undos.remove(undos.size() - 1);
		redos.add(e);
		return replace(e.start, e.after.length(), e.before);
	}

	/** Makes the last undone edit again; returns where the caret went, or -1 if there was none. */
	public int redo()
	{
		if (redos.isEmpty())
			return -1;
		Edit e = redos.remove(redos.size() - 1);
		undos.add(e);
		return replace(e.start, e.before.length(), e.after);
	}

	/** Forgets every edit (a new text was loaded). */
	public void clear()
	{
		undos.clear();
		redos.clear();
	}

	public boolean isReplaying()
	{
		return replaying;
	}

	private int replace(int start, int length, CharSequence text)
	{
		Editable doc = field.getText();
		int end = Math.min(start + length, doc.length());
		replaying = true;
		try
		{
			doc.replace(start, end, text);
		}
		finally
		{
			replaying = false;
		}
		int caret = Math.min(start + text.length(), doc.length());
		Selection.setSelection(doc, caret);
		return caret;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		if (!replaying)
			pending = new Edit(start, s.subSequence(start, start + count).toString());
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		if (replaying || pending == null)
			return;
		pending.after = s.subSequence(start, start + count).toString();
		if (isTyping(pending) && !undos.isEmpty())
		{
			// Letters typed one after another come back as one edit, up to a space or newline.
			Edit last = undos.get(undos.size() - 1);
			if (last.before.length() == 0 && last.after.length() > 0
				&& last.start + last.after.length() == pending.start
				&& !Character.isWhitespace(last.after.charAt(last.after.length() - 1)))
			{
				last.after = last.after.toString() + pending.after;
				redos.clear();
				pending = null;
				return;
			}
		}
		if (pending.before.length() != 0 || pending.after.length() != 0)
		{
			undos.add(pending);
			if (undos.size() > MAX_EDITS)
				undos.remove(0);
			redos.clear();
		}
		pending = null;
	}

	/** A single character typed, removing nothing. */
	private static boolean isTyping(Edit e)
	{
		return e.before.length() == 0 && e.after != null && e.after.length() == 1;
	}

	public void afterTextChanged(Editable s)
	{
	}
}
