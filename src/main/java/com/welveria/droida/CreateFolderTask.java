/*
 * Creates a folder named by the text field inside path, then opens it in the file dialog. The
 * select button is disabled and no saved scroll position is kept for the new folder.
 */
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
        new File(path + "/" + nameInput.getText()).mkdir();
        dialog.selectButton.setEnabled(false);
        dialog.scrollPositions.put(path + "/" + nameInput.getText(), null);
        dialog.navigateTo(path + "/" + nameInput.getText());
    }

    final FileDialog dialog;
    private final EditText nameInput;
    private final String path;
}
