package com.welveria.apkexport;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

/**
 * The exported program's working folder on external storage.
 */
public class ExportActivity {

	/**
	 * The app's folder on external storage, made if missing; the path ends with a separator.
	 */
	public static String getMyExtFolder(Activity activity) {
		File dir = activity.getExternalFilesDir(null);
		// null while external storage is unavailable: the same folder is named by hand.
		if (dir == null)
			dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + activity.getPackageName() + "/files");
		// The result of mkdirs is ignored; TermActivity.start checks whether the folder exists and
		// falls back if not.
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}
