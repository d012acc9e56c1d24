/*
 * An AlertDialog that registers itself as its own show, cancel and dismiss listener and forwards
 * each event first to a listener the caller set, then to its associated activity when that
 * activity implements the matching listener interface. The overridden setters only store the
 * caller's listener, so the dialog's own registration stays in place.
 */
package com.quaravex.nitro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.quaravex.nitro.tools.DialogUtils;

import java.util.Objects;

public class LifecycleReportingAlertDialog extends AlertDialog implements DialogInterface.OnShowListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {


    /**
     * Caller-supplied listeners; when one is null only the activity is notified.
     */
    private DialogInterface.OnCancelListener externalOnCancelListener;
    private DialogInterface.OnDismissListener externalOnDismissListener;
    private DialogInterface.OnShowListener externalOnShowListener;

    public LifecycleReportingAlertDialog(Context context) {
        super(context);
        // The super setters are needed because the overrides below ignore this dialog as an
        // argument and would leave it unregistered.
        super.setOnShowListener(this);
        super.setOnCancelListener(this);
        super.setOnDismissListener(this);
    }

    public LifecycleReportingAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        super.setOnShowListener(this);
        super.setOnCancelListener(this);
        super.setOnDismissListener(this);
    }

    public LifecycleReportingAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        // The cancel listener goes to externalOnCancelListener instead of the superclass, so it
        // reaches the caller through onCancel like the other listeners.
        super(context, cancelable, null);
        super.setOnShowListener(this);
        super.setOnCancelListener(this);
        super.setOnDismissListener(this);
        externalOnCancelListener = cancelListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (externalOnCancelListener != null) {
            externalOnCancelListener.onCancel(dialog);
        }
        // An activity that does not implement OnCancelListener, or a null one, fails the
        // instanceof test and is skipped.
        Activity currentDialogActivity = DialogUtils.getAssociatedActivity(this);
        if (currentDialogActivity instanceof OnCancelListener) {
            ((OnCancelListener) currentDialogActivity).onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (externalOnDismissListener != null) {
            externalOnDismissListener.onDismiss(dialog);
        }
        Activity currentDialogActivity = DialogUtils.getAssociatedActivity(this);
        if (currentDialogActivity instanceof OnDismissListener) {
            ((OnDismissListener) currentDialogActivity).onDismiss(dialog);
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (externalOnShowListener != null) {
            externalOnShowListener.onShow(dialog);
        }
        Activity currentDialogActivity = DialogUtils.getAssociatedActivity(this);
        if (currentDialogActivity instanceof OnShowListener) {
            ((OnShowListener) currentDialogActivity).onShow(dialog);
        }
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // Passing the dialog itself is ignored; storing it would make onCancel call itself without
        // end.
        if (!Objects.equals(listener, this)) {
            externalOnCancelListener = listener;
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (!Objects.equals(listener, this)) {
            externalOnDismissListener = listener;
        }
    }

    @Override
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        if (!Objects.equals(listener, this)) {
            externalOnShowListener = listener;
        }
    }
}
