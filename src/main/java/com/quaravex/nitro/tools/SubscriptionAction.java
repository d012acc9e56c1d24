package com.quaravex.nitro.tools;

/**
 * The subscription to start.
 * <p>
 * Can be {@code PURCHASE_SUBSCRIPTION} or {@code SUBSCRIPTION_CONSUMPTION}.
 */

public enum SubscriptionAction {
    /**
     * Subscription consumption.
     */
    SUBSCRIPTION_CONSUMPTION("subscriptionConsumption"),

    /**
     * Purchase subscription.
     */
    PURCHASE_SUBSCRIPTION("purchaseSubscription");

    /**
     * String form of each action, e.g. "purchaseSubscription" for PURCHASE_SUBSCRIPTION.
     */
    public final String key;

    SubscriptionAction(String key) {
        this.key = key;
    }
}
