/*
 * Switches the export dialog between binary and APK mode when its check box changes. Checked sets
 * exportFormat to -1 and hides the APK-only fields: package name, title, icon, overlay, resources,
 * version code and version string, each with its label. Unchecked sets exportFormat to 0 and shows
 * those fields again. The suggested file name is rebuilt each time from baseName and the main
 * screen's base name. ExportOkListener reads exportFormat later when it builds the export.
 */
package com.welveria.droida;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

class ExportFormatListener implements CompoundButton.OnCheckedChangeListener {
    final CCompilerMain main;
    private final AlertDialog dialog;
    private final EditText nameEdit;
    private final String baseName;
    ExportFormatListener(CCompilerMain main, AlertDialog dialog, EditText nameEdit, String baseName) {
        this.main = main;
        this.dialog = dialog;
        this.nameEdit = nameEdit;
        this.baseName = baseName;
    }
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            dialog.setTitle("导出二进制");
            // -1 marks binary export; ExportOkListener passes this value to ApkBuilder only when
            // buildMode is 0.
            main.exportFormat = -1;
        } else {
            dialog.setTitle("Export APK");
            main.exportFormat = 0;
        }
        // Example: with baseName out/ and getBaseName() hello, the field becomes out/hello when
        // checked and out/hello.apk when unchecked.
        nameEdit.setText(baseName + main.getBaseName() + (main.exportFormat == -1 ? "" : ".apk"));
        // Both branches touch the same fourteen views, a label and an input for each of seven
        // fields, so a new APK-only field must be added to both lists.
        if (main.exportFormat == -1) {
            dialog.findViewById(R.id.export_pkgname).setVisibility(View.GONE);
            dialog.findViewById(R.id.export_tv_pkgname).setVisibility(View.GONE);
            dialog.findViewById(R.id.export_title).setVisibility(View.GONE);
            dialog.findViewById(R.id.export_tv_title).setVisibility(View.GONE);
            dialog.findViewById(R.id.export_tv_icon).setVisibility(View.GONE);
            dialog.findViewById(R.id.export_icon).setVisibility(View.GONE);
            dialog.findViewById(R.id.export_tv_overlay).setVisibility(View.GONE);
            dialog.findViewById(R.id.export_overlay).setVisibility(View.GONE);
            dialog.findViewById(R.id.export_tv_res).setVisibility(View.GONE);
            dialog.findViewById(R.id.export_res).setVisibility(View.GONE);
            dialog.findViewById(R.id.export_tv_vernum).setVisibility(View.GONE);
            dialog.findViewById(R.id.export_vernum).setVisibility(View.GONE);
            dialog.findViewById(R.id.export_tv_verstr).setVisibility(View.GONE);
            dialog.findViewById(R.id.export_verstr).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.export_pkgname).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.export_tv_pkgname).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.export_title).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.export_tv_title).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.export_tv_icon).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.export_icon).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.export_tv_overlay).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.export_overlay).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.export_tv_res).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.export_res).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.export_tv_vernum).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.export_vernum).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.export_tv_verstr).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.export_verstr).setVisibility(View.VISIBLE);
        }
    }
}
