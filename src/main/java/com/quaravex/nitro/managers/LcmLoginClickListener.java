/*
 * On any dialog button press, passes the captured parameters to the settings manager's
 * lcmLoginResult through update; which button was pressed does not matter.
 */
package com.quaravex.nitro.managers;

import android.content.DialogInterface;

import com.quaravex.nitro.NitroApplication;

import java.util.HashMap;

public final class LcmLoginClickListener implements DialogInterface.OnClickListener {

    public final HashMap params;

    public LcmLoginClickListener(HashMap params) {
        this.params = params;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        NitroApplication.instance.getSettingsManager().lcmLoginResult.update(params);
    }
}
