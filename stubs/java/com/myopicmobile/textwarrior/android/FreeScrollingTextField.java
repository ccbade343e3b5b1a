// Stand-in for the TextWarrior editor widget, com.myopicmobile.textwarrior.android.FreeScrollingTextField:
// a text field that scrolls freely in both directions, with colour schemes
// (com.myopicmobile.textwarrior.a), an undo stack, tab handling, auto-indent and line numbers.
// It is a view holding an EditText as large as its text and scrolling over it, so getScrollY and
// scrollTo are the editor's scroll; it offers the EditText members the app uses. (It cannot be an
// EditText itself: TextView already has a final getUndoManager.)
package com.myopicmobile.textwarrior.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.TabStopSpan;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.myopicmobile.textwarrior.a.b;
import com.myopicmobile.textwarrior.a.c;
import com.myopicmobile.textwarrior.a.e;
import com.myopicmobile.textwarrior.common.UndoStack;

public class FreeScrollingTextField extends FrameLayout
{
	/**
	 * The number of digits the line-number gutter is sized for; 0 makes the next n() (redraw)
	 * size the gutter again.
	 */
	public int i;

	private final Field field;
	private final UndoStack undoStack;
	private b scheme;
	/** Spaces a typed tab becomes; 0 keeps the tab character. */
	private int tabLength;
	private boolean autoIndent = true;
	private boolean showLineNumbers;
	private TabStopSpan tabStops;
	private int gutterWidth;
	private final int basePadding;
	private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint gutterPaint = new Paint();

	private final OverScroller scroller;
	private VelocityTracker velocity;
	private final int touchSlop, minFling, maxFling;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public FreeScrollingTextField(Context context)
	{
		this(context, null);
	}

