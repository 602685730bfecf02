/*
 * Stateless dialog key listener kept as one shared instance; every key event goes to
 * DBFragmentActivity.handleDialogKey, whose return value tells the dialog whether the event was
 * consumed.
 */
package com.pelvavio.musicplayer;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyListeners implements DialogInterface.OnKeyListener
{

    private static final DialogKeyListeners INSTANCE = new DialogKeyListeners ();

    private DialogKeyListeners ()
    {
        super ();
    }

    public static DialogInterface.OnKeyListener getInstance ()
    {
        return INSTANCE;
    }

    @Override
    public boolean onKey (final DialogInterface dialog, final int keyCode, final KeyEvent event)
    {
        return DBFragmentActivity.handleDialogKey (dialog, keyCode, event);
    }
}
