package com.welveria.droida;

import android.widget.EditText;

import java.io.File;

class CreateFolderTask
    implements Runnable
{

    CreateFolderTask(FileDialog filedialog, String s, EditText edittext)
    {
        dialog = filedialog;
        path = s;
        nameInput = edittext;
    }

    public void run()
    {
        (new File((new StringBuilder(String.valueOf(path))).append("/").append(nameInput.getText()).toString())).mkdir();
        dialog.selectButton.setEnabled(false);
        dialog.scrollPositions.put((new StringBuilder(String.valueOf(path))).append("/").append(nameInput.getText()).toString(), null);
        dialog.navigateTo((new StringBuilder(String.valueOf(path))).append("/").append(nameInput.getText()).toString());
    }

    final FileDialog dialog;
    private final EditText nameInput;
    private final String path;
}
