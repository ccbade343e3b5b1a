/*
 * Checks that a plugin package and a matching Qt build are present, asks the user to install
 * whichever is missing, and loads Qt native libraries from installPath. checkAndRun and
 * loadLibraries decide through checkPluginStatus and isQtInstalled. promptInstall either offers an
 * in-place install, which runWithProgress runs on a worker thread, or sends the user to the store.
 * The public fields set in the constructor are read by the install tasks, the extractor and the
 * dependency reader.
 */
package com.welveria.qtloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QtLoader {
    /**
     * Request code passed to startActivityForResult when the store page is opened, so the activity
     * can tell which result it is getting.
     */
    public static final int REQUEST_CODE_MARKET = Integer.parseInt("Cute", 36);

    /**
     * Both arrays are indexed by archIndex, so the constructor's arch must be 0 or 1. The first
     * array builds the package tag and the second appears in dialogs.
     */
    public static final String[] ARCH_NAMES = new String[] {"32bit", "64bit"};
    public static final String[] ARCH_DISPLAY_NAMES = new String[] {"32-bit", "64-bit"};
    /**
     * Index 0 is used for runtime installs and 1 when useDevel is set. These arrays only feed the
     * install prompt text.
     */
    public static final String[] QT_PACKAGE_TYPES = new String[] {"runtime", "devel"};
    public static final String[] STORAGE_REQUIREMENTS = new String[] {"80 MB", "100 MB"};
    /**
     * Only the low five decimal digits of the plugin's versionCode are compared with
     * requiredVersion; for example, 1200042 % 100000 gives 42.
     */
    public final int VERSION_CODE_MODULUS = 100000;

    private final int STATUS_NONE = 0;
    private final int STATUS_INSTALLED = 1;
    private final int STATUS_OUTDATED = 2;

    public Activity activity;
    public int requiredVersion;
    public String qtVersion;
    public int archIndex;
    public String installPath;
    public boolean useDevel;

    public QtLoader(Activity activity, String qtVersion, int requiredVersion, int arch, boolean useDevel, String installPath) {
        this.archIndex = arch;
        this.qtVersion = qtVersion;
        this.activity = activity;
        this.installPath = installPath;
        this.useDevel = useDevel;
        this.requiredVersion = requiredVersion;
    }

    /**
     * Returns STATUS_NONE when the package is absent. Otherwise it compares the reduced
     * versionCode with requiredVersion, so with requiredVersion 40 a versionCode of 300039 gives
     * 39 and STATUS_OUTDATED.
     */
    private int checkPluginStatus(String packageName, PackageManager packageManager) {
        int result = STATUS_NONE;
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            result = ((info.versionCode % VERSION_CODE_MODULUS) >= requiredVersion)
                    ? STATUS_INSTALLED
                    : STATUS_OUTDATED;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    /**
     * Runtime installs leave out the header directory and static archives, while devel installs
     * keep everything. isQtInstalled relies on "include" being the first entry.
     */
    String[] getTarExcludes(boolean withDevel) {
        return withDevel ? new String[0] : new String[] {"include", "*.a"};
    }

    /**
     * Builds a tag such as "Qt_5.12_64bit" for qtVersion "5.12" and archIndex 1. The tag names the
     * archive to fetch and must match the first line of the installed qt_version file.
     */
    final String getQtPackageTag() {
        return "Qt_" + qtVersion + "_" + ARCH_NAMES[archIndex];
    }

    /**
     * Must be called on the UI thread because it shows a dialog. The dialog cannot be cancelled,
     * so it stays until InstallTask posts DismissTask, and afterProgress runs only at that point.
     */
    final void runWithProgress(Runnable afterProgress) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Qt " + qtVersion + " for " + ARCH_DISPLAY_NAMES[archIndex] + " installs...");
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread(new InstallTask(this, progressDialog, afterProgress)).start();
    }

    /**
     * Merges the .dep files of the given libraries, reading one entry per line. It drops blank
     * lines and keeps the first occurrence of each line in file order. It then sorts the entries
     * into jars, lib/ names, other .so paths and the rest.
     */
    public Dependencies readDependencies(String[] libraryNames) {
        Dependencies dependencies = new Dependencies(this);
        List<String> sortedList = new ArrayList<String>();
        Set<String> set = new HashSet<String>();
        for (String libraryName : libraryNames) {
            String dependencyFile = installPath + "/lib/lib" + libraryName + ".dep";
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(dependencyFile));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!"".equals(line)) {
                        if (set.add(line)) {
                            sortedList.add(line);
                        }
                    }
                }
            }
            catch (FileNotFoundException e) {
                // A missing .dep file is shown as a toast and logged, and the remaining libraries
                // are still read. Other read errors are only printed.
                String message = "WARNING: CuteLoader can not satisfy your application dependencies: " + libraryName;
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                Log.e("CuteLoader", message);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                try {
                    if (reader != null) reader.close();
                } catch (IOException e) {
                }
            }
        }
        for (String dependency : sortedList) {
            if (dependency.startsWith("jar/")) {
                dependencies.jars.add(dependency);
            } else if (dependency.startsWith("lib/")) {
                // Strips the "lib/lib" prefix and the ".so" suffix, so "lib/libQt5Core.so" becomes
                // "Qt5Core", the form that loadDependencies turns back into a path.
                dependencies.libs.add(dependency.substring("lib/lib".length(), dependency.length() - ".so".length()));
            } else if (dependency.endsWith(".so")) {
                dependencies.sos.add(dependency);
            } else {
                dependencies.others.add(dependency);
            }
        }
        return dependencies;
    }

    /**
     * Loads with System.load the Qt libraries that the .dep files of libraryNames name, or of
     * every .dep file in the lib folder when libraryNames is null. When Qt is missing or outdated,
     * the install prompt comes first (openMarket as in promptInstall) and loading follows it.
     */
    public void loadLibraries(String[] libraryNames, boolean openMarket) {
        if (isQtInstalled()) {
            loadDependencies(libraryNames);
        } else {
            promptInstall(new LoadLibrariesTask(this, libraryNames), openMarket);
        }
    }

    /**
     * "lib/lib<name>.so" entries load in the order the .dep files give, so a library comes after
     * the ones listed before it. A library that fails to load is reported and skipped.
     */
    final void loadDependencies(String[] libraryNames) {
        // With no names given, every libX.dep in the lib folder contributes. A lib folder that is
        // absent or unreadable gives an empty list, and then nothing loads.
        if (libraryNames == null) {
            List<String> names = new ArrayList<String>();
            String[] files = new File(installPath + "/lib").list();
            if (files != null) {
                for (String file : files) {
                    // "libQt5Core.dep" gives "Qt5Core".
                    if (file.startsWith("lib") && file.endsWith(".dep")) {
                        names.add(file.substring("lib".length(), file.length() - ".dep".length()));
                    }
                }
            }
            libraryNames = names.toArray(new String[0]);
        }
        // Only the libs list is loaded; the jars, sos and others that readDependencies collects
        // are not used here.
        for (String lib : readDependencies(libraryNames).libs) {
            try {
                System.load(installPath + "/lib/lib" + lib + ".so");
            } catch (UnsatisfiedLinkError e) {
                Log.e("CuteLoader", "Can not load " + lib + ": " + e.getMessage());
            }
        }
    }

    public void checkAndRun(Runnable callback) {
        final int status = checkPluginStatus("ru.iiec.cuteloader", activity.getPackageManager());

        // The callback runs right away only when the plugin is current and the installed Qt
        // matches. Otherwise promptInstall runs with openMarket false.
        if (status == STATUS_INSTALLED && isQtInstalled()) {
            callback.run();
        } else {
            promptInstall(callback, false);
        }
    }

    /**
     * With a current plugin, asks whether to install Qt; yes unpacks it through
     * InstallClickListener and then runs callback. Otherwise it asks the user to install or update
     * the plugin and opens the store, and callback is not run on that path. Answering no on either
     * dialog just closes it.
     */
    public void promptInstall(Runnable callback, boolean openMarket) {
        final int status = checkPluginStatus("ru.iiec.cuteloader", activity.getPackageManager());

        if (status == STATUS_INSTALLED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("该程序需要QT运行库 " + qtVersion + " " + ARCH_DISPLAY_NAMES[archIndex]
                    + " (" + QT_PACKAGE_TYPES[useDevel ? 1 : 0] + ")，大概需要 "
                    + STORAGE_REQUIREMENTS[useDevel ? 1 : 0] + "的存储空间。\n是否继续？");
            builder.setPositiveButton(android.R.string.yes, new InstallClickListener(this, callback));
            builder.setNegativeButton(android.R.string.no, null);
            builder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            if (status == STATUS_OUTDATED) {
                builder.setMessage("CuteLoader needs to be updated for this application.\n"
                        + "Would you like to continue?");
            } else {
                builder.setMessage("这个程序需要Cuteloader插件来加载QT.\n"
                        + "是否安装?");
            }
            builder.setPositiveButton(android.R.string.yes, new MarketClickListener(this, openMarket));
            builder.setNegativeButton(android.R.string.no, null);
            builder.show();
        }
    }

    /**
     * Returns true only when the first line of qt_version equals getQtPackageTag(). For devel
     * installs the include directory must also exist, because runtime installs leave it out. Any
     * exception, including a missing file, counts as not installed.
     */
    public boolean isQtInstalled() {
        boolean result = true;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(installPath + "/" + "qt_version"));
            String installedQt = reader.readLine();
            reader.close();
            String targetQt = getQtPackageTag();
            result = installedQt.equals(targetQt);
            if (useDevel) {
                result &= new File(installPath + "/" + getTarExcludes(false)[0]).exists();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
