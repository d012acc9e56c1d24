/*
 * Builds and shows the app's dialogs: login, alert and non-cancelable loading dialogs. Alert text
 * is looked up through LocalizationManager by resource id, and alert and loading dialogs use the
 * app's alert dialog theme. The create methods return dialogs that are not yet shown, while
 * showAlert and showLoadingDialog both create and show one. showDialog only shows a dialog when
 * its activity is still alive, the dialog is not already on screen and the window token is
 * accepted. getDialogActivity finds the hosting activity from a dialog's context.
 */
package com.quaravex.nitro.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.codec.CodecHelper;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.UserManager;

import de.o2.android.app.games.R;

import androidx.appcompat.view.ContextThemeWrapper;

public final class DialogUtils {
    /**
     * Login dialog.
     *
     * @param context    - Context.
     * @param listener   - Listener.
     * @param cancelable - Whether the dialog can be canceled.
     */
    public static LoginDialog createLoginDialog(Context context, UserManager.LoginCallback listener, boolean cancelable) {
        // The dialog is returned without being shown, so the caller decides when to display it,
        // for example through showDialog.
        LoginDialog dialog = new LoginDialog(context, listener);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * Alert Dialog.
     *
     * @param context      - Context.
     * @param title        - Title.
     * @param message      - Message.
     * @param positiveName - Positive button name.
     * @return Dialog
     */
    public static AlertDialog createAlertDialog(Context context, int title, int message, int positiveName) {
        String dialogTitle = null;

        // A title id of -1 means no title: dialogTitle stays null and the builder gets a null
        // title.
        if (title != -1) {
            dialogTitle = LocalizationManager.getInstance().getTranslatedStringById(title);
        }

        String dialogMessage = LocalizationManager.getInstance().getTranslatedStringById(message);
        String dialogPositiveButtonText = LocalizationManager.getInstance().getTranslatedStringById(positiveName);

        // Wrapping the context in ContextThemeWrapper applies the alert dialog style without
        // changing the caller's own theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme_AlertDialog)).setTitle(dialogTitle);
        builder.setMessage(dialogMessage);
        builder.setPositiveButton(dialogPositiveButtonText, new DismissClickListener());

        return builder.create();
    }

    public static Activity getDialogActivity(Dialog dialog) {
        Activity activity = null;

        Context context = dialog.getContext();

        // Walks down the chain of wrapped contexts until it finds an Activity. It returns null
        // once it reaches a context that wraps nothing further.
        while (activity == null && context != null) {
            // This check must come before the ContextWrapper one, because an Activity is itself a
            // ContextWrapper and would otherwise be unwrapped past.
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                context = null;
            }
        }

        return activity;
    }

    public static Activity getAssociatedActivity(Dialog dialog) {
        return getDialogActivity(dialog);
    }

    /**
     * Loading dialog.
     *
     * @param context - Context.
     * @param message - Message.
     * @return Dialog
     */
    public static AlertDialog createLoadingDialog(Context context, String message) {
        // The layout is inflated from the application instance rather than from the given context,
        // which is only used for the color resource and the dialog theme.
        LayoutInflater inflater = LayoutInflater.from(NitroApplication.instance);
        View view = inflater.inflate(R.layout.loading_dialog, null, false);

        if (view == null) {
            return null;
        }

        TextView messageTv = view.findViewById(R.id.text_view_message);

        // The message view is only made visible when there is text. For a null or empty message it
        // keeps the visibility set in the layout.
        if (!TextUtils.isEmpty(message)) {
            messageTv.setVisibility(View.VISIBLE);
            messageTv.setText(message);
        }

        // SRC_IN replaces the spinner drawable's own color with the progressBar_indeterminate
        // color while keeping its shape.
        ProgressBar progressBar = view.findViewById(com.facebook.R.id.progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(
                context.getResources().getColor(R.color.progressBar_indeterminate), PorterDuff.Mode.SRC_IN);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme_AlertDialog));
        // Not cancelable, so back presses and outside touches leave the loading dialog open until
        // code dismisses it.
        builder.setView(view).setCancelable(false);

        return builder.create();
    }

    public static void showAlert(int title, Activity activity, int message) {
        AlertDialog dialog = createAlertDialog(activity, title, message, R.string.positive_button_text);
        showDialog(dialog, activity, false);
    }

    public static void showDialog(Dialog dialog, Activity activity, boolean fullSize) {
        // The window is resized before the activity checks, so a full-size dialog is resized even
        // when it is not shown afterwards.
        if (fullSize) {
            Window dialogWindow = dialog.getWindow();

            if (dialogWindow != null) {
                dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }

        // Showing a dialog for a finishing or destroyed activity has no window to attach to, so
        // the call simply returns.
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        // Calling show again on a dialog already on screen is skipped rather than repeated.
        if (dialog.isShowing()) {
            return;
        }

        try {
            dialog.show();
        } catch (WindowManager.BadTokenException ignore) {
            // A rejected window token is logged and swallowed, so the caller gets no sign that the
            // dialog did not appear.
            CodecHelper.logError(ignore.toString());
        }
    }

    public static AlertDialog showLoadingDialog(Context context, String message) {
        AlertDialog dialog = createLoadingDialog(context, message);

        // Returns null when the layout could not be inflated; otherwise the dialog is shown at
        // once and returned so the caller can dismiss it.
        if (dialog == null) {
            return null;
        } else {
            dialog.show();
        }

        return dialog;
    }
}
