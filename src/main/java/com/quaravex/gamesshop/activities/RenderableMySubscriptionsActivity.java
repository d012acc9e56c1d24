/*
 * Activity that lists the user's subscriptions and tracks changes to their renewal state. Each
 * refresh re-inflates the layout and shows a progress indicator. When in-app billing is enabled it
 * reads the Play billing auto-renew flag. It then fetches subscriptions through GamesUserManager
 * and renders the structure when the subscription types listener fires. A refresh_subscriptions
 * event repeats all of this. When a result for request code 4 arrives with a changed auto-renew
 * flag, it shows a pending status and polls the backend until the subState changes or five polls
 * pass.
 */
package com.quaravex.gamesshop.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingResult;
import com.quaravex.gamesshop.managers.GamesUserManager;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.billing.BillingManager;
import com.quaravex.nitro.interfaces.Renderable.RenderCallback;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.templates.RenderableFrameLayout;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

public class RenderableMySubscriptionsActivity extends RenderableActivity{

    /**
     * Replaced on every refresh. setContentView swaps the previous layout out.
     */
    private RenderableFrameLayout mRootLayout;
    /**
     * Last known auto-renew flag of the first purchase. It starts true, and actualizeSubscription
     * compares it with a fresh reading to decide whether to poll.
     */
    private boolean googleSubscriptionAutoRenewingState = true;
    /**
     * Status text captured before polling. It is put back on the status view if five polls see no
     * subState change.
     */
    private String status = null;
    /**
     * Delay in milliseconds before the first poll. The poll's own interval field also starts at
     * 1500 and is the one that doubles.
     */
    private static final long TIME_INTERVAL = 1500;

    @Override
    public String getScreenTitle() {
        return LocalizationManager.getInstance().getTranslatedStringById(R.string.my_subscriptions_activity_title);
    }

    @Override
    public void renderURL(String url, HashMap memCache) {
        // do nothing
    }

