// Stand-in for Android Terminal Emulator's terminal activity jackpal.androidterm.Term: a plain
// terminal that runs TERMINAL_EXEC_SHELL on a pseudo-terminal, types TERMINAL_EXEC_CMD into it,
// shows what it prints and sends the lines the user enters. It needs libterm4c (or
// libterm4c_dirty) loaded by the app, as the exported program's TermActivity does.
package jackpal.androidterm;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class Term extends Activity
{
	/** The program and its arguments, separated by spaces; the first token is the program. */
	public static String TERMINAL_EXEC_SHELL = "/system/bin/sh -";
	/** Typed into the shell once it starts, followed by a newline. */
	public static String TERMINAL_EXEC_CMD = "";
	/** The terminfo folder handed to the shell as TERMINFO; null leaves it unset. */
	public static String TERMINAL_TERMINFO = null;
	/** When set, the activity finishes as soon as the shell ends (the exported program's case). */
	public static boolean isexport = false;

	/** Output kept on screen, in characters; older text is dropped. */
	static final int MAX_OUTPUT = 20000;

	ScrollView scroll;
	TextView output;
	EditText input;
	ParcelFileDescriptor pty;
	FileOutputStream toShell;
	int pid;
	volatile boolean ended;
	final EscapeFilter filter = new EscapeFilter();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		scroll = new ScrollView(this);
		output = new TextView(this);
		output.setTypeface(Typeface.MONOSPACE);
		output.setText("", TextView.BufferType.EDITABLE);
		scroll.addView(output);
		root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		input = new EditText(this);
		input.setSingleLine(true);
		input.setTypeface(Typeface.MONOSPACE);
		input.setImeOptions(EditorInfo.IME_ACTION_SEND);
		input.setOnEditorActionListener(new SendLineListener());
		root.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		start();
	}

	/** Starts the shell on a new pseudo-terminal, types the command and starts reading. */
	void start()
	{
		try
		{
			pty = ParcelFileDescriptor.open(new File("/dev/ptmx"), ParcelFileDescriptor.MODE_READ_WRITE);
			String[] args = TERMINAL_EXEC_SHELL.trim().split(" +");
			String[] env = TERMINAL_TERMINFO == null ? new String[]{"TERM=linux"}
				: new String[]{"TERM=linux", "TERMINFO=" + TERMINAL_TERMINFO};
			// This stub never calls Exec.setPtyWindowSizeInternal, so the shell keeps the new
			// terminal's initial size, unlike Android Terminal Emulator, which sizes the terminal
			// to its view.
			pid = TermExec.createSubprocess(pty, args[0], args, env);
			toShell = new FileOutputStream(pty.getFileDescriptor());
			new OutputReader().start();
			send(TERMINAL_EXEC_CMD + "\n");
		}
		catch (IOException e)
		{
			output.append(e.toString() + "\n");
			ended = true;
		}
	}

	/** Types text into the terminal; nothing once the shell has ended. */
	void send(String text)
	{
		if (ended || toShell == null)
			return;
		try
		{
			toShell.write(text.getBytes("UTF-8"));
			toShell.flush();
		}
		catch (IOException e)
		{
			output.append(e.toString() + "\n");
		}
	}

	/** Adds text to the output, drops what exceeds MAX_OUTPUT and scrolls to the end. */
	void show(String text)
	{
		output.append(text);
		int excess = output.getEditableText().length() - MAX_OUTPUT;
		if (excess > 0)
			output.getEditableText().delete(0, excess);
		scroll.post(new ScrollDown());
	}

	/** The shell has ended: say so, or with isexport close the activity. */
	void onShellEnded(int status)
	{
		if (isexport)
			finish();
		else
			show("\n[Process completed (" + status + ")]\n");
	}

	@Override
	protected void onDestroy()
	{
		if (!ended && pid > 0)
			Exec.hangupProcessGroup(pid);
		super.onDestroy();
	}

	/** Enter (or the send action) types the line into the terminal and clears the field. */
	class SendLineListener implements TextView.OnEditorActionListener
	{
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			// A hardware Enter comes as a down and an up event; only the down sends.
			if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
				return true;
			send(input.getText().toString() + "\n");
			input.setText("");
			return true;
		}
	}

	class ScrollDown implements Runnable
	{
		public void run()
		{
			scroll.fullScroll(ScrollView.FOCUS_DOWN);
		}
	}

	/** Hands a piece of output to the UI thread. */
	class ShowText implements Runnable
	{
		final String text;

		ShowText(String text)
		{
			this.text = text;
		}

		public void run()
		{
			show(text);
		}
	}

	class ShellEnded implements Runnable
	{
		final int status;

		ShellEnded(int status)
		{
			this.status = status;
		}

		public void run()
		{
			onShellEnded(status);
		}
	}

	/** Reads the terminal until the shell's side closes, then reaps the shell. */
	class OutputReader extends Thread
	{
		public void run()
		{
			char[] buf = new char[4096];
			try
			{
				Reader in = new InputStreamReader(new FileInputStream(pty.getFileDescriptor()), "UTF-8");
				int n;
				while ((n = in.read(buf)) != -1)
				{
					// This stub drops escape sequences and shows the rest as plain text, unlike
					// Android Terminal Emulator, which interprets them on an emulated screen.
					String text = filter.filter(buf, n);
					if (text.length() != 0)
						runOnUiThread(new ShowText(text));
				}
			}
			catch (IOException e)
			{
				// Once every process holding the terminal has ended, reading fails with EIO.
			}
			int status = TermExec.waitFor(pid);
			ended = true;
			try
			{
				pty.close();
			}
			catch (IOException e)
			{
			}
			runOnUiThread(new ShellEnded(status));
		}
	}

	/**
	 * Drops what a plain text view cannot show: carriage returns, the bell and escape sequences
	 * (ESC [ ... final byte, ESC ] ... BEL, and ESC with one character). Backspace removes the
	 * previous character of the same piece. Keeps its state across pieces.
	 */
	static class EscapeFilter
	{
		static final int TEXT = 0, ESC = 1, CSI = 2, OSC = 3;
		int state = TEXT;

		String filter(char[] buf, int n)
		{
			StringBuilder sb = new StringBuilder(n);
			for (int k = 0; k < n; k++)
			{
				char ch = buf[k];
				switch (state)
				{
					case ESC:
						state = ch == '[' ? CSI : ch == ']' ? OSC : TEXT;
						break;
					case CSI:
						if (ch >= 0x40 && ch <= 0x7e)
							state = TEXT;
						break;
					case OSC:
						if (ch == 7 || ch == 0x1b)
							state = ch == 7 ? TEXT : ESC;
						break;
					default:
						if (ch == 0x1b)
							state = ESC;
						else if (ch == '\b')
						{
							if (sb.length() > 0)
								sb.deleteCharAt(sb.length() - 1);
						}
						else if (ch != '\r' && ch != 7)
							sb.append(ch);
				}
			}
			return sb.toString();
		}
	}
}
