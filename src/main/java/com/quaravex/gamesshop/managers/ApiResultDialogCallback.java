/*
 * Carries a dialog, click callback, NitroDialog, text and input layout until an API call
 * completes, then hands them with the call's outcome to the static
 * GamesApplicationManager$28.onApiResult. The constructor captures state and onResult forwards it
 * unchanged, with no logic of its own.
 */
package com.quaravex.gamesshop.managers;

import android.app.Dialog;

import androidx.appcompat.app.d_2;

import com.google.android.material.textfield.TextInputLayout;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.api.APIManager;

import java.io.Serializable;
import java.util.HashMap;

import app.api.ApiCall;

public final class ApiResultDialogCallback implements APIManager.ApiManagerCallback, Serializable {
    public final Dialog dialog;
    public final Library.ClickCallback clickCallback;
    public final NitroDialog nitroDialog;
    public final String text;
    public final TextInputLayout textInputLayout;

    @Override
    public final void onResult(ApiCall apiCall, HashMap hashMap, Object object, Object object2, int n) {
        // The five captured values come first, then the five arguments received from the API
        // manager, in the order they arrived.
        GamesApplicationManager$28.onApiResult(this.dialog, this.clickCallback, this.nitroDialog, this.text, this.textInputLayout, apiCall, hashMap, object, object2, n);
    }

    /**
     * The d_2 argument is stored in a Dialog field, so it must be assignable to Dialog.
     */
    public ApiResultDialogCallback(d_2 dialog, Library.ClickCallback clickCallback, NitroDialog nitroDialog, String string, TextInputLayout textInputLayout) {
        this.dialog = dialog;
        this.clickCallback = clickCallback;
        this.nitroDialog = nitroDialog;
        this.text = string;
        this.textInputLayout = textInputLayout;
    }
}
