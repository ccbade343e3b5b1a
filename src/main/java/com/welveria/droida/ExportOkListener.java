/*
 * Builds the export from the dialog's fields when OK is pressed. The input, icon and resource
 * paths are each used as typed if they exist. Otherwise each is resolved against baseDir when that
 * joined path exists, and left as typed if neither exists. The fields and a format value go to
 * ApkBuilder.buildApk: an empty result means success, any other text is shown as a warning, and
 * any exception shows a failure toast.
 */
package com.welveria.droida;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

class ExportOkListener implements DialogInterface.OnClickListener {
    final CCompilerMain main;
    private final EditText inputPathEdit;
    private final String baseDir;
    private final EditText iconPathEdit;
    private final EditText resPathEdit;
    private final EditText pkgNameEdit;
    private final EditText titleEdit;
    private final EditText overlayEdit;
    private final EditText versionCodeEdit;
    private final EditText versionNameEdit;

    ExportOkListener(CCompilerMain main, EditText inputPathEdit, String baseDir, EditText iconPathEdit, EditText resPathEdit, EditText pkgNameEdit, EditText titleEdit, EditText overlayEdit, EditText versionCodeEdit, EditText versionNameEdit) {
        this.main = main;
        this.inputPathEdit = inputPathEdit;
        this.baseDir = baseDir;
        this.iconPathEdit = iconPathEdit;
        this.resPathEdit = resPathEdit;
        this.pkgNameEdit = pkgNameEdit;
        this.titleEdit = titleEdit;
        this.overlayEdit = overlayEdit;
        this.versionCodeEdit = versionCodeEdit;
        this.versionNameEdit = versionNameEdit;
    }

    public void onClick(DialogInterface dlg, int which) {
        try {
            String inputPath = CCompilerMain.textOf(inputPathEdit);
            // Example: a typed main.c that does not exist relative to the working dir, while
            // baseDir+main.c does, becomes baseDir+main.c.
            if (!new File(inputPath).exists() && new File(baseDir + inputPath).exists())
                inputPath = baseDir + inputPath;
            String iconPath = CCompilerMain.textOf(iconPathEdit);
            if (!new File(iconPath).exists() && new File(baseDir + iconPath).exists())
                iconPath = baseDir + iconPath;
            String resPath = CCompilerMain.textOf(resPathEdit);
            if (!new File(resPath).exists() && new File(baseDir + resPath).exists())
                resPath = baseDir + resPath;

            // Integer.parseInt throws on an empty or non-numeric version code, which ends in the
            // catch below.
            ApkBuilder exporter = new ApkBuilder(
                    CCompilerMain.textOf(titleEdit),
                    CCompilerMain.textOf(pkgNameEdit),
                    inputPath,
                    Integer.parseInt(CCompilerMain.textOf(versionCodeEdit)),
                    CCompilerMain.textOf(versionNameEdit),
                    iconPath,
                    resPath,
                    CCompilerMain.textOf(overlayEdit),
                    main.buildMode == 0 ? main.exportFormat : main.buildMode
            );
            String err = exporter.buildApk(main);
            if ("".equals(err))
                DialogUtils.showShortToast(main, "导出成功");
            else
                DialogUtils.showShortToast(main, "导出警告：" + err);
        } catch (Exception e) {
            DialogUtils.showShortToast(main, "导出失败。");
            e.printStackTrace();
        }
    }
}
