/*
 * Shows the action area for one game article: setContent takes the article, purchase-option and
 * wallet maps, initializeView reads the article state from Library.stateManager, and updateView
 * shows an action button, a download progress card, a status line or an "unavailable" message.
 * getButtonName builds the button label from sign-in and subscription settings, the wallet item,
 * the purchase options and the state bits. A tap goes through onActionButtonClick, which may first
 * load the wallet article, then dispatches the three maps as a click. In the old design only,
 * EventBus subscriptions run while the view is attached and feed state changes, download progress
 * and activity results back into updateView and the state manager.
 */
package com.quaravex.gamesshop.templates;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.quaravex.gamesshop.activities.RenderableGamesDetailsActivity;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatus;
import com.quaravex.nitro.download.FileDownloadingProgressEvent;
import com.quaravex.nitro.event.ActivityResultEvent;
import com.quaravex.nitro.event.ArticleStateUpdateEvent;
import com.quaravex.nitro.managers.DataManager;
import com.quaravex.nitro.managers.GameTypeHelper;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.DynamicView;
import com.quaravex.nitro.templates.DynamicViewContent;
import com.quaravex.nitro.templates.RenderableMyWalletActivity;
import com.quaravex.nitro.tools.Utils;

import app.codec.CodecHelper;
import app.render.helpers.ViewAttributeApplier;

import androidx.core.content.ContextCompat;

import de.o2.android.app.games.R;


import com.quaravex.gamesshop.managers.GameArticleState;
import com.quaravex.gamesshop.managers.ArticleHelper;
import com.quaravex.nitro.tools.Currency;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements DynamicView, so the template renderer hands it content through setContent and applies
 * layout attributes through the final setters at the end. Nothing is shown for an article until
 * setContent has been called with a map.
 */
public class DynamicGamesAction extends FrameLayout implements DynamicView {

    /**
     * The games article states (GameArticleState) under the name this class uses.
     */
    private abstract static class ArticleState extends GameArticleState {
    }

    /**
     * The same three keys are used to read the wrapper map in setContent and to build the click
     * payload in handleClick, so the map shape that comes in is the shape that goes out.
     */
    public static final String KEY_ARTICLE = "articleMap";
    public static final String KEY_PURCHASE_OPTIONS = "purchaseOptions";
    public static final String KEY_WALLET_ARTICLE = "walletArticle";

    /**
     * Bound once, so the action button and the download progress bar share one listener object and
     * both end in onActionButtonClick.
     */
    private View.OnClickListener mActionButtonOnClickListener = this::onActionButtonClick;
    public DynamicButton mActionButton;
    private CardView mActionCardView;
    private HashMap<String, Object> mArticleMap;
    private CardView mDownloadCardView;
    private ProgressBar mDownloadProgressBar;
    private ImageView mDownloadProgressImage;
    /**
     * Keyed by exact state values, not by single bits: only DOWNLOADING alone and DOWNLOADING with
     * bit 1 set get an icon, and any other combination keeps the current image.
     */
    private HashMap<Integer, Integer> mDownloadProgressDrawableResources = new HashMap<>();
    private HashMap<String, Object> mPurchaseOptionsMap;
    private HashMap<String, Object> mWalletItem;
    private TextView mOperationStatusTextView;
    /**
     * Maps a subtitle string resource to whether it applies to the current article. Entries stay
     * in the map across setContent calls and are overwritten on each initializeView.
     */
    private HashMap<Integer, Boolean> mSubtitleResources = new HashMap<>();
    private DynamicTextView mSubTitle;
    /**
     * Computed in initializeView and read by every updateActionButton call, so it must be set
     * before updateView runs.
     */
    private boolean mSubTitleVisible;
    private DynamicTextView mTitle;
    /**
     * Read once from the client configuration at construction; a later change to the configuration
     * does not affect a view that already exists. It switches off the status text, the event
     * subscriptions and the child enabling in setEnabled.
     */
    private boolean newDesign;

    public DynamicGamesAction(Context context) {
        super(context);
        _init(context);
    }

