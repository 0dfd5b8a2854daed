/*
 * A stateless factory: each call builds a new AlertDialog with the app name as its title and the
 * about text as its message.
 */
package net.mivorio.dev260045.app472732;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** Builds the managed dialog 0 of every screen: the About box that the default options menu opens. */
public final class DialogFactory {
    private DialogFactory() {
    }

    public static Dialog createAboutDialog(Activity activity) {
        // The OK button has a null listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.about_message)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(true)
                .create();
    }
}
