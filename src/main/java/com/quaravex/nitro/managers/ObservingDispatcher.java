/*
 * Receives an observed value and forwards it by kind. Kind 0 goes to
 * ApplicationManager.updateOneClickFlowSetting as a HashMap, and 1 goes to
 * RenderableActivity.refreshOptionsMenuOnLogin as a Boolean. Any other kind goes to
 * RenderableCellCheckbox.setCheckedSilently as a Boolean.
 */
package com.quaravex.nitro.managers;

import com.quaravex.nitro.interfaces.Observing;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.templates.RenderableCellCheckbox;

import java.util.HashMap;

public final class ObservingDispatcher implements Observing {
    public final int kind;
    /**
     * Cast per kind to ApplicationManager, RenderableActivity or RenderableCellCheckbox. The
     * update value is cast too, so both must fit the chosen branch.
     */
    public final Object target;

    public ObservingDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onUpdate(Object obj) {
        switch (kind) {
            case 0: {
                ApplicationManager.updateOneClickFlowSetting(
                        (ApplicationManager) target,
                        (HashMap) obj
                );
                break;
            }
            case 1: {
                RenderableActivity.refreshOptionsMenuOnLogin(
                        (RenderableActivity) target,
                        (Boolean) obj
                );
                break;
            }
            default: {
                RenderableCellCheckbox.setCheckedSilently(
                        (RenderableCellCheckbox) target,
                        (Boolean) obj
                );
                break;
            }
        }
    }
}
