package com.quaravex.nitro.managers;

import com.microsoft.appcenter.crashes.CrashesListener;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.microsoft.appcenter.crashes.model.ErrorReport;

// Crash reporting listener that ignores every callback.
public final class NoOpCallback implements CrashesListener {

    public NoOpCallback() {

    }

    /**
     * All six overrides do nothing (every report is processed, without user confirmation or
     * attachments), and the class keeps no state.
     */
    @Override
    public boolean shouldProcess(ErrorReport report) {
        return true;

    }

    @Override
    public boolean shouldAwaitUserConfirmation() {
        return false;

    }

    @Override
    public Iterable<ErrorAttachmentLog> getErrorAttachments(ErrorReport report) {
        return null;

    }

    @Override
    public void onBeforeSending(ErrorReport report) {

    }

    @Override
    public void onSendingFailed(ErrorReport report, Exception e) {

    }

    @Override
    public void onSendingSucceeded(ErrorReport report) {

    }
}
