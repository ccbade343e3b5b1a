/*
 * Runnable base whose credentials array is filled in before run.
 */
package com.welveria.droida;

abstract class CredentialsCallback
    implements Runnable
{

    CredentialsCallback()
    {
        credentials = null;
    }

    public String credentials[];
}
