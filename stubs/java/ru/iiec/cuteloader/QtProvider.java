package ru.iiec.cuteloader;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Stands in for the content provider of the CuteLoader app (package ru.iiec.cuteloader):
 * content://ru.iiec.cuteloader/qt/<tag> serves the Qt runtime <tag> (e.g. Qt_5.11_64bit) as a tar
 * stream. The package holds each runtime as its asset <tag>.tar (built by stubs/build.sh).
 */
public class QtProvider extends ContentProvider
{
	@Override
	public boolean onCreate()
	{
		return true;
	}

	/** Copies the tag's tar out of the package's assets and hands it out read-only. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		List<String> path = uri.getPathSegments();
		if (path.size() != 2 || !path.get(0).equals("qt") || !path.get(1).matches("[\\w.]+"))
			throw new FileNotFoundException("No such Qt runtime: " + uri);
		File tar = new File(getContext().getCacheDir(), path.get(1) + ".tar");
		try (InputStream in = getContext().createPackageContext("ru.iiec.cuteloader", 0).getAssets().open(tar.getName());
				OutputStream out = new FileOutputStream(tar))
		{
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
		}
		catch (Exception e)
		{
			throw new FileNotFoundException("No such Qt runtime: " + uri + " (" + e + ")");
		}
		return ParcelFileDescriptor.open(tar, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri)
	{
		return "application/x-tar";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		throw new UnsupportedOperationException("CuteLoader only serves files");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		throw new UnsupportedOperationException("CuteLoader only serves files");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException("CuteLoader only serves files");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException("CuteLoader only serves files");
	}
}
