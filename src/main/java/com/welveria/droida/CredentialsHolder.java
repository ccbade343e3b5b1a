package com.welveria.droida;

import android.widget.EditText;

class CredentialsHolder
    implements Runnable
{

    CredentialsHolder(EditText edittext, EditText edittext1, CredentialsCallback credentialscallback)
    {
        first = edittext;
        second = edittext1;
        target = credentialscallback;
    }

    public void run()
    {
        String as[] = {
            first.getText().toString(), second.getText().toString()
        };
        target.credentials = as;
        target.run();
    }

    private final EditText first;
    private final EditText second;
    private final CredentialsCallback target;
}