    public DynamicGamesAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init(context);
    }

    public DynamicGamesAction(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init(context);
    }

    public DynamicGamesAction(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        _init(context);
    }

    /**
     * Inflates the layout into this FrameLayout, looks up the child views and registers the
     * download icons. It ends by showing a disabled pending button so the view has visible content
     * before setContent arrives.
     */
    private void _init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.dynamic_action_view, this, true);
        mActionCardView = findViewById(R.id.actionCardView);
        mActionButton = findViewById(R.id.actionButton);
        // The config value defaults to "false", so the old design is used when the key is missing.
        newDesign = Utils.toBoolean(Utils.getClientConfigValue("newDesign", "false"));
        mDownloadCardView = findViewById(R.id.downloadCardView);

        mDownloadProgressBar = findViewById(R.id.downloadProgress);
        // The progress bar shares the button's click handler, so a tap on the bar during a
        // download also runs onActionButtonClick.
        mDownloadProgressBar.setOnClickListener(mActionButtonOnClickListener);
        mDownloadProgressImage = findViewById(R.id.downloadProgressImage);

        mOperationStatusTextView = findViewById(R.id.operationStatus);

        // download icons
        mDownloadProgressDrawableResources.put(ArticleState.DOWNLOADING, R.drawable.ic_download_in_progress);
        mDownloadProgressDrawableResources.put(ArticleState.DOWNLOADING | 1, R.drawable.ic_download_pause);

        mTitle = findViewById(R.id.text_view_title);
        mSubTitle = findViewById(R.id.text_view_subtitle);

        // mSubTitleVisible is still false at this point, so updateActionButton hides the subtitle.
        updateActionButton(getTranslatedStringById(R.string.action_button_pending), false);
    }

    /**
     * Objects.equals makes a map without a "type" entry compare as false instead of throwing.
     */
    static private boolean isDtoPurchaseMap(HashMap item) {
        return Objects.equals(item.get("type"), "DTO");
    }

    /**
     * Restyles the title for the unavailable message: a pixel size from a dimension resource, a
     * line spacing multiplier read as a float from an integer resource, a custom font loaded from
     * assets by the name in a string resource, and centered text.
     */
    private void applyGameUnavailableTitleStyle() {
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.game_unavailable_text_size));

        // add line spacing
        TypedValue lineSpacingMultiplierValue = new TypedValue();
        // resolveRefs is true, so a resource that refers to another value is followed to its final
        // value before getFloat reads it.
        getResources().getValue(R.integer.game_unavailable_line_spacing_multiplier, lineSpacingMultiplierValue, true);
        mTitle.setLineSpacing(0, lineSpacingMultiplierValue.getFloat());

        // apply font
        mTitle.setTypeface(Typeface.createFromAsset(NitroApplication.instance.getAssets(), NitroApplication.instance.getString(R.string.CUSTOM_FONT)));

        // set the alignment
        mTitle.setGravity(Gravity.CENTER);
    }

    /**
     * Checks rules in a fixed order and the first match returns. Signed-out users get only
     * try-free or subscribe. Signed-in users without a subscription go through the game, wallet
     * and purchase checks in the next block, and every path there returns. Subscribed users go
     * through installed, updatable, free, downloading, wallet, acquired, install and purchasable
     * rules, then the businessModel switch, and finally getPlayOrInstallText.
     */
    private String getButtonName(int articleState_or_loaderType) {
        SettingsManager settingsManager = NitroApplication.instance.getSettingsManager();

        boolean isLoggedIn = Utils.toBoolean(settingsManager.signedIn.getValue());
        boolean isFreeTrialPeriodOffered = NitroApplication.instance.getApplicationManager().isOffersFreeTrialPeriod();

        if (!isLoggedIn) {
            if (isFreeTrialPeriodOffered) {
                return getTranslatedStringById(R.string.game_actionButton_try_it_free);
            }
            return getTranslatedStringById(R.string.game_actionButton_subscribe);
        }

        boolean isSubscribed = Utils.toBoolean(settingsManager.subscribed.getValue());
        if (!isSubscribed) {
            // For a game with a DTO wallet item: installed gives play, updatable gives update, and
            // anything else gives play or install. For a game without one, installed or updatable
            // gives subscribe and other states go on to the purchase check.
            boolean isDto = ArticleHelper.isDtoWalletItem(mWalletItem);

            // games: play or update for DTO wallet items, otherwise subscribe
            if (GameTypeHelper.isGame(mArticleMap)) {
                if (isDto) {
                    if (ArticleState.hasState(articleState_or_loaderType, ArticleState.INSTALLED)) {
                        return getPlayText();
                    } else if (ArticleState.hasState(articleState_or_loaderType, ArticleState.UPDATABLE)) {
                        return getTranslatedStringById(R.string.game_actionButton_update);
                    }

                    return getPlayOrInstallText();
                } else {
                    if (ArticleState.hasState(articleState_or_loaderType, ArticleState.INSTALLED) ||
                            ArticleState.hasState(articleState_or_loaderType, ArticleState.UPDATABLE)) {
                        return getTranslatedStringById(R.string.game_actionButton_subscribe);
                    }
                }
            }

            // Is DTO Purchase?
            boolean hasDto = false;
            // A single purchase entry of type "DTO" is enough, so findFirst stops at the first
            // match. For example, purchases [{type:"X"},{type:"DTO"}] set hasDto, and the label
            // becomes play or install.
            if (!Utils.isMapEmpty(mPurchaseOptionsMap)) {
                List<HashMap<String, Object>> purchases = (List<HashMap<String, Object>>) mPurchaseOptionsMap.get("purchase");
                if (!Utils.isNullOrEmpty(purchases)) {
                    HashMap dtoP = purchases.stream().filter(p -> isDtoPurchaseMap(p)).findFirst().orElse(null);
                    if (dtoP != null) {
                        hasDto = true;
                    }
                }
            }

            if (hasDto) {
                return getPlayOrInstallText();
            }

            // Not subscribed: offer a subscription
            if (!Utils.isMapEmpty(settingsManager.cancelledSubscriptions.getValue())) {
                return getTranslatedStringById(R.string.game_actionButton_subscribe);
            }

            if (isFreeTrialPeriodOffered) {
                return getTranslatedStringById(R.string.game_actionButton_try_it_free);
            }

            return getTranslatedStringById(R.string.game_actionButton_subscribe);
        }

        // From here on the user is signed in and subscribed. Installed and updatable come before
        // every purchase rule.
        if (ArticleState.hasState(articleState_or_loaderType, ArticleState.INSTALLED)) {
            return getPlayText();
        } else if (ArticleState.hasState(articleState_or_loaderType, ArticleState.UPDATABLE)) {
            return getTranslatedStringById(R.string.game_actionButton_update);
        }

        // The free check comes before the downloading check, so a free article still reads "free"
        // while it downloads.
        if (ArticleHelper.isFreeArticle(mPurchaseOptionsMap, mArticleMap) || ArticleHelper.hasFreePurchaseOption(mPurchaseOptionsMap)) {
            return getTranslatedStringById(R.string.game_actionButton_free);
        } else if (ArticleState.hasState(articleState_or_loaderType, ArticleState.DOWNLOADING)) {
            // show install for downloading Game contentTypes
            if (newDesign && getContext() instanceof RenderableMyWalletActivity) {
                return getTranslatedStringById(R.string.game_actionButton_cancel);
            } else if (newDesign && getContext() instanceof RenderableGamesDetailsActivity) {
                return getTranslatedStringById(R.string.game_actionButton_open);
            } else {
                return getTranslatedStringById(R.string.game_actionButton_install);
            }
        } else if (ArticleHelper.isPlayableWallet(mWalletItem)) {
            return getPlayOrInstallText();
        } else if (ArticleState.hasState(articleState_or_loaderType, ArticleState.ACQUIRED)) {
            // subscribed users need to be able install
            return getTranslatedStringById(R.string.game_actionButton_install);
        } else if (ArticleState.hasState(articleState_or_loaderType, ArticleState.CANCELED)
                || ArticleState.hasState(articleState_or_loaderType, ArticleState.SUSPENDED)) {
            return getTranslatedStringById(R.string.game_actionButton_install);
        } else if (ArticleState.hasState(articleState_or_loaderType, ArticleState.INSTALLING)) {
            // special case for failed downloads
            if (ArticleState.hasState(articleState_or_loaderType, ArticleState.FAILED)) {
                return getTranslatedStringById(R.string.game_retry);
            }
            return getTranslatedStringById(R.string.game_actionButton_install);
        }

        // Subscription Purchase Options
        else if (ArticleState.hasState(articleState_or_loaderType, ArticleState.PURCHASABLE)) {
            // For each consume entry whose purchaseIdentifier has an active subscription, the
            // subscription's contingents decide the label; entries without one are skipped. No
            // contingents gives play or install. Otherwise the first contingent content type that
            // equals the article's contentType ends the search. The match uses String.equals, so
            // it holds only when the article stores contentType as that same string.
            Object consumeOptions = Utils.getValueByPath("consume", mPurchaseOptionsMap);

            if (consumeOptions != null) {
                List<Map<String, Object>> consume = (List<Map<String, Object>>) consumeOptions;

                for (Map<String, Object> c : consume) {
                    Object purchaseIdentifier = c.get("purchaseIdentifier");

                    // activeSubscriptions.getValue() must return a map; the lookup is by the
                    // consume entry's purchaseIdentifier.
                    Map<String, Object> subscription = (Map<String, Object>) settingsManager.activeSubscriptions.getValue().get(purchaseIdentifier);
                    if (subscription == null) continue;

                    List<Map<String, Object>> contingents = (List<Map<String, Object>>) subscription.get("contingents");

                    if (Utils.isNullOrEmpty(contingents)) {
                        return getPlayOrInstallText();
                    }

                    for (Map<String, Object> contingent : contingents) {
                        List<?> contentTypes = (ArrayList<?>) contingent.get("contentTypes");
                        for (Object ct : contentTypes) {
                            if (!ct.toString().equals(mArticleMap.get("contentType"))) {
                                continue;
                            }

                            // an amount of -1 means unlimited, so no credit is shown
                            if (contingent.containsKey("amount") && contingent.get("amount").equals("-1")) {
                                return getPlayOrInstallText();
                            }

                            String amount = "1"; // always shown as one credit

                            // The credit string is formatted in the settings locale with "1" as
                            // its argument, whatever the contingent's amount is.
                            return String.format(settingsManager.getLocale(),
                                    getTranslatedStringById(R.string.game_actionButton_credit), amount);
                        }
                    }
                }
            }

            // This applies only when exactly one purchase option exists: type "DTO" shows the
            // first article item's price, and any other type gives play or install. With zero or
            // several options the code falls through to the article-item check below.
            Object purchases = Utils.getValueByPath("purchase", mPurchaseOptionsMap);
            if (purchases != null) {
                List<Map<String, Object>> purchase = (List<Map<String, Object>>) purchases;
                if (purchase.size() == 1) {
                    Object purchaseType = purchase.get(0).get("type");

                    if ("DTO".equals(purchaseType)) {
                        ArrayList<HashMap<String, Object>> articles = ArticleHelper.getArticleItems(mArticleMap);
                        // Needs at least one article item; amount and currency are searched
                        // anywhere inside that item's map.
                        String amountStr = Utils.findStringRecursive("amount", articles.get(0));
                        String currency = Utils.findStringRecursive("currency", articles.get(0));
                        return Utils.formatPrice(new BigDecimal(amountStr), Currency.valueOfSafe(currency));
                    }
                    return getPlayOrInstallText();
                }
            }
        }

        // This is the fallback for PURCHASABLE or PENDING states. Several article items give play
        // or install; otherwise the first item's businessModel picks the label. An empty or
        // unlisted businessModel falls through to play or install.
        ArrayList<HashMap<String, Object>> articleItems = ArticleHelper.getArticleItems(mArticleMap);
        if (ArticleState.hasState(articleState_or_loaderType, ArticleState.PURCHASABLE) ||
                ArticleState.hasState(articleState_or_loaderType, ArticleState.PENDING)) {
            if (articleItems.size() > 1) {
                return getPlayOrInstallText();
            }

            // articleItems.get(0) needs a non-empty list.
            String businessModel = Utils.findStringRecursive("businessModel", articleItems.get(0));
            String amountStr = Utils.findStringRecursive("amount", articleItems.get(0));
            if (!TextUtils.isEmpty(businessModel)) {
                switch (businessModel) {
                    case "INAPP_PURCHASE":
                    case "DOWNLOAD_TO_OWN_FREE":
                    case "DOWNLOAD_TO_OWN_FREEMIUM":
                        return LocalizationManager.getInstance().getTranslatedStringById(R.string.game_actionButton_free);
                    // Unlike the consume path above, this credit label shows the item's own amount
                    // string.
                    case "SUBSCRIPTION_CONTINGENT":
                        if (isSubscribed) {
                            return String.format(settingsManager.getLocale(),
                                    LocalizationManager.getInstance().getTranslatedStringById(R.string.game_actionButton_credit), amountStr);
                        }

                        return LocalizationManager.getInstance().getTranslatedStringById(R.string.game_actionButton_subscribe);
                    // For example, an amount of "4.99" with its currency code is passed as new
                    // BigDecimal("4.99") to Utils.formatPrice.
                    case "DOWNLOAD_TO_OWN":
                        String currency = Utils.findStringRecursive("currency", articleItems.get(0));
                        return Utils.formatPrice(new BigDecimal(amountStr), Currency.valueOfSafe(currency));
                    case "SUBSCRIPTION_FLATRATE_WRAPPED_DOWNLOAD":
                        return getPlayOrInstallText();
                }
            }
        }
        return getPlayOrInstallText();
    }

    /**
     * From API 23 it calls the two-argument getColor with no theme; older versions use the
     * single-argument form.
     */
    private int getColor(int color) {
        if (Build.VERSION.SDK_INT >= 23)
            return getResources().getColor(color, null);
        else
            return getResources().getColor(color);
    }

    /**
     * contentTypeOf gives an int. Content type 1 shows install, and every other value is passed to
     * getPlayText, where for example 2 lands in case 1 of its switch.
     */
    private String getPlayOrInstallText() {
        if ((GameTypeHelper.contentTypeOf(mArticleMap) - 1) != 0) // Only the first game type needs installing.
            return getPlayText();

        return getTranslatedStringById(R.string.game_actionButton_install);
    }

    /**
     * The switch is on contentType minus one, so content type 1 selects case 0. In the new design,
     * type 1 shows open; types 2 and 3 show plain play only in My Wallet and otherwise their own
     * strings. For example, type 3 in the old design gives game_actionButton_play_cloud. Any other
     * value gives play.
     */
    private String getPlayText() {
        int contentType = GameTypeHelper.contentTypeOf(mArticleMap);
        boolean isMyWallet = getContext() instanceof RenderableMyWalletActivity;
        int resourceId = 0;

        switch ((contentType - 1)) {

            case 0:
                if (newDesign) {
                    resourceId = R.string.game_actionButton_open;
                } else {
                    resourceId = R.string.game_actionButton_play;
                }
                break;

            case 1:
                if (newDesign && isMyWallet) {
                    resourceId = R.string.game_actionButton_play;
                } else {
                    resourceId = R.string.game_actionButton_play_online;
                }
                break;

            case 2:
                if (newDesign && isMyWallet) {
                    resourceId = R.string.game_actionButton_play;
                } else {
                    resourceId = R.string.game_actionButton_play_cloud;
                }
                break;

            default:
                resourceId = R.string.game_actionButton_play;
                break;
        }

        return getTranslatedStringById(resourceId);
    }

    /**
     * The payload map is built on each click, so it carries whichever maps are current at that
     * moment, including a wallet item that handleWalletArticleLoaded has just stored.
     */
    private void handleClick() {
        Library.dispatchClickWithDefaultKey(getContext(), "gameActionButton",
                this, new HashMap<String, Object>() {
                    {
                        put(KEY_ARTICLE, mArticleMap);
                        put(KEY_PURCHASE_OPTIONS, mPurchaseOptionsMap);
                        put(KEY_WALLET_ARTICLE, mWalletItem);
                    }
                });
    }

    /**
     * Hides the action card, the download card and the status line. The title and subtitle are
     * left for the caller to set.
     */
    private void hideViews() {
        mActionCardView.setVisibility(View.GONE);
        mDownloadCardView.setVisibility(View.GONE);
        mOperationStatusTextView.setVisibility(GONE);
    }

    /**
     * The order matters: subtitle flags first, then the title, then the article state, and
     * updateView last, because updateActionButton reads mSubTitleVisible. The click listener is
     * attached after the first updateView.
     */
    private void initializeView() {
        // The in-app subtitle applies to valid premium articles. The online and cloud subtitle
        // entries are added only when hosted in My Wallet.
        mSubtitleResources.put(R.string.game_inAppPurchase, ArticleState.isValidArticle(mArticleMap) && ArticleHelper.isPremiumArticle(mArticleMap));

        if (getContext() instanceof RenderableMyWalletActivity) {
            mSubtitleResources.put(R.string.game_onlineGame, ArticleState.isValidArticle(mArticleMap) && GameTypeHelper.isOnlineGame(mArticleMap));
            mSubtitleResources.put(R.string.game_cloudGame, ArticleState.isValidArticle(mArticleMap) && GameTypeHelper.isCloudGame(mArticleMap));
        }

        mSubTitleVisible = false;

        // Each true entry overwrites the subtitle text, so the one visited last in the HashMap's
        // iteration order is shown.
        for (Map.Entry<Integer, Boolean> resource : mSubtitleResources.entrySet()) {
            if (resource.getValue()) {
                mSubTitleVisible = true;
                setSubtitle(getTranslatedStringById(resource.getKey()));
            }
        }

        if (!mSubTitleVisible) {
            mSubTitle.setVisibility(GONE);
        }

        // The Integer cast means prices.originalPPDPrice must be an Integer or absent. When it is
        // present, the title shows that price struck through; otherwise the title is hidden.
        Integer ppdPrice = (Integer) Utils.getValueByPath("prices.originalPPDPrice", mArticleMap);
        if (ppdPrice != null) {
            String currency = (String) Utils.getValueByPath("prices.currency", mArticleMap);
            String price = Utils.formatPrice(new BigDecimal(ppdPrice), Currency.valueOfSafe(currency));
            setTitle(price);

            mTitle.setPaintFlags(mTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            setTitle(null);
        }

        // The state is written back into the article map so later readers of "articleState" see
        // the value this view is showing.
        int state = Library.stateManager.getArticleState(mArticleMap);
        mArticleMap.put("articleState", state);
        updateView(state);

        mActionButton.setOnClickListener(mActionButtonOnClickListener);
    }

    /**
     * Taps on an invalid article are ignored. When no wallet item is known and the article is
     * flagged for reload, the wallet article is fetched by id first and the click is dispatched
     * from the callback. Otherwise the click is dispatched at once.
     */
    public void onActionButtonClick(View view) {
        if (!ArticleState.isValidArticle(mArticleMap)) {
            return;
        }

        String articleId = String.valueOf(mArticleMap.get("id"));
        // parseBooleanValue defaults to false, so an article without the flag never triggers a
        // load.
        if (mWalletItem == null && Utils.parseBooleanValue(mArticleMap.get("reloadWalletArticle"), false)) {
            APIManager.getInstance().performCall(
                    "gatewayGames",
                    "walletArticleId",
                    this::handleWalletArticleLoaded,
                    articleId);
            return;
        }

        handleClick();
    }

    /**
     * Runs only on a success status. On failure nothing changes: the tap is dropped, and the next
     * tap tries again because the item is still null and the flag is still set.
     */
    private void handleWalletArticleLoaded(Call apiCall, HashMap kVars, Object response, Object envelope, int returnCode) {
        if (HttpStatus.isSuccess(returnCode)) {
            mWalletItem = Utils.toHashMap((com.google.gson.JsonObject) response, true);
            // Clearing the flag, together with the stored item, stops later taps from fetching
            // again.
            mArticleMap.put("reloadWalletArticle", false);

            handleClick();
        }
    }

    /**
     * The status line is never used in the new design. colorRes is passed straight to
     * setTextColor, so callers pass a color already resolved through getColor.
     */
    private void setOperationStatusText(String status, int colorRes) {
        if (newDesign) return;

        mOperationStatusTextView.setVisibility(VISIBLE);
        mOperationStatusTextView.setText(status);
        mOperationStatusTextView.setTextColor(colorRes);
    }

    private void setSubtitle(String value) {
        mSubTitle.setVisibility(VISIBLE);
        mSubTitle.setText(value);
    }

    /**
     * A null or empty value hides the title rather than showing empty text.
     */
    private void setTitle(String value) {
        if (TextUtils.isEmpty(value)) {
            mTitle.setVisibility(GONE);
        } else {
            mTitle.setVisibility(VISIBLE);
            mTitle.setText(value);
        }
    }

    @Override
    public final String getTranslatedStringById(int resId) {
        // Delegates to DynamicViewContent, which resolves the id for this view.
        return DynamicViewContent.translateById(this, resId);
    }

    /**
     * Acts only when the installing article has the same id as this view's article, compared with
     * Object.equals, so both ids must be of the same type. RESULT_OK finishes, RESULT_CANCELED
     * cancels and result code 1 fails the INSTALLING operation; other codes change nothing.
     */
    public void handleInstallingArticle(ActivityResultEvent event, HashMap<String, Object> article) {
        if (mArticleMap.get("id").equals(article.get("id"))) {
            switch (event.getResultCode()) {
                case Activity.RESULT_OK:
                    Library.stateManager.finishOperation(article, ArticleState.INSTALLING);
                    break;
                case Activity.RESULT_CANCELED:
                    Library.stateManager.cancelOperation(article, ArticleState.INSTALLING);
                    break;
                case 1:
                    Library.stateManager.failOperation(article, ArticleState.INSTALLING);
                    break;
            }
        }
    }

    /**
     * Without a threadMode, EventBus delivers on the posting thread. Only request code 1 is
     * handled, and each article in the INSTALLING state is passed to handleInstallingArticle,
     * which skips those that are not this view's article.
     */
    @Subscribe
    public void onActivityResultEvent(ActivityResultEvent event) {
        if (event.getRequestCode() != 1) {
            return;
        }
        List<HashMap<String, Object>> articles = DataManager.getInstance().getArticlesByState(ArticleState.INSTALLING);
        if (mArticleMap == null || articles == null || articles.isEmpty()) {
            return;
        }
        for (HashMap<String, Object> article : articles) {
            handleInstallingArticle(event, article);
        }
    }

    /**
     * Delivered on the main thread because it changes views. Ids are compared as strings, so an
     * Integer id and a String id with the same digits match. The event's map replaces the article
     * map.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleStateUpdated(ArticleStateUpdateEvent event) {
        if (mArticleMap != null && event != null &&
                String.valueOf(mArticleMap.get("id"))
                        .equals(String.valueOf(event.getArticleMap().get("id")))) {
            mArticleMap = event.getArticleMap();
            // articleState may be an Integer or a numeric String. This check is exact equality
            // with ACQUIRED, unlike the bit tests in updateView, and it sets the flag so the next
            // tap reloads the wallet article if none is stored.
            if (Integer.parseInt(String.valueOf(event.getArticleMap().get("articleState"))) ==
                    ArticleState.ACQUIRED) {
                mArticleMap.put("reloadWalletArticle", true);
            }
            updateView(Integer.parseInt(String.valueOf(event.getArticleMap().get("articleState"))));
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!newDesign) Utils.registerSubscriber(this);
    }

    @Override
    public void onDetachedFromWindow() {
        // Mirrors onAttachedToWindow, so registration stays balanced across attach and detach.
        super.onDetachedFromWindow();
        if (!newDesign) Utils.unregisterSubscriber(this);
    }

    @Subscribe
    public void onDownloadProgressUpdated(FileDownloadingProgressEvent event) {
        if (newDesign) return;

        if (mArticleMap != null && event != null &&
                (Long.valueOf((String) mArticleMap.get("id")).equals(Long.valueOf(event.getArticleId())))) {
            mDownloadProgressBar.setProgress(event.getProgress());
            // The stored progress lets updateView restore the bar when the view is built again for
            // the same article.
            DataManager.getInstance().storeArticleDownloadProgress(mArticleMap, event.getProgress());
        }
    }

    @Override
    public void setContent(Object content) {
        // Accepts either the wrapper map with KEY_ARTICLE or the article map itself. In the second
        // form, the previous purchase options stay in place; an article of the wallet (a My games
        // row) is its own wallet item, else the previous wallet item stays.
        if (content instanceof HashMap) {
            HashMap article = (HashMap) content;

            if (article.containsKey(KEY_ARTICLE)) {
                mArticleMap = (HashMap<String, Object>) article.get(KEY_ARTICLE);
                mPurchaseOptionsMap = (HashMap<String, Object>) article.get(KEY_PURCHASE_OPTIONS);
                mWalletItem = (HashMap<String, Object>) article.get(KEY_WALLET_ARTICLE);
            } else {
                mArticleMap = (HashMap) content;
                if (ArticleHelper.isInWallet(mArticleMap)) mWalletItem = mArticleMap;
            }

        } else {
            // Null content is logged with empty text. The method returns before initializeView, so
            // the previous maps and views stay as they are.
            CodecHelper.logDebug(getClass() + " content " + (content == null ? "" : content.toString()));
            return;
        }

        initializeView();
    }

    /**
     * super always runs, but the button and the progress bar are switched only in the old design.
     * updateActionButton sets the button's enabled state itself in both designs.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (newDesign) return;

        mActionButton.setEnabled(enabled);
        mDownloadProgressBar.setEnabled(enabled);
    }

    /**
     * Branches are tried in order and the first match wins. For example, a state that hasState
     * reports as both PURCHASABLE and DOWNLOADING shows the purchase button, not the progress
     * card.
     */
    public void updateView(int articleState) {
        // In the new design the button gets the primary background and text color before any
        // branch runs.
        if (newDesign && !mActionButton.getBackground().equals(getContext().getDrawable(R.drawable.button_primary_background_selector))) {
            mActionButton.setBackground(getContext().getDrawable(R.drawable.button_primary_background_selector));
            mActionButton.setTextColor(getColor(R.color.action_button_text_color));
        }

        Log.d("updateView", "state: " + articleState);

        // hide the all the views by default
        setVisibility(GONE);

        // early return if an article is not available
        if (articleState == 0 || !ArticleState.isValidArticle(mArticleMap)) {
            showArticleIsUnavailable();
            return;
        }
        // paused subscription
        else if (Utils.toBoolean(Utils.getClientConfigValue(
                "showPausedSubscriptionDialog",
                "false")) && ArticleState.isSubscriptionPaused()) {
            updateActionButton(getButtonName(articleState), true);
            return;
        }

        // show the purchase button
        else if (ArticleState.hasState(articleState, ArticleState.PURCHASABLE)) {
            updateActionButton(getButtonName(articleState), true);
            return;
        }

        // show the pending state
        else if (ArticleState.hasState(articleState, ArticleState.PENDING)) {
            // however if there was an error show the proper retry button
            if (ArticleState.hasState(articleState, ArticleState.FAILED)) {
                updateActionButton(getButtonName(articleState), true);
                return;
            }

            updateActionButton(getButtonName(articleState));
            setOperationStatusText(getTranslatedStringById(R.string.action_button_pending), getColor(R.color.colorPrimaryText));
            return;
        }

        // a failed purchase: the retry button (a tap asks for the payment options again)
        else if (ArticleState.hasState(articleState, ArticleState.PURCHASING | ArticleState.FAILED)) {
            updateActionButton(getTranslatedStringById(R.string.game_retry), true);
            return;
        }

        // show the action button
        else if (ArticleState.hasState(articleState, ArticleState.ACQUIRED)) {
            updateActionButton(getButtonName(articleState), true);
            return;
        }

        // show the downloading view
        else if (ArticleState.hasState(articleState, ArticleState.DOWNLOADING)) {
            // set the progress drawable for the current state
            if (mDownloadProgressDrawableResources.containsKey(articleState)) {
                mDownloadProgressImage.setImageDrawable(
                        ContextCompat.getDrawable(getContext(),
                                mDownloadProgressDrawableResources.get(articleState)));
            }

            // A queued download shows the pending button and status text instead of progress.
            if (ArticleState.hasState(articleState, ArticleState.QUEUED)) {
                updateActionButton(getButtonName(articleState));
                setOperationStatusText(getTranslatedStringById(R.string.action_button_pending), getColor(R.color.colorPrimaryText));
                return;
            }

            // With bit 1 set, the progress card is shown with the paused text. A stored progress
            // below zero leaves the bar where it was.
            if (ArticleState.hasState(articleState, 1)) {
                showOnlyView(mDownloadCardView);
                // set progress
                int progress = DataManager.getInstance().getArticleDownloadProgress(mArticleMap);
                if (progress > -1) {
                    mDownloadProgressBar.setProgress(progress);
                }
                setOperationStatusText(getTranslatedStringById(R.string.game_download_paused), getColor(R.color.colorPrimaryText));
                return;
            }

            // file download failure
            if (ArticleState.hasState(articleState, ArticleState.FAILED)) {
                updateActionButton(getButtonName(articleState), true);

                // reset the progress
                mDownloadProgressBar.setProgress(0);

                setOperationStatusText(getTranslatedStringById(R.string.game_download_failed),
                        getColor(R.color.operation_failed));
                return;
            }

            // New design: the action card shows the label. My Wallet gets an outlined, enabled
            // button; the details activity gets a disabled one; other hosts keep the enabled state
            // they had.
            if (newDesign) {
                showOnlyView(mActionCardView);
                mActionButton.setText(getButtonName(articleState));

                if (getContext() instanceof RenderableMyWalletActivity) {
                    mActionButton.setBackgroundResource(R.drawable.button_outlined_background_selector);
                    mActionButton.setTextColor(getColor(R.color.buttonSecondaryTextColor));
                    mActionButton.setEnabled(true);
                    setEnabled(true);
                } else if (getContext() instanceof RenderableGamesDetailsActivity) {
                    mActionButton.setEnabled(false);
                    setEnabled(false);
                }
            } else {
                // Old design: the label and enabled state are set first, then showOnlyView swaps
                // the visible child to the download card, so only the progress card, title and
                // subtitle remain visible.
                updateActionButton(getButtonName(articleState), true);

                // ProgressBar
                showOnlyView(mDownloadCardView);
                // set progress
                int progress = DataManager.getInstance().getArticleDownloadProgress(mArticleMap);
                if (progress > -1) {
                    mDownloadProgressBar.setProgress(progress);
                }

                setOperationStatusText(getTranslatedStringById(R.string.game_downloading), getColor(R.color.colorPrimaryText));
            }

            return;
        }

        // show the install button
        else if (ArticleState.hasState(articleState, ArticleState.CANCELED) ||
                ArticleState.hasState(articleState, ArticleState.SUSPENDED)) {
            updateActionButton(getButtonName(articleState), true);
            return;
        } else if (ArticleState.hasState(articleState, ArticleState.INSTALLING)) {

            // show the reinstall button on failure
            if (ArticleState.hasState(articleState, ArticleState.FAILED)) {
                updateActionButton(getButtonName(articleState), true);

                setOperationStatusText(getTranslatedStringById(R.string.game_install_failed), getColor(R.color.operation_failed));
                return;
            }

            updateActionButton(getButtonName(articleState));
            return;
        }

        // show the play button
        else if (ArticleState.hasState(articleState, ArticleState.INSTALLED)) {
            updateActionButton(getButtonName(articleState), true);
            return;
        }

        // show the update button
        else if (ArticleState.hasState(articleState, ArticleState.UPDATABLE)) {
            updateActionButton(getButtonName(articleState), true);
            return;
        }

        // uninstalling
        else if (ArticleState.hasState(articleState, ArticleState.UNINSTALLING)) {
            updateActionButton(getButtonName(articleState));
        }
    }

    /**
     * Hides the action and download views and the subtitle, restyles the title and shows one of
     * two messages: game_notAvailable when isAvailableForDevice holds, game_notAvailableForDevice
     * otherwise.
     */
    private void showArticleIsUnavailable() {
        setVisibility(VISIBLE);
        hideViews();
        mSubTitle.setVisibility(GONE);
        applyGameUnavailableTitleStyle();
        int stringId = ArticleState.isAvailableForDevice(mArticleMap) ?
                R.string.game_notAvailable : R.string.game_notAvailableForDevice;
        setTitle(getTranslatedStringById(stringId));
    }

    /**
     * Walks the children of the first child, which must be a LinearLayout, shows the given view
     * and hides the others except the title and subtitle, which keep their visibility. A null
     * argument or a missing child returns before the outer view is made visible.
     */
    private void showOnlyView(View visibleView) {
        if (visibleView == null) {
            return;
        }
        LinearLayout view = (LinearLayout) getChildAt(0);
        if (view == null) {
            return;
        }
        for (int i = 0; i < view.getChildCount(); i++) {
            if (visibleView.equals(view.getChildAt(i))) {
                visibleView.setVisibility(VISIBLE);
                continue;
            }
            if (view.getChildAt(i).equals(mTitle)) continue;
            if (view.getChildAt(i).equals(mSubTitle)) continue;
            view.getChildAt(i).setVisibility(GONE);
        }
        setVisibility(VISIBLE);
    }

    /**
     * The button is enabled only when hosted in My Wallet and disabled in every other activity.
     */
    private void updateActionButton(String title) {
        if (getContext() instanceof RenderableMyWalletActivity) {
            updateActionButton(title, true);
        } else {
            updateActionButton(title, false);
        }
    }

    /**
     * Shows the action card, sets the label and enabled state, and restores the subtitle from
     * mSubTitleVisible, since showOnlyView leaves the subtitle alone.
     */
    private void updateActionButton(String title, boolean enabled) {
        showOnlyView(mActionCardView);
        mActionButton.setEnabled(enabled);
        setEnabled(enabled);
        mActionButton.setText(title);
        mSubTitle.setVisibility(Utils.toVisibility(mSubTitleVisible));
    }

    /**
     * The int padding setters take an already scaled value and pass it to the Dp variants of
     * ViewAttributeApplier; the String overloads further down pass the raw attribute text.
     */
    @Override
    public final void setPaddingLeft(int scaledValue) {
        ViewAttributeApplier.setPaddingLeftDp(this, scaledValue);
    }

    @Override
    public final void setPaddingTop(int scaledValue) {
        ViewAttributeApplier.setPaddingTopDp(this, scaledValue);
    }

    @Override
    public final void setPaddingBottom(int scaledValue) {
        ViewAttributeApplier.setPaddingBottomDp(this, scaledValue);
    }

    @Override
    public final void setPadding(int scaledValue) {
        // Sets all four sides at once through setPaddingAll, unlike the per-side int setters
        // above.
        ViewAttributeApplier.setPaddingAll(this, scaledValue);
    }

    @Override
    public final void setPaddingRight(int scaledValue) {
        ViewAttributeApplier.setPaddingRightDp(this, scaledValue);
    }

    @Override
    public final void setScrollFlags(String scrollFlags) {
        ViewAttributeApplier.setAppBarScrollFlags(this, scrollFlags);
    }

    @Override
    public final void setCollapseMode(String mode) {
        ViewAttributeApplier.setCollapseMode(this, mode);
    }

    @Override
    public final void setElevation(String elevation) {
        ViewAttributeApplier.setElevation(this, elevation);
    }

    @Override
    public final void setAnimateLayoutChanges(String animateLayoutChanges) {
        ViewAttributeApplier.setLayoutAnimate(this, animateLayoutChanges);
    }

    @Override
    public final void setBackgroundResourceName(String drawableName) {
        ViewAttributeApplier.setBackgroundDrawable(this, drawableName);
    }

    @Override
    public final void setCoordinatorBehavior(String behavior) {
        ViewAttributeApplier.setBehavior(this, behavior);
    }

    @Override
    public final void setDimenHeight(String dimenName) {
        ViewAttributeApplier.setHeightDimen(this, dimenName);
    }

    @Override
    public final void setDimenWidth(String dimenName) {
        ViewAttributeApplier.setWidthDimen(this, dimenName);
    }

    @Override
    public final void setDimenPaddingStart(String dimenName) {
        ViewAttributeApplier.setPaddingStartDimen(this, dimenName);
    }

    @Override
    public final void setDimenPaddingEnd(String dimenName) {
        ViewAttributeApplier.setPaddingEndDimen(this, dimenName);
    }

    /**
     * This String overload sits beside View's own setBackgroundColor(int) and hands the color text
     * to ViewAttributeApplier to resolve.
     */
    @Override
    public final void setBackgroundColor(String color) {
        ViewAttributeApplier.setBackgroundColor2(this, color);
    }

    @Override
    public final void setGradientBackground(String color) {
        ViewAttributeApplier.setGradientBackground(this, color);
    }

    @Override
    public final void setMarginTop(String value) {
        ViewAttributeApplier.setMarginTop(this, value);
    }

    /**
     * Left and right margins are passed as start and end margins, so they follow the layout
     * direction.
     */
    @Override
    public final void setMarginLeft(String value) {
        ViewAttributeApplier.setMarginStart2(this, value);
    }

    @Override
    public final void setMarginRight(String value) {
        ViewAttributeApplier.setMarginEnd2(this, value);
    }

    @Override
    public final void setMarginBottom(String value) {
        ViewAttributeApplier.setMarginBottom(this, value);
    }

    @Override
    public final void setPadding(String value) {
        ViewAttributeApplier.setPadding(this, value);
    }

    @Override
    public final void setPaddingBottom(String value) {
        ViewAttributeApplier.setPaddingBottom(this, value);
    }

    @Override
    public final void setPaddingLeft(String value) {
        ViewAttributeApplier.setPaddingLeft(this, value);
    }

    @Override
    public final void setPaddingRight(String value) {
        ViewAttributeApplier.setPaddingRight(this, value);
    }

    @Override
    public final void setPaddingTop(String value) {
        ViewAttributeApplier.setPaddingTop(this, value);
    }

    /**
     * Width and height arrive as attribute strings and are applied by ViewAttributeApplier; the
     * dimen setters above take resource names instead.
     */
    @Override
    public final void setWidth(String width) {
        ViewAttributeApplier.setWidth(this, width);
    }

    @Override
    public final void setHeight(String height) {
        ViewAttributeApplier.setHeight(this, height);
    }

}
