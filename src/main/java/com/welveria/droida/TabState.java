/*
 * Stores one tab's editor snapshot: file path, saved text (originalPath), editor text
 * (currentPath), caret, scroll offset, a flag and breakpoints. applyToMain pushes the snapshot
 * into CCompilerMain and refreshes the editor; captureFromMain reads it back.
 */
package com.welveria.droida;

import java.util.ArrayList;

class TabState
{
	String filePath, originalPath, currentPath;
	int position, offset;
	boolean flagSet;
	ArrayList breakpoints;
	final CCompilerMain main;

	public TabState(CCompilerMain main)
	{
		this.main = main;
		// A new state has no file and empty texts, so TabManager.isCurrentTabEmpty counts it as
		// empty.
		filePath = null;
		originalPath = "";
		currentPath = "";
		position = 0;
		offset = 0;
		breakpoints = new ArrayList();
	}

	public void applyToMain()
	{
		main.currentFilePath = filePath;
		main.savedContent = originalPath;
		main.flagSet = flagSet;
		main.setBreakpoints(breakpoints);
		main.setEditorContent(currentPath);
		main.setCaretPosition(position);
		main.setScrollOffset(offset);
		main.refreshEditor();
	}

	public void captureFromMain()
	{
		filePath = main.currentFilePath;
		originalPath = main.savedContent;
		flagSet = main.flagSet;
		currentPath = main.getEditorText();
		position = main.getCaretPosition();
		offset = main.getScrollOffset();
		breakpoints = main.getBreakpoints();
	}
}
