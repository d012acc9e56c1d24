/*
 * Routes a view click by kind: 0 goes to UserManager.onDifferentPlatformCancelClick, and every
 * other value falls through to RenderableActivity.onLogoIconClicked.
 */
package com.quaravex.nitro.managers;

import android.view.View;

import com.quaravex.nitro.templates.RenderableActivity;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;

    public ActionClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                UserManager.onDifferentPlatformCancelClick(v);
                // Returning here keeps kind 0 from also reaching the logo handler below.
                return;
        }
        RenderableActivity.onLogoIconClicked(v);
    }
}
