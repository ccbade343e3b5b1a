package com.welveria.droida;

import android.system.ErrnoException;
import android.system.OsConstants;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric leaves libcore's native calls empty, so android.system.Os.symlink makes no link;
 * this shadow (robolectric.properties; Robolectric's own one of the class stays in force) makes
 * it for real, as a device does.
 */
@Implements(className = "libcore.io.BlockGuardOs", isInAndroidSdk = false)
public class RealSymlink extends org.robolectric.shadows.ShadowBlockGuardOs
{
	@Implementation
	public void symlink(String oldPath, String newPath) throws ErrnoException
	{
		try
		{
			// The argument order is swapped: Os.symlink takes the target first, while
			// createSymbolicLink takes the link first.
			Files.createSymbolicLink(Paths.get(newPath), Paths.get(oldPath));
		}
		catch (FileAlreadyExistsException e)
		{
			// An existing link becomes EEXIST, so callers can tell it apart from every other
			// failure, which becomes EIO.
			throw new ErrnoException("symlink", OsConstants.EEXIST);
		}
		catch (IOException e)
		{
			throw new ErrnoException("symlink", OsConstants.EIO);
		}
	}
}