	public FreeScrollingTextField(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFling = vc.getScaledMinimumFlingVelocity();
		maxFling = vc.getScaledMaximumFlingVelocity();
		scroller = new OverScroller(context);
		basePadding = (int) (4 * context.getResources().getDisplayMetrics().density);
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		field = new Field(context);
		field.setBackground(null);
		field.setTypeface(Typeface.MONOSPACE);
		field.setHorizontallyScrolling(true);
		field.setGravity(Gravity.TOP | Gravity.START);
		field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
			| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		field.setPadding(basePadding, basePadding, basePadding * 4, basePadding);
		undoStack = new UndoStack(field);
		field.addTextChangedListener(undoStack);
		field.addTextChangedListener(new LayoutWatcher());
		field.setFilters(new InputFilter[]{new EditFilter()});
		numberPaint.setTextAlign(Paint.Align.RIGHT);
		addView(field, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		applyTabStops();
		setColorScheme(new e());
	}

	// The EditText members the app uses, handed to the field.

	public Editable getText()
	{
		return field.getText();
	}

	/** Replaces the whole text; what was there cannot be undone back to. */
	public void setText(CharSequence text)
	{
		field.setText(text);
	}

	public int length()
	{
		return field.length();
	}

	public int getSelectionStart()
	{
		return field.getSelectionStart();
	}

	public int getSelectionEnd()
	{
		return field.getSelectionEnd();
	}

	public void setSelection(int index)
	{
		field.setSelection(index);
	}

	public void setSelection(int start, int stop)
	{
		field.setSelection(start, stop);
	}

	public void selectAll()
	{
		field.selectAll();
	}

	public void setTextSize(float size)
	{
		field.setTextSize(size);
		applyTabStops();
		i = 0;
		updateGutter();
	}

	public void setTypeface(Typeface typeface)
	{
		field.setTypeface(typeface);
		applyTabStops();
		i = 0;
		updateGutter();
	}

	public void addTextChangedListener(TextWatcher watcher)
	{
		field.addTextChangedListener(watcher);
	}

	public void setCustomSelectionActionModeCallback(ActionMode.Callback callback)
	{
		field.setCustomSelectionActionModeCallback(callback);
	}

	/** Keys go to the text field, so its listener is the one set. */
	@Override
	public void setOnKeyListener(View.OnKeyListener listener)
	{
		field.setOnKeyListener(listener);
	}

	/** Touches go to the text field first, so its listener is the one set. */
	@Override
	public void setOnTouchListener(View.OnTouchListener listener)
	{
		field.setOnTouchListener(listener);
	}

	// The editor widget's own members.

	public UndoStack getUndoManager()
	{
		return undoStack;
	}

	public boolean isEditable()
	{
		return field.isEnabled() && field.onCheckIsTextEditor();
	}

	public b getColorScheme()
	{
		return scheme;
	}

	/** Takes the scheme and paints the editor with it. */
	public void setColorScheme(b colorScheme)
	{
		scheme = colorScheme;
		n();
	}

	/** Paints the editor with the current scheme, sizes the gutter again if i is 0, and redraws. */
	public void n()
	{
		setBackgroundColor(scheme.a(c.BACKGROUND));
		gutterPaint.setColor(scheme.a(c.BACKGROUND));
		field.setTextColor(scheme.a(c.FOREGROUND));
		field.setHighlightColor(scheme.a(c.SELECTION_BACKGROUND));
		numberPaint.setColor(scheme.a(c.LINE_NUMBER));
		updateGutter();
		field.invalidate();
		invalidate();
	}

	/** A typed tab becomes that many spaces (0: stays a tab); tabs line up on that many columns (4 for 0). */
	public void setTabLength(int spaces)
	{
		tabLength = Math.max(0, spaces);
		applyTabStops();
		field.invalidate();
	}

	/** With it, Enter starts the new line with the indentation of the line it breaks. */
	public void setAutoIndent(boolean enable)
	{
		autoIndent = enable;
	}

	public void setShowLineNumbers(boolean show)
	{
		showLineNumbers = show;
		i = 0;
		updateGutter();
		invalidate();
	}

	private void applyTabStops()
	{
		Editable text = field.getText();
		if (text == null)
			return;
		if (tabStops != null)
			text.removeSpan(tabStops);
		int columns = tabLength > 0 ? tabLength : 4;
		tabStops = new TabStopSpan.Standard((int) Math.ceil(field.getPaint().measureText(" ") * columns));
		text.setSpan(tabStops, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
	}

	/** Makes room on the left for the line numbers, or none when they are off. */
	private void updateGutter()
	{
		numberPaint.setTextSize(field.getTextSize());
		numberPaint.setTypeface(field.getTypeface());
		int digits = 0;
		if (showLineNumbers)
		{
			int lines = 1;
			Editable text = field.getText();
			for (int k = 0; k < text.length(); k++)
				if (text.charAt(k) == '\n')
					lines++;
			digits = Math.max(2, String.valueOf(lines).length());
			if (digits == i)
				return;
		}
		i = digits;
		gutterWidth = digits == 0 ? 0 : (int) Math.ceil(numberPaint.measureText("0") * (digits + 1));
		field.setPadding(basePadding + gutterWidth, field.getPaddingTop(), field.getPaddingRight(), field.getPaddingBottom());
	}

	// Layout and drawing: the field is as large as its text, at least as large as this view.

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		field.measure(free, free);
		int fieldWidth = Math.max(field.getMeasuredWidth(), width);
		int fieldHeight = Math.max(field.getMeasuredHeight(), height);
		field.measure(MeasureSpec.makeMeasureSpec(fieldWidth, MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(fieldHeight, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		field.layout(0, 0, field.getMeasuredWidth(), field.getMeasuredHeight());
		super.scrollTo(clamp(getScrollX(), field.getMeasuredWidth() - (right - left)),
			clamp(getScrollY(), field.getMeasuredHeight() - (bottom - top)));
	}

	private static int clamp(int value, int max)
	{
		return Math.max(0, Math.min(value, Math.max(0, max)));
	}

	/** Scrolls within the text; before the first layout the position is kept as asked. */
	@Override
	public void scrollTo(int x, int y)
	{
		if (field != null && !isLayoutRequested() && !field.isLayoutRequested())
		{
			x = clamp(x, field.getWidth() - getWidth());
			y = clamp(y, field.getHeight() - getHeight());
		}
		super.scrollTo(x, y);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		Layout layout = field.getLayout();
		if (gutterWidth == 0 || layout == null)
			return;
		// The canvas follows the scroll; the gutter stays at the left edge over the text.
		int left = getScrollX();
		int top = getScrollY();
		canvas.drawRect(left, top, left + basePadding + gutterWidth, top + getHeight(), gutterPaint);
		int offset = field.getTop() + field.getExtendedPaddingTop();
		int first = layout.getLineForVertical(Math.max(0, top - offset));
		int last = layout.getLineForVertical(Math.max(0, top + getHeight() - offset));
		float right = left + basePadding + gutterWidth - numberPaint.measureText("0") / 2;
		for (int line = first; line <= last; line++)
			canvas.drawText(String.valueOf(line + 1), right, offset + layout.getLineBaseline(line), numberPaint);
	}

	/** Keeps the caret (or whatever the field asks for) in sight. */
	@Override
	public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate)
	{
		Rect r = new Rect(rectangle);
		r.offset(child.getLeft() - child.getScrollX(), child.getTop() - child.getScrollY());
		int x = getScrollX(), y = getScrollY();
		int textLeft = x + basePadding + gutterWidth;
		if (r.right > x + getWidth())
			x = r.right - getWidth();
		if (r.left < textLeft)
			x -= textLeft - r.left;
		if (r.bottom > y + getHeight())
			y = r.bottom - getHeight();
		if (r.top < y)
			y = r.top;
		if (x == getScrollX() && y == getScrollY())
			return false;
		scroller.forceFinished(true);
		scrollTo(x, y);
		return true;
	}

	// Dragging scrolls the text; a quick drag flings it.

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		track(ev);
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				downY = lastY = ev.getY();
				dragging = !scroller.isFinished();
				scroller.forceFinished(true);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop))
				{
					dragging = true;
					lastX = ev.getX();
					lastY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		track(ev);
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				downY = lastY = ev.getY();
				scroller.forceFinished(true);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop))
					dragging = true;
				if (dragging)
					scrollBy((int) (lastX - ev.getX()), (int) (lastY - ev.getY()));
				lastX = ev.getX();
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				if (dragging && velocity != null)
				{
					velocity.computeCurrentVelocity(1000, maxFling);
					int vx = (int) -velocity.getXVelocity(), vy = (int) -velocity.getYVelocity();
					if (Math.abs(vx) > minFling || Math.abs(vy) > minFling)
					{
						scroller.fling(getScrollX(), getScrollY(), vx, vy, 0, Math.max(0, field.getWidth() - getWidth()),
							0, Math.max(0, field.getHeight() - getHeight()));
						postInvalidateOnAnimation();
					}
				}
				dragging = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		return true;
	}

	private void track(MotionEvent ev)
	{
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && velocity != null)
			velocity.clear();
		if (velocity == null)
			velocity = VelocityTracker.obtain();
		velocity.addMovement(ev);
	}

	@Override
	public void computeScroll()
	{
		if (scroller.computeScrollOffset())
		{
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	/** The text field itself: loading a new text forgets the undo history. */
	class Field extends EditText
	{
		Field(Context context)
		{
			super(context);
		}

		@Override
		public void setText(CharSequence text, BufferType type)
		{
			super.setText(text, type);
			if (undoStack != null)
			{
				undoStack.clear();
				applyTabStops();
				updateGutter();
			}
		}
	}

	/** Keeps the tab stops over the whole text and the gutter wide enough. */
	class LayoutWatcher implements TextWatcher
	{
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		public void afterTextChanged(Editable s)
		{
			if (tabStops != null && (s.getSpanStart(tabStops) != 0 || s.getSpanEnd(tabStops) != s.length()))
				applyTabStops();
			updateGutter();
			if (gutterWidth != 0)
				invalidate();
		}
	}

	/**
	 * What is typed: a tab becomes tabLength spaces (when not 0), and a newline takes the
	 * indentation of the line it breaks (with auto-indent). Undo and redo pass unchanged.
	 */
	class EditFilter implements InputFilter
	{
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			if (end - start != 1 || undoStack == null || undoStack.isReplaying())
				return null;
			char typed = source.charAt(start);
			if (typed == '\t' && tabLength > 0)
			{
				StringBuilder spaces = new StringBuilder();
				for (int k = 0; k < tabLength; k++)
					spaces.append(' ');
				return spaces;
			}
			if (typed != '\n' || !autoIndent)
				return null;
			int lineStart = dstart;
			while (lineStart > 0 && dest.charAt(lineStart - 1) != '\n')
				lineStart--;
			int indentEnd = lineStart;
			while (indentEnd < dstart && (dest.charAt(indentEnd) == ' ' || dest.charAt(indentEnd) == '\t'))
				indentEnd++;
			if (indentEnd == lineStart)
				return null;
			return "\n" + dest.subSequence(lineStart, indentEnd);
		}
	}
}
