/*
 * A plain Dialog that listens to its own show, cancel and dismiss events and relays each to a
 * listener set by the caller and then to the associated activity when it implements the matching
 * interface. Setters store the caller's listener rather than replacing the dialog's own
 * registration, so the activity is notified whatever listener the caller sets.
 */
package com.quaravex.nitro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quaravex.nitro.tools.DialogUtils;

import java.util.Objects;

public class LifecycleReportingDialog extends Dialog implements DialogInterface.OnShowListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {


    /**
     * Listeners set by the caller; null means only the activity hears the event.
     */
    private OnCancelListener externalOnCancelListener;
    private OnDismissListener externalOnDismissListener;
    private OnShowListener externalOnShowListener;

    public LifecycleReportingDialog(Context context) {
        super(context);
        // Registration goes through super because the overridden setters ignore this dialog as an
        // argument.
        super.setOnShowListener(this);
        super.setOnCancelListener(this);
        super.setOnDismissListener(this);
    }

    public LifecycleReportingDialog(Context context, int themeResId) {
        super(context, themeResId);
        super.setOnShowListener(this);
        super.setOnCancelListener(this);
        super.setOnDismissListener(this);
    }

    public LifecycleReportingDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, (OnCancelListener) null);
        super.setOnShowListener(this);
        super.setOnCancelListener(this);
        super.setOnDismissListener(this);
        // Stored here rather than passed to super, so onCancel delivers it before the activity.
        externalOnCancelListener = cancelListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (externalOnCancelListener != null) {
            externalOnCancelListener.onCancel(dialog);
        }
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
        // The external listener runs first; an activity that does not implement OnDismissListener,
        // or a null one, gets nothing.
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
    public void setOnCancelListener(OnCancelListener listener) {
        // Ignores the dialog itself, which would otherwise make each callback call itself
        // recursively.
        if (!Objects.equals(listener, this)) {
            externalOnCancelListener = listener;
        }
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        if (!Objects.equals(listener, this)) {
            externalOnDismissListener = listener;
        }
    }

    @Override
    public void setOnShowListener(OnShowListener listener) {
        if (!Objects.equals(listener, this)) {
            externalOnShowListener = listener;
        }
    }
}
