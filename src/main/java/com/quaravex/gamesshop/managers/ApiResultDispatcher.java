/*
 * Holds an owning GamesApplicationManager plus dialog, input layout, NitroDialog, context, request
 * map, click callback and text. When the API manager reports back, it passes all of them, followed
 * by the five result arguments, to the static GamesApplicationManager.onVoucherRedeemResult.
 * Construction only captures values and onResult only forwards them.
 */
package com.quaravex.gamesshop.managers;

import android.app.Dialog;
import android.content.Context;


import com.google.android.material.textfield.TextInputLayout;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.api.APIManager;

import java.io.Serializable;
import java.util.HashMap;

import retrofit2.Call;

public final class ApiResultDispatcher implements APIManager.ApiManagerCallback, Serializable {
    public final Context context;
    public final Dialog dialog;
    public final TextInputLayout inputLayout;
    public final HashMap params;
    public final NitroDialog nitroDialog;
    public final GamesApplicationManager owner;
    public final String text;
    public final Library.ClickCallback clickCallback;

    @Override
    public final void onResult(Call apiCall, HashMap hashMap, Object object, Object object2, int n) {
        // The owner goes first because the target is static and needs the manager instance passed
        // explicitly.
        GamesApplicationManager.onVoucherRedeemResult(this.owner, this.dialog, this.inputLayout, this.nitroDialog, this.context, this.params, this.clickCallback, this.text, apiCall, hashMap, object, object2, n);
    }

    /**
     * Parameters arrive in the same order that onResult later passes them on, so the two lists
     * line up one to one.
     */
    public ApiResultDispatcher(GamesApplicationManager owner, Dialog dialog, TextInputLayout textInputLayout, NitroDialog nitroDialog, Context context, HashMap hashMap, Library.ClickCallback clickCallback, String string) {
        this.owner = owner;
        this.dialog = dialog;
        this.inputLayout = textInputLayout;
        this.nitroDialog = nitroDialog;
        this.context = context;
        this.params = hashMap;
        this.clickCallback = clickCallback;
        this.text = string;
    }
}
