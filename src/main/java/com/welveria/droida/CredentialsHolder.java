/*
 * Reads the username and password fields into a two-element array, with the username at index 0
 * and the password at index 1. It stores the array on the target callback and then runs the
 * callback.
 */
package com.welveria.droida;

import android.widget.EditText;

class CredentialsHolder
    implements Runnable
{

    CredentialsHolder(EditText usernameField, EditText passwordField, CredentialsCallback target)
    {
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.target = target;
    }

    public void run()
    {
        String credentials[] = {
            usernameField.getText().toString(), passwordField.getText().toString()
        };
        // Assigned before target.run because the callback reads credentials inside run.
        target.credentials = credentials;
        target.run();
    }

    private final EditText usernameField;
    private final EditText passwordField;
    private final CredentialsCallback target;
}
