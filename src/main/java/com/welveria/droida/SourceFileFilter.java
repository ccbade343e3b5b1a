/*
 * File-name filter that accepts names ending in .cpp or .c; the directory argument is not
 * consulted.
 */
package com.welveria.droida;

import java.io.File;
import java.io.FilenameFilter;

class SourceFileFilter
    implements FilenameFilter
{

    SourceFileFilter(MakeSettings makesettings)
    {
        settings = makesettings;
    }

    @Override
	public boolean accept(File file, String s)
    {
        return s.endsWith(".cpp") || s.endsWith(".c");
    }

    final MakeSettings settings;
}
