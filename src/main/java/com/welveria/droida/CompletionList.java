/*
 * Finds code-completion candidates for the identifier being typed before the caret and feeds them
 * to a list adapter. prepareCompletion stores the source, the word start, its line and column, and
 * a hash of the text before it. requestCompletions compares that hash with pendingHash and
 * completedHash to reuse finished results, stop an outdated compiler run, or start a
 * CompletionRunnable thread. loadCompletions takes items from a bundled resource or a syntax-only
 * compiler run, sorts them and drops repeated names into filtered. updateFilter then narrows
 * filtered by the typed prefix. All state is static, so initAdapter must precede updateFilter and
 * prepareCompletion must precede requestCompletions.
 */
package com.welveria.droida;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

public class CompletionList
	{
	public static CompletionAdapter adapter;
	/**
	 * List backing the adapter; updateFilter clears and refills this same object so the adapter
	 * keeps its reference.
	 */
	static ArrayList completions;
	private static String source;
	/**
	 * Line at index 0 and column at index 1 of the word start, from getLineAndColumn; null until
	 * prepareCompletion runs.
	 */
	private static int[] cursorPos = null;
	private static int wordStart;
	public static int getWordStart(){return wordStart;}
	static String prefix;
	static int fontSize;
	/**
	 * Sorted items of the last load with consecutive repeated names removed; updateFilter filters
	 * from it.
	 */
	private static ArrayList filtered;
	
	/**
	 * Hashes only the text before the word, so typing more of the same word keeps the hash and
	 * reuses the loaded results.
	 */
	private static int hashPrefix(String src, int wst)
		{
		return src.substring(0, wst).hashCode();
		}
	
	/**
	 * -1 means unset. prefixHash is set by prepareCompletion, pendingHash marks the prefix whose
	 * load is running, and completedHash the prefix whose results are in filtered.
	 */
	static long prefixHash = -1;
	static long pendingHash = -1;
	static long completedHash = -1;
	
	/**
	 * Parses each line as: the char at index 3 as a digit, the char at index 4, the name from
	 * index 5 up to the first space, and the text after that space. Lines too short or without a
	 * space are dropped by the inner catch; for a line whose first space is at index 9 the name is
	 * characters 5 to 8.
	 */
	public static ArrayList readBuiltinCompletions(Context context)
		{
		BufferedReader buf = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.code_complete)));
		ArrayList res = new ArrayList<CompletionItem>();
		try
			{
			String str;
			while ((str = buf.readLine()) != null)
				{
				try{res.add(new CompletionItem(str.charAt(3)-'0', str.charAt(4), str.substring(5, str.indexOf(' ')), str.substring(str.indexOf(' ') + 1)));}
				catch (Exception e){}
				}
			buf.close();
			}
		catch (Exception e)
			{

			}
		return res;
		}

	public static ArrayList compileForCompletions(CCompilerMain main, int y, int x)
		{
		String curSrc = main.currentFilePath;
		String ncDir = null;
		// Include lookup uses the current file's directory, or main.currentDir when there is no
		// file path or no parent.
		if(curSrc != null && !curSrc.equals("")) ncDir = new File(curSrc).getParent();
		if(ncDir == null) ncDir = main.currentDir;
		ArrayList res = new ArrayList<CompletionItem>();
//----------Prepare source------------------------------
		String tempFile = null;
		try
			{
			// The timestamp gives each run its own temp file, which is deleted once output is
			// parsed.
			tempFile = DialogUtils.getFilesDirPath(main) + "temp_cc_" + System.currentTimeMillis() + ".c";
			BufferedWriter bin = new BufferedWriter(new FileWriter(new File(tempFile)));
			try
				{
				bin.write(source);
				}
			finally
				{
				bin.close();
				}
			}
		catch (IOException e){}
//----------Compile-------------------------------------
		main.updateCompileCommand();
		String qtIncludes = "";
		String[] arr = DialogUtils.listQtHeaders(main);
		// Each Qt header from listQtHeaders becomes an -iwithprefixbefore flag under the
		// qt/include prefix; with none the placeholder becomes an empty string.
		if(arr.length > 0)
		{
			qtIncludes = "-iprefix (c4droid:GCCROOT)qt/include/ ";
			for(String qtInclude:arr)
				qtIncludes += "-iwithprefixbefore " + qtInclude + " ";
		}
		// MODEARGS must be replaced first, since its text brings in the QTINCLUDES, GCCROOT, SRC,
		// LINE and COL placeholders that the later replacements fill. SDLVER becomes "2" only for
		// run mode 4. Dropping -Wfatal-errors lets the compiler go past the first error and still
		// reach the completion point.
		String cmdline = main.compileCommand
		.replace("(c4droid:MODEARGS)", "-fsyntax-only -fpermissive -fno-pretty-templates -code-completion-at=(c4droid:SRC):(c4droid:LINE):(c4droid:COL) -I(c4droid:CURSRCDIR) -I(c4droid:GCCROOT)(c4droid:PREFIX)/include/ncurses -I(c4droid:GCCROOT)(c4droid:PREFIX)/include/SDL(c4droid:SDLVER) -I(c4droid:GCCROOT)qt/include (c4droid:QTINCLUDES)")
		.replace("(c4droid:QTINCLUDES)", qtIncludes)
		.replace("(c4droid:GCCROOT)", DialogUtils.getGccDir(main))
		.replace("(c4droid:CURSRCDIR)", "\"" + ncDir + "\"")
		.replace("(c4droid:PREFIX)", DialogUtils.getArchTriple())
		.replace("(c4droid:SDLVER)", detectRunMode(main) == 4 ? "2" : "")
		.replace("(c4droid:SRC)", tempFile)
		.replace("(c4droid:LINE)", "" + y)
		.replace("(c4droid:COL)", "" + x)
		.replace("(c4droid:BIN)", "nope")
		.replace(" -Wfatal-errors", "")
		.replace("(c4droid:ERROUT)","echo \"errorcode:$?\"");
		String cmdf = cmdline + "\nexit\n";
//-------------C-O-M-P-L-E-T-I-O-N-------------------------
		ProcessRunner cmd = new ProcessRunner(main, DialogUtils.getFilesDirPath(main) + "busybox sh", cmdf, DialogUtils.getFilesDirPath(main), main.processTag);
		String[] data = cmd.getOutput().split("\n");
			for (String entry:data)
				{
				
				// Only stdout lines starting with "cc|" are completion entries; all other output
				// is ignored.
				if(!entry.startsWith("cc|")) continue;
				try{
				// Removes the std::__ndk1 inline namespace from names and collapses doubled
				// separators, then parses as readBuiltinCompletions does.
				String clentry = entry.replace("std::__ndk1::", "std::").replace("::::", "::");
				res.add(new CompletionItem(clentry.charAt(3)-'0', clentry.charAt(4), clentry.substring(5, clentry.indexOf(' ')), clentry.substring(clentry.indexOf(' ') + 1)));
				}
				catch(Exception e){}
				}
//-----~~~~~~~~~~~~~~~~~~~~~~~~C-O-M-P-L-E-T-I-O-N~~~~~~~~~~~~~~~~~~~~~-----
		String errTmp = cmd.getError();
		// A compiler crash is only logged; entries parsed so far are still returned.
		if (errTmp.toLowerCase().contains("internal compiler error") || errTmp.toLowerCase().contains("segmentation fault"))
			Log.e("C4CMP", "Completion finished with a segmentation fault");
		new File(tempFile).delete();
		return res;
		}

	/**
	 * Fills the visible list only when the caret is at or after wordStart and filtered belongs to
	 * the current prefix hash; otherwise it stays empty. Example: wordStart 10 and locatonStart 13
	 * over "pri" give prefix "pri". The source parameter hides the static field.
	 */
	public static void updateFilter(Context context, int locatonStart, String source)
		{
		fontSize=Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("font_size", "16"));						
		completions.clear();
		if(locatonStart >= wordStart && completedHash == prefixHash)
			{
			prefix = source.substring(wordStart, locatonStart);
			for(CompletionItem item: (ArrayList<CompletionItem>)filtered)
			if(item.name.startsWith(prefix))
				completions.add(item);
			}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Must run before updateFilter, which otherwise dereferences null completions and adapter.
	 */
	public static void initAdapter(CCompilerMain main)
		{
		completions = new ArrayList<CompletionItem>(0);
		adapter = new CompletionAdapter(main, completions);
		}

	public static void requestCompletions(CCompilerMain main, Runnable onFinished)
		{
		// A load for the same prefix is already running and posts its own callback; for another
		// prefix the running compiler is stopped by matching its code-completion-at argument.
		if(pendingHash != -1)
			{
			if(pendingHash == prefixHash) return;
			else
				{
				new ProcessRunner(main, DialogUtils.getFilesDirPath(main) + "busybox sh", "pkill -f code-completion-at\nexit\n", DialogUtils.getFilesDirPath(main), main.processTag);
				}
			}
		// Results for this prefix are already loaded, so the callback is posted on the main
		// handler without a new load.
		if(prefixHash == completedHash) main.handler.post(onFinished);
		else
			{
			pendingHash = prefixHash;
			(new Thread(new CompletionRunnable(main, onFinished))).start();
			}
		}
		
	public static void prepareCompletion(CCompilerMain main, final String source, int locationEnd)
		{
		wordStart = 0;
		CompletionList.source = source;
		// Scans back from the caret over identifier characters. For "a+pri" with locationEnd 5 the
		// '+' at index 1 stops it and wordStart becomes 2; with no stop wordStart stays 0.
		for(int i = locationEnd - 1; i >= 0; i--)
			if(!isIdentifierChar(source.charAt(i)))
				{
				wordStart = i + 1;
				break;
				}
		// Completion is requested at the start of the word, not at the caret.
		cursorPos = main.getLineAndColumn(getWordStart());
		prefixHash = hashPrefix(source, wordStart);
		}

	/**
	 * ASCII letters, digits, '_' and '#', so a directive such as "#inc" counts as one word.
	 */
	public static boolean isIdentifierChar(int c)
		{
		return c >= 'A' && c <= 'Z'
		|| c >= 'a' && c <= 'z'
		|| c >= '0' && c <= '9'
		|| c == '_'
		|| c == '#';
		}

	public static boolean loadCompletions(CCompilerMain main)
		{
		// Compiler mode 1 uses the bundled list; any other mode runs the compiler, which needs
		// cursorPos from prepareCompletion.
		boolean cmpext = CCompilerMain.compilerMode != 1;

		// This local hides the static completions, so only filtered is replaced here.
		ArrayList completions;
		if(cmpext)
			completions = compileForCompletions(main, cursorPos[0], cursorPos[1]);
		else
			completions = readBuiltinCompletions(main);
		if(completions != null)
			{
			Collections.sort(completions);
			ArrayList<CompletionItem> combined = new ArrayList<CompletionItem>(0);
			// Keeps the first item of each run of equal names, so only duplicates that sorting
			// places side by side are removed.
			String prevName = "";
			for(CompletionItem item : (ArrayList<CompletionItem>)completions)
				{
				if(!item.name.equals(prevName)) combined.add(item);
				prevName = item.name;
				}
			filtered = combined;
			return true;
			}
		return false;
		}
	/**
	 * Chooses a run mode from the project type: type 1 reads run_mode (default 0) from the
	 * properties file beside the current file, type 2 gives 5, type 3 moves one directory up and
	 * asks again, type 4 checks the listed sources, and type 0 checks the stored source.
	 */
	public static int detectRunMode(CCompilerMain main)
		{
		int ret = 0;
		String prefix = null;
		try
			{
			prefix = new File(main.currentFilePath).getParent() + "/";
			}
		catch (Exception e){}

		int curFileType = main.getProjectType();
		while(curFileType != 0)
			{
			switch(curFileType)
				{
				case 1:
					Properties props = new Properties();
					try (FileInputStream in = new FileInputStream(prefix + ".c4droid"))
						{
						props.load(in);
						}
					catch (IOException e){}

					ret = Integer.parseInt(props.getProperty("run_mode", Integer.toString(0)));
					return ret;
				case 2:
					ret = 5;
					return ret;
				case 3:
					// Moves one level up: prefix "/p/q/" becomes "/p/".
					String oldPrefix = prefix;
					prefix = "";
					try
						{
						prefix = new File(oldPrefix).getParent() + "/";
						}
					catch (Exception e){}
					curFileType = main.getProjectTypeForDir(prefix);
					break;
				case 4:
					Properties smprops = new Properties();
					try (FileInputStream in = new FileInputStream(prefix + ".c4droid"))
						{
						smprops.load(in);
						}
					catch (IOException e){}
					ArrayList<String> files = new ArrayList<String>(0);
					String base;
					if(main.currentFilePath != null && !main.currentFilePath.equals("")) base = new File(main.currentFilePath).getParent();
					else base = null;
					if(base == null) base = main.currentDir;
					StringBuilder curPart = new StringBuilder("");
					boolean quoted = false;
					// Splits sm_names on spaces outside double quotes and drops the quotes: a.c
					// "my file.c" yields base/a.c and base/my file.c.
					for(char chr :smprops.getProperty("sm_names").toCharArray())
						{
						if(chr == '"') quoted = !quoted;
						else if(chr == ' ' && !quoted)
							{
							files.add(base + "/" + curPart.toString());
							curPart.setLength(0);
							}
						else curPart.append(chr);
						}
					if(curPart.length() > 0) files.add(base + "/" + curPart.toString());

					// ret ends as the mode of the last listed file, or 0 when none are listed.
					for(String file:files)
						{
						int fileType = main.detectSourceRunMode(DialogUtils.readFileText(new File(file)));
						if(fileType != ret) ret = fileType;
						}
					return ret;
				}
				
			}
		ret = main.detectSourceRunMode(source);
		return ret;
		}
}
