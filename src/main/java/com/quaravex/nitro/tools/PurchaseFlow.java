/*
 * Names the two purchase flows by string, with lookups that default to SUBSCRIPTION_CONSUMPTION.
 */
package com.quaravex.nitro.tools;

public enum PurchaseFlow {
    SUBSCRIPTION_CONSUMPTION("subscriptionConsumption"),
    PURCHASE_SUBSCRIPTION("purchaseSubscription");

    private final String purchaseFlowName;

    PurchaseFlow(String purchaseFlowName) {
        this.purchaseFlowName = purchaseFlowName;
    }

    public String getPurchaseFlowName() {
        return this.purchaseFlowName;
    }

    /**
     * Matches the flow name, not the constant name: "purchaseSubscription" yields
     * PURCHASE_SUBSCRIPTION, while null or unknown text defaults.
     */
    public static PurchaseFlow valueOfIfKnown(String str) {
        for (PurchaseFlow purchaseFlow : values()) {
            if (purchaseFlow.getPurchaseFlowName().equals(str)) {
                return purchaseFlow;
            }
        }
        return SUBSCRIPTION_CONSUMPTION;
    }

    /**
     * Matches constant names such as PURCHASE_SUBSCRIPTION through valueOf; only null is
     * defaulted.
     */
    public static PurchaseFlow valueOfSafe(String str) {
        if (str == null) {
            return SUBSCRIPTION_CONSUMPTION;
        }

        return valueOf(str);
    }
}