    public ArrayList<String> getStructureIds() {
        return new ArrayList<String>() {{
            add(Utils.getAppString(R.string.structure_my_subscriptions_id));
        }};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showBackButton();
        this.initDynamicRenderer();

        // The first load goes through the same path as event-driven refreshes.
        refreshSubscriptions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the subscription types listener on the shared GamesUserManager instance once this
        // screen is destroyed.
        GamesUserManager.getInstance().setSubscriptionTypesListener(null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finish();
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshSubscriptionsEvent(NitroEvent event) {
        String eventType = event.getEventType();
        // Putting the constant first also handles a null event type. Any other event type is
        // ignored.
        if ("refresh_subscriptions".equals(eventType)) {
            refreshSubscriptions();
        }
    }

    private void refreshSubscriptions() {
        // Inflated with no parent and then set as content, so every refresh starts from a fresh
        // layout.
        mRootLayout = (RenderableFrameLayout) LayoutInflater.from(this).inflate(Utils.getLayoutResourceId("renderable_frame_layout"), null, false);
        this.setContentView(mRootLayout);
        this.initDynamicRenderer();
        this.showProgressIndicator();

        // The billing state is read only when in-app billing is enabled. Otherwise the flag keeps
        // its previous value, which is true on the first load.
        if (NitroApplication.instance.getApplicationManager().inAppBillingFlowEnabled()) {
            googleSubscriptionAutoRenewingState = getGoogleSubscriptionAutoRenewingState();
        }

        // This listener renders the structure. It reaches requestSubscriptions only inside the
        // fetchSubscriptions callback, so rendering follows both steps.
        UserManager.SubscriptionTypesListener subTypesListener = () -> initUI();

        GamesUserManager.getInstance().fetchSubscriptions(() -> requestSubscriptions(subTypesListener));

    }

    private void requestSubscriptions(UserManager.SubscriptionTypesListener subTypesListener) {
        // Passes this activity and the listener on. initUI runs whenever the manager invokes that
        // listener.
        GamesUserManager.getInstance().requestSubscriptions(RenderableMySubscriptionsActivity.this, subTypesListener);
    }

    private void initUI() {
        String rootSubscriptionsId = getString(R.string.structure_my_subscriptions_id);
        String myRef = Utils.buildStructureRefUri(rootSubscriptionsId);
        // The progress indicator shown in refreshSubscriptions is hidden once the structure render
        // reports a result, whatever the result is.
        refreshWithURL(myRef, true, new RenderCallback() {
            @Override
            public void onResult(Object result) {
                hideProgressIndicator();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 4 triggers the check. The base class still sees every result first.
        if (requestCode == 4) {
            actualizeSubscription();
        }
    }

    private void actualizeSubscription() {
        // The stored flag is overwritten before polling starts, so a repeated result with the same
        // state does not start a second poll.
        boolean newGoogleSubscriptionAutoRenewingState = getGoogleSubscriptionAutoRenewingState();
        if (googleSubscriptionAutoRenewingState != newGoogleSubscriptionAutoRenewingState) {
            googleSubscriptionAutoRenewingState = newGoogleSubscriptionAutoRenewingState;
            // Only one entry of the subscriptions map is used, the one getSubscription picks. If
            // it is null, nothing on screen changes.
            HashMap<String, HashMap<String, Object>> subscription = NitroApplication.instance.getSettingsManager().subscriptions.getValue();
            HashMap<String, Object> subscriptionContent = getSubscription(subscription);
            if (subscriptionContent != null) {
                DynamicTextView subscriptionStatus = RenderableMySubscriptionsActivity.this.findViewById(R.id.status);
                subscriptionStatus.setText(LocalizationManager.getInstance()
                        .getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_update_pending));
                // Saved only when the key exists. Otherwise status keeps its earlier value,
                // possibly null.
                if (subscriptionContent.containsKey("status"))
                    status = (String) subscriptionContent.get("status");

                // poll until the sub-state changes, doubling the delay, at most five times
                final Handler handler = new Handler();
                // The first poll runs 1500 ms after the result. Each repost doubles the interval,
                // so the later waits are 3000, 6000, 12000 and 24000 ms, 46500 ms in all before
                // the fifth refresh.
                handler.postDelayed(new Runnable() {
                    int callsCounter = 0;
                    long interval = 1500;

                    @Override
                    public void run() {
                        // Each tick refreshes all subscriptions and checks them in the refresh
                        // callback, so callsCounter counts completed refreshes, not posts.
                        GamesUserManager.getInstance().refreshAllSubscriptions(RenderableMySubscriptionsActivity.this, () -> {
                            callsCounter++;
                            HashMap<String, HashMap<String, Object>> subscription = NitroApplication.instance.getSettingsManager().subscriptions.getValue();
                            HashMap<String, Object> newSubscription = getSubscription(subscription);
                            // A change counts only when both the captured and the new subState are
                            // non-null and differ. A subState that appears or disappears keeps
                            // polling.
                            if (newSubscription != null && !(subscriptionContent.get("subState") == null || newSubscription.get("subState") == null)
                                    && !Objects.equals(subscriptionContent.get("subState"),newSubscription.get("subState"))) {
                                // Rebuilds the localized status text into newSubscription before
                                // it is shown.
                                updateSubscriptionStatus(newSubscription);
                                subscriptionStatus.setText((String) newSubscription.get("status"));
                                return;
                            }
                            if (callsCounter>=5) {
                                subscriptionStatus.setText(status);
                                return;
                            }
                            // Inside the lambda, this is the anonymous Runnable, so that Runnable
                            // is reposted. The doubled value is both stored and used as the delay.
                            handler.postDelayed(this,interval*=2);
                        });
                    }
                }, TIME_INTERVAL);

            }
        }
    }
    /**
     * Returns the value of the first entry the iterator yields, or null for a null or empty map.
     * HashMap iteration order is unspecified, so with several entries the pick follows the map's
     * internal order.
     */
    private HashMap<String, Object> getSubscription(HashMap<String,HashMap<String, Object>> subscription) {
        HashMap<String, Object> subscriptionContent = null;
        if (subscription != null && subscription.size() > 0) {
            Iterator<Map.Entry<String, HashMap<String, Object>>> iterator = subscription.entrySet().iterator();
            if (iterator.hasNext()) {
                Map.Entry next = (Map.Entry) iterator.next();
                subscriptionContent = (HashMap<String, Object>) next.getValue();
            }
        }
        return subscriptionContent;
    }

    private boolean getGoogleSubscriptionAutoRenewingState() {
        BillingManager billingManager = NitroApplication.instance.getApplicationManager().getBillingManager();

        // A one-element array lets the lambda write the result. It starts true and stays true for
        // a null or empty purchase list.
        boolean[] result = new boolean[]{true};
        billingManager.getPurchasesList((billingResult, list) -> updateAutoRenewingState(result, billingResult, list));
        return result[0];
    }

    private static void updateAutoRenewingState(boolean[] result, BillingResult billingResult, List<Purchase> list) {
        // Reads only the first purchase's JSON. The autoRenewing value is unboxed, so that key
        // must be present.
        if (list != null && list.size() > 0) {
            Map<String, Object> stringObjectMap = Utils.parseJsonToMap(list.get(0).getOriginalJson());
            boolean autoRenewing = (boolean) stringObjectMap.get("autoRenewing");
            result[0] = autoRenewing;
        }
    }

    private void updateSubscriptionStatus(HashMap<String, Object> subscriptionContent) {
        // A subState of TAGGED_FOR_CANCEL takes priority over state. Otherwise state ACTIVE gives
        // the active text, and any other state, including null, gives the inactive text.
        if (subscriptionContent.get("subState") != null && Objects.equals(subscriptionContent.get("subState"),"TAGGED_FOR_CANCEL")) {
            setInAppBillingStatus(subscriptionContent);
        } else if (Objects.equals(subscriptionContent.get("state"), "ACTIVE")) {
            subscriptionContent.put("status", LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_active));
        } else {
            subscriptionContent.put("status", LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_inactive));
        }
    }

    private void setInAppBillingStatus(HashMap<String, Object> subscriptionContent) {
        // With an endDate the text embeds that date in short form through String.format. Without
        // one, a fixed tagged-for-cancellation text is used. Each case has an active and an
        // inactive variant.
        if (subscriptionContent.get("endDate") != null) {
            Date endDate = Utils.parseDateTime((String) subscriptionContent.get("endDate"));
            String endTime = Utils.formatDateShort(endDate);
            if (Objects.equals(subscriptionContent.get("state"), "ACTIVE")) {
                subscriptionContent.put("status", String.format(LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_active_will_be_canceled_on_end_date), endTime));
            } else {
                subscriptionContent.put("status", String.format(LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_inactive_will_be_canceled_on_end_date), endTime));
            }
        } else {
            if (Objects.equals(subscriptionContent.get("state"), "ACTIVE")) {
                subscriptionContent.put("status", LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_active_tagged_for_cancellation));
            } else {
                subscriptionContent.put("status", LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_inactive_tagged_for_cancellation));
            }
        }
    }
}
