/*
 * AppCompatDialog for login that reports a back press as a failed login, but only while the dialog
 * is marked cancelable.
 */
package com.quaravex.nitro.tools;

import android.content.Context;

import com.quaravex.nitro.managers.UserManager;

import de.o2.android.app.games.R;

import androidx.appcompat.app.AppCompatDialog;

public final class LoginDialog extends AppCompatDialog {
    /**
     * Local copy of the flag passed to setCancelable; it starts false and is read by
     * onBackPressed.
     */
    public boolean cancelable = false;
    public final UserManager.LoginCallback loginCallback;

    public LoginDialog(Context context, UserManager.LoginCallback loginCallback) {
        super(context, R.style.WebViewDialog);
        this.loginCallback = loginCallback;
    }

    @Override
    public final void onBackPressed() {
        UserManager.LoginCallback loginCallback;
        // The callback receives "Cancelled" before super handles the back press. When the dialog
        // is not cancelable, the callback is not told.
        if (this.cancelable && (loginCallback = this.loginCallback) != null) {
            loginCallback.onLoginFailed("Cancelled");
        }
        super.onBackPressed();
    }

    @Override
    public final void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        this.cancelable = cancelable;
    }
}
