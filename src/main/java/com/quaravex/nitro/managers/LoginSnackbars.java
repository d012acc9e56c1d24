/*
 * Shows login feedback as snackbars on the current activity's content view. A failure shows a
 * warning only in SILENT auth mode and only for an unrecognized user. A success first stores the
 * new tokens, then shows a success message if an activity is present, then writes a log line.
 */
package com.quaravex.nitro.managers;

import app.codec.CodecHelper;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

public final class LoginSnackbars {

    public static void showAuthFailureSnackbar(UserManager.LoginCallback loginCallback, String str) {
        // Both conditions must hold, so an AUTO result or any other error code shows nothing.
        if ("SILENT".equals(NitroApplication.instance.getSettingsManager().getValueFromClientConfig("authMode", "AUTO"))
                && "USER_NOT_RECOGNIZED".equals(str)) {
            Utils.showSnackbar(
                    NitroApplication.getCurrentRenderableActivity().findViewById(android.R.id.content),
                    LocalizationManager.getInstance().getTranslatedStringById(R.string.login_failed_user_not_recognized),
                    R.color.top_snack_bar_warning
            );
        }
    }

    public static void onLoginSucceeded(UserManager.LoginCallback callback, String userToken, String refreshToken) {
        // Tokens are stored before the UI step, so they are saved even when no activity is
        // showing.
        NitroApplication.instance.getSettingsManager().updateAuthorizationTokens(userToken, refreshToken);
        if (NitroApplication.getCurrentRenderableActivity() != null) {
            Utils.showSnackbar(
                    NitroApplication.getCurrentRenderableActivity().findViewById(android.R.id.content),
                    LocalizationManager.getInstance().getTranslatedStringById(R.string.login_success),
                    R.color.top_snack_bar_success);
        }
        // Tokens are masked so they never reach the log
        CodecHelper.logDebugFormatted("Login Succeeded with userToken %1s and refreshToken %2s", "***", "***");
    }

}
