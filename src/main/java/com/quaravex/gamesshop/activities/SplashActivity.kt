package com.quaravex.gamesshop.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.lifecycleScope
import com.quaravex.nitro.ArticleState
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.quaravex.gamesshop.managers.GamesSettingsManager
import com.quaravex.gamesshop.managers.GamesUserManager
import com.quaravex.nitro.Library
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.analytics.publish
import com.quaravex.nitro.api.APIManager
import com.quaravex.nitro.api.HttpStatus
import com.quaravex.nitro.api.Result
import com.quaravex.nitro.managers.ApplicationManager
import com.quaravex.nitro.managers.DataManager
import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.managers.RootCheckCoroutine
import com.quaravex.nitro.managers.UserManager
import com.quaravex.nitro.model.UserAction
import com.quaravex.nitro.templates.RenderableActivity
import com.quaravex.nitro.tools.OperationCallback
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.tools.fetchTranslationFromTokenSuspended
import com.quaravex.nitro.tools.performCallSuspended
import app.codec.CodecHelper.buildMessage
import app.codec.CodecHelper.logDebug
import app.codec.CodecHelper.logDebugFormatted
import app.codec.CodecHelper.logError
import de.o2.android.app.games.R
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

private const val ANALYTICS_CATEGORY_APP_INFO = "App Info"
private const val ANALYTICS_EVENT_ACTION_ROOT_CHECK_TIMEOUT = "Root Check Timeout"
/**
 * 60 * 1000 = 60000 milliseconds.
 */
private const val ROOT_CHECK_TIMEOUT_DELAY = 60 * 1000L // 60s
private const val APP_STORE = "appStore"
private const val LINK = "link"

class SplashActivity : RenderableActivity() {
    private var shouldLogin = false

    /**
     * Check if the device is rooted in background if needed
     *
     */
    private fun checkForRootIfNeeded() {
        if (NitroApplication.getInstance().flavorDelegate.isRootCheckEnabled) {
            val coroutineScope = this.lifecycleScope
            // Captured as the activity because inside the coroutine block `this` is the
            // CoroutineScope, and the rooted dialog needs an activity context.
            val context = this
            coroutineScope.launch(Dispatchers.IO) {
                try {
                    // Any failure, the timeout included, is handled like a non-rooted device. It
                    // is reported and configuration continues on the main thread.
                    withTimeout(ROOT_CHECK_TIMEOUT_DELAY) {
                        val rooted = RootCheckCoroutine(ROOT_CHECK_TIMEOUT_DELAY, application)
                        if (!rooted) {
                            withContext(Dispatchers.Main) {
                                prepareAppConfig()
                            }
                        } else {
                            withContext(Dispatchers.Main) {
                                NitroApplication.getInstance().flavorDelegate.showDeviceRootedDialog(context)
                            }
                        }
                    }
                } catch (e: Throwable) {
                    logError("Root check failed <Timeout>.")
                    buildMessage(2, null, ANALYTICS_CATEGORY_APP_INFO, ANALYTICS_EVENT_ACTION_ROOT_CHECK_TIMEOUT, null).publish()
                    withContext(Dispatchers.Main) {
                        prepareAppConfig()
                    }
                }

            }
        } else {
            prepareAppConfig()
        }
    }

    /**
     * Restores the in-app subscription when the in-app billing flow is enabled and no subscriptions are known
     *
     */
    private fun checkForInAppBillingFlow() {
        val applicationManager = NitroApplication.getInstance().applicationManager
        val subSubscriptions = NitroApplication.getInstance().settingsManager.subscriptions.value()
        // Restore only runs when the billing flow is on and the known subscriptions are null or
        // empty.
        if (applicationManager.inAppBillingFlowEnabled() && (subSubscriptions == null || subSubscriptions.size <= 0)) {
            // need to run restore subscription
            if (NitroApplication.getInstance().flavorDelegate.isInAppSubscriptionRestoreEnabled) {
                applicationManager.restoreInAppSubscription()
            }
        }
    }

    /**
     * Checks for application updates.
     *
     */
    suspend fun checkForUpdates() {
        val params = arrayOf<Any>("com.example.games", 167, Build.VERSION.SDK_INT)
        val callResponse: Result<Any?> = performCallSuspended(APIManager.getInstance(), "police", "checkAppVersion", params)
        handleCheckForUpdateResult(callResponse)
    }

    /**
     * Attempts to automatically log in user if the connection type allows it. Otherwise, it forwards user to next screen.
     *
     */
    private fun enterApp() {
        // Auto-login needs a valid connection, auto-login enabled, no signed-in user and the
        // in-app billing flow disabled. Every other combination goes straight to the next screen.
        if (Utils.isValidConnectionType() && GamesSettingsManager.instance!!.autoLoginEnabled() && !GamesSettingsManager.instance!!.signedIn.value()) {
            if (!NitroApplication.getInstance().applicationManager.inAppBillingFlowEnabled()) {
                tryAutoLogin()
            } else {
                showNextScreen()
            }
        } else {
            showNextScreen()
        }
    }

    /**
     * Exits the app if the forceUpdate key is true in the application settings.
     * Otherwise, proceeds into the app.
     *
     */
    private fun exitIfAppUpdateIsForcedOrContinue() {
        val forceUpdate = Utils.toBoolean(appInformation["forceUpdate"])
        // A forced update that was declined or could not be downloaded ends the activity without
        // entering the app.
        if (forceUpdate) {
            finish()
        } else {
            enterApp()
        }
    }

    /**
     * make structure call getting configuration from server and parse response
     *
     */
    suspend fun getAppConfig(): Result<Any?> {
        val params = arrayOf<Any>(getString(R.string.structure_config), false, APIManager.getCustomParamsForService("structure", hashMapOf("omitCache" to "true")))
        return  performCallSuspended(APIManager.getInstance(), "structure", "structure", params)
    }

    /**
     * Requests the client token through the flavor delegate
     *
     */
    suspend fun getClientToken(): Boolean {
        // The delegate must call exactly one callback exactly once. A second resume throws
        // IllegalStateException, and no call leaves this coroutine suspended.
        return suspendCoroutine {cont ->
            NitroApplication.getInstance().flavorDelegate.getClientToken(object : OperationCallback {
                override fun onSucceeded() {
                    cont.resume(true)
                }

                override fun onFailed() {
                    cont.resume(false)
                }

            })
        }
    }

    /**
     * Requests the device ID from the user manager
     *
     */
    suspend fun getDeviceID(): Boolean {
        // The no-argument failure opens the network error screen itself before reporting false.
        // The failure that carries data only reports false.
        return suspendCoroutine{cont ->
            GamesUserManager.getGamesInstance().getDeviceId(object : OperationCallback {
                override fun onFailed(data: HashMap<String, Any>) {
                    cont.resume(false)
                }

                override fun onSucceeded() {
                   cont.resume(true)
                }

                override fun onFailed() {
                    this@SplashActivity.showNetworkErrorScreen(null, null)
                    cont.resume(false)
                }
            })
        }
    }

    /**
     * make the call to the subscription types service
     */
    suspend fun getSubscriptionTypes() {

        // Stays empty when there is no request config or it has no "query" object.
        var inclContTypes = ArrayList<String>()

        var requestConfig = APIManager.getRequestConfig("lcm", "purchasableSubscriptionType")
        if(requestConfig!=null){
            requestConfig.getAsJsonObject("query")?.let{query ->
                inclContTypes = Utils.toStringList(query.getAsJsonArray("inclContTypes"))
            }
        }

        val params = arrayOf<Any>(inclContTypes,NitroApplication.getInstance().settingsManager.locale!!.language)
        var callback: Result<Any?> =performCallSuspended(APIManager.getInstance(),"lcm","purchasableSubscriptionType",params)
        handleSubscriptionType(callback)
    }

    /**
     *  Process the app config result
     */
    private fun handleAppConfigResult(result:Result<Any?>){
        if (result is Result.Success){
            onSuccessOnAppConfigResult(result.data)
        }else if (result is Result.Failure){
            showNetworkErrorScreen(result.httpStatusCode, result.error)
        }
    }

    /**
     *  Process the checkForUpdate result
     */
    private suspend fun handleCheckForUpdateResult(result:Result<Any?>){
        if(result is Result.Success){
            onSuccessUpdateResult(result.data)
        }else if (result is Result.Failure){
            onFailureUpdateResult(result.httpStatusCode, result.error)
        }
    }

    /**
     * Handle the result of the device and app config call and work with them
     *
     * @param deviceId whether the device ID was obtained
     * @param appConfig the result of the app config call
     */
    suspend fun handleDeviceIdAndAppConfigResult(deviceId:Deferred<Boolean>,appConfig: Deferred<Result<Any?>>){
        // Both are awaited even when the device ID fails; in that case the config result is
        // dropped.
        val deviceIdResult = deviceId.await()
        val appConfigResult = appConfig.await()
        when(deviceIdResult){
            false ->if (!isFinishing) showNetworkErrorScreen(null, null)
            true ->handleAppConfigResult(appConfigResult)
        }

    }

    /**
     * Handles the case when there was an error in the download of the new app version.
     *
     */
    private fun handleDownloadError() {
        AlertDialog.Builder(this)
            .setTitle(LocalizationManager.getInstance().getTranslatedStringById(R.string.downloadAppUpdate_errorDialog_title))
            .setMessage(LocalizationManager.getInstance().getTranslatedStringById(R.string.downloadAppUpdate_errorDialog_message_other))
            .setPositiveButton(LocalizationManager.getInstance().getTranslatedStringById(R.string.dialog_ok)) { _, _ -> exitIfAppUpdateIsForcedOrContinue() }
            .create().show()
    }

    /**
     * Stores the subscription types returned by the backend
     *
     * @param subscriptionTypesCallback
     */
    private fun handleSubscriptionType(subscriptionTypesCallback: Result<Any?>){
        if(subscriptionTypesCallback is Result.Success){
            // Success data must be a JsonArray or the cast throws. Null entries are skipped and
            // entries are keyed by their "id". A missing id becomes the key "null", and a repeated
            // id keeps the last entry.
            var response = subscriptionTypesCallback.data as JsonArray;
            var subscriptionTypes = HashMap<String,HashMap<String,Any?>>()
            for(subType in response){
                if(subType != null){
                    var data = Utils.toHashMap(subType.asJsonObject,true) as HashMap<String, Any?>
                    subscriptionTypes[data["id"].toString()] = data
                }

            }
            // Stored before checkForInAppBillingFlow so the restore decision runs with the new
            // types in place.
            NitroApplication.getInstance().settingsManager.subscriptionTypes.setValue(subscriptionTypes)
            checkForInAppBillingFlow()
        }else if(subscriptionTypesCallback is Result.Failure){
            val httpStatusCode = subscriptionTypesCallback.httpStatusCode
            // A null error is replaced so the error screen always receives an object.
            val throwable  = when(subscriptionTypesCallback.error){
                null-> Throwable("Unknown Error")
                else -> subscriptionTypesCallback.error!!
            }
            showNetworkErrorScreen(httpStatusCode,throwable)
        }

    }

    /**
     * Launches the new application update from the respected url if it has such or send us to AppStore.
     * Closes the app once the update was launched.
     */
    private fun launchAppUpdate() {
        // A missing urlType is handled as a download error, whose OK button still honours
        // forceUpdate.
        if (appInformation["urlType"] == null) {
            buildMessage(2, null, "App Update", "App Update Error", "URL Type Not Supported").publish(1)
            handleDownloadError() // Going into the app.
            return
        }
        if (appInformation["urlType"] == LINK) {
            val success = ApplicationManager.openUrl(this, appInformation["url"].toString(), null)
            buildMessage(2, null, "App Update", if (success) "App Update Success" else "App Update Error", if (success) "Link Success" else "Link Failed").publish(1)
            // The activity finishes whether or not opening the link succeeded.
            finish() // Closing app.
            return
        }
        if (appInformation["urlType"] == APP_STORE) {
            val success = ApplicationManager.launchApplicationUpdate(this)
            buildMessage(2, null, "App Update", if (success) "App Update Success" else "App Update Error", if (success) "App Store Succeeded" else "App Store Failed").publish(1)
            finish() // Closing app.
            return
        }
        buildMessage(2, null, "App Update", "App Update Error", "URL Type Not Supported").publish(1)
        handleDownloadError() // Going into the app.
    }

    /**
     * Handles a failed app version check.
     *
     * @param error the object causing the error
     */
    private fun onFailureUpdateResult(authFailureCode: Int, error: Any?) {
        // A not-found status, or a result that isFailedOrEmpty does not flag, is not treated as an
        // error, and the app is entered.
        if (!HttpStatus.isResourceNotFound(authFailureCode) && HttpStatus.isFailedOrEmpty(authFailureCode, error)) {
            showNetworkErrorScreen(authFailureCode, if (error == null) Throwable("Unknown Error") else error)
        } else {
            enterApp()
        }
    }

    /**
     * handles the result of the App config call and update client configuration
     *
     * @param appResponse
     */
    private fun onSuccessOnAppConfigResult(appResponse: Any?){
        val clientConfig = appResponse as JsonObject
        // The client config must hold a JSON object at "data.customProperties".
        val root = Utils.getJsonElementByPath(clientConfig, String.format("%s.%s", "data", "customProperties")) as JsonObject
        logDebug("App config: $root")
        val config = Utils.toHashMap(root, true) as HashMap<String, HashMap<String, Any?>>
        GamesSettingsManager.instance!!.setPopupsConfigurationsProperty(clientConfig)
        // Stored before the steps below that look up client config values (opt-in default, user
        // action count).
        GamesSettingsManager.instance!!.clientConfigurations.setValue(config)
        NitroApplication.getInstance().settingsManager.setDefaultPushNotificationOption()
        NitroApplication.getInstance().analyticsManager.initialize()
        if(config.containsKey("structureRoot")) GamesSettingsManager.instance!!.updateStructureRoot(config["structureRoot"] as HashMap<String, Any?>)
        if(GamesSettingsManager.instance!!.signedIn.value() == true) GamesUserManager.getGamesInstance().fetchUserData()
        // The lookup table result is not used here.
        NitroApplication.getInstance().userManager.fetchImagesLookupTable(getString(R.string.structure_images),object: Library.ActionCallback{
            override fun onActionFinished(booleanValue: Boolean) {

            }
        })

        setOptInDefaultValue()
        updateUserActionCount()
    }

    /**
     * Called on success splash response
     *
     */
    private suspend fun onSuccessUpdateResult(checkResult: Any?) {
        logDebug("checkAppVersion: $checkResult")
        appInformation = Utils.toHashMap((checkResult as JsonObject).asJsonObject,true)

        // Without a versionCode no update is offered and the app is entered directly.
        if (!appInformation.containsKey("versionCode")) {
            enterApp()
        } else {
            buildMessage(2, null, "App Update", "New App Info", appInformation["versionCode"] as String?).publish(1)
            val response = processAppUpdate()
            // Closed here so the dialog does not stay on screen while the update launches or the
            // app continues.
            response.first.dismiss()
            if (response.second) {
                launchAppUpdate()
            } else {
                exitIfAppUpdateIsForcedOrContinue()
            }
        }

    }

    /**
     * Start all the calls needed to initialize the app data and structure
     * get device id, app data and subscription type and then check for app version update
     *
     */
    fun prepareAppConfig(){
        resetPendingArticlesStates()
        // The steps run in this order: translations, then a client token, then device ID and app
        // config together, then subscription types, then the version check. The version check
        // comes last because it can finish the activity or enter the app.
        lifecycleScope.launchWhenCreated {
            LocalizationManager.getInstance().fetchTranslationFromTokenSuspended()
            // A client token is requested only when no access token is stored.
            if(NitroApplication.getInstance().settingsManager.accessToken.value() ==null){
                if(!getClientToken()) return@launchWhenCreated showNetworkErrorScreen(null,null)
            }
            // Device ID and app config are requested concurrently, and neither result is acted on
            // until both have arrived.
            val useDeviceId = async { getDeviceID() }
            val appConfig = async { getAppConfig() }
            handleDeviceIdAndAppConfigResult(useDeviceId, appConfig)
            // Once the error screen has shown (and finished the splash), no further step is taken.
            if (isFinishing) return@launchWhenCreated
            getSubscriptionTypes()
            if (isFinishing) return@launchWhenCreated
            checkForUpdates()
        }

    }

    /**
     * Handles app update user prompt.
     * Dismissing or cancelling the dialog cancels the coroutine.
     *
     * @return The dialog and the user choice to update the app or not.
     */
    private suspend fun processAppUpdate(): Pair<DialogInterface, Boolean> {
        // Pressing a button resumes the continuation before the dialog dismisses itself, so the
        // following cancel() from the dismiss listener has no effect. Dismissing or cancelling
        // without a button cancels the calling coroutine, and nothing after the update check runs.
        return suspendCancellableCoroutine { continuation ->
            val isForceUpdate= Utils.toBoolean(appInformation["forceUpdate"])
            AlertDialog.Builder(ContextThemeWrapper(this, R.style.AppTheme_AlertDialog_Custom))
                .setTitle(if (isForceUpdate) LocalizationManager.getInstance().getTranslatedStringById(R.string.forceUpdateDialog_title) else LocalizationManager.getInstance().getTranslatedStringById(R.string.updateDialog_title))
                .setMessage(if (isForceUpdate) LocalizationManager.getInstance().getTranslatedStringById(R.string.forceUpdateDialog_message) else LocalizationManager.getInstance().getTranslatedStringById(R.string.updateDialog_message))
                .setPositiveButton(LocalizationManager.getInstance().getTranslatedStringById(R.string.dialog_ok)) { dialog, which -> continuation.resume(Pair(dialog, true))  }
                .setNegativeButton(LocalizationManager.getInstance().getTranslatedStringById(R.string.dialog_cancel)) { dialog, which -> continuation.resume(Pair(dialog, false)) }
                .setCancelable(!isForceUpdate)
                .setOnDismissListener { continuation.cancel() }
                .setOnCancelListener { continuation.cancel() }
                .create().show()
        }
    }

    /**
     * When starting app, it resets the state of any articles in the pending purchase list
     *
     */
    private fun resetPendingArticlesStates() {
        val pendingPurchasesList =
            DataManager.getInstance().pendingPurchaseArticles
        if (pendingPurchasesList == null || pendingPurchasesList.isEmpty()) {
            return
        }
        for (article in pendingPurchasesList) {
            // Every pending article is reset to NONE and the whole list is stored in one call. A
            // null or empty list changes nothing.
            article["articleState"] = ArticleState.NOT_AVAILABLE
        }
        DataManager.getInstance().storeArticles(pendingPurchasesList)
    }



    /**
     * set appSessionTime in settingManager in order to check if first time launching app
     *
     */
    private fun
            setAppSessionCurrentTime(){
        // With no stored time, only the time is recorded and isFirstAppLaunch is left as it is. On
        // any later run it is set to false.
        if(GamesSettingsManager.instance!!.appSessionCurrentTime.value()==null){
            GamesSettingsManager.instance!!.appSessionCurrentTime.setValue(Utils.getCurrentTimeMillis())
        }else{
            GamesSettingsManager.instance!!.isFirstAppLaunch.setValue(false)
            GamesSettingsManager.instance!!.appSessionCurrentTime.setValue(Utils.getCurrentTimeMillis())
        }
    }

    /**
     * Sets the default GDPR opt in value from the backend configuration if not set by the user earlier.
     *
     */
    private fun setOptInDefaultValue() {
        val settingsManager =
            NitroApplication.getInstance().settingsManager as GamesSettingsManager
        val gdprOptInDefaultValue =
            settingsManager.getValueFromClientConfig("gdprOptInDefaultValue")
        // A value the user already set is never overwritten.
        if (settingsManager.gdprOptIn.value() == null && gdprOptInDefaultValue != null) {
            // parseBoolean gives true only for "true", ignoring case; any other string gives
            // false.
            settingsManager.setGdprOptInValue(java.lang.Boolean.parseBoolean(gdprOptInDefaultValue))
        }
    }

    /**
     * redirect user to network error screen
     *
     * @param httpStatusCode
     * @param throwable the object causing the error
     */
    fun showNetworkErrorScreen(httpStatusCode:Int?,throwable: Any?){
        startActivity(NetworkErrorActivity.getNetworkErrorActivityIntent(this,httpStatusCode,throwable))
        // Finishing keeps the splash screen off the back stack.
        finish()
    }

    /**
     * The tryAutoLogin() function tries to login automatically, using the **authMode** set by the client.
     *
     */
    private fun tryAutoLogin() {
        val authMode =
            NitroApplication.getInstance().settingsManager.getValueFromClientConfig(
                "authMode",
                "AUTO"
            )
        val gamesUserManager: UserManager = GamesUserManager.getGamesInstance()
        gamesUserManager.autoLogin(this,object : UserManager.LoginCallback {
            override fun onLoginFailed(error: String?) {
                logDebugFormatted("Failed to login: %s", error)
                showNextScreen()
            }

            override fun onLoginSucceeded(userToken: String, refreshToken: String) {
                super.onLoginSucceeded(userToken, refreshToken)
                showNextScreen()
            }

        }, authMode,NitroApplication.getInstance().settingsManager.shouldLoginOnAutoLoginFailure())
    }

    /**
     * Sets the user action count from the client configuration on first launch, otherwise resets it.
     *
     */
    private fun updateUserActionCount() {

        val appLaunch = Utils.toBoolean(GamesSettingsManager.instance!!.isFirstAppLaunch.value())

        // With the default "2", a first launch stores UserAction(3, false) and later launches
        // store UserAction(0, false). A non-numeric config value makes toInt() throw
        // NumberFormatException.
        val maxUserAction : Int = Utils.getClientConfigValue("maxUserActionsCount", "2").toString().toInt()
        if (appLaunch){
            NitroApplication.getInstance().settingsManager.userAction.setValue(UserAction(maxUserAction.plus(1), false))
        }else{
            NitroApplication.getInstance().settingsManager.userAction.setValue(UserAction(0, false))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Without the extra, showNextScreen goes to MainActivity without a login attempt.
        shouldLogin = intent.getBooleanExtra("shouldLogin", false)
        val playStoreInstallers = listOf("com.android.vending", "com.google.android.feedback")
        val installerPackageName = packageManager.getInstallerPackageName(packageName)
        // True only when an installer is known and it is one of the listed store packages.
        NitroApplication.getInstance().settingsManager.installedFromPlayStore.setValue(installerPackageName != null && playStoreInstallers.contains(installerPackageName))

        // The root check, and with it the whole configuration flow, starts only when the delegate
        // invokes this callback.
        NitroApplication.getInstance().flavorDelegate.onSplashScreenShown(this) { checkForRootIfNeeded() }
        // Runs in onCreate, before the asynchronous config flow reaches updateUserActionCount,
        // which reads isFirstAppLaunch.
        setAppSessionCurrentTime()
    }

    /**
     * Show next screen. If login not required it takes the user into the MainActivity, otherwise it tries to login user.
     */
    open fun showNextScreen() {
        // The login outcome does not decide the destination; success and failure both open
        // MainActivity.
        if (!shouldLogin) { startNextActivity(MainActivity::class.java); return }
        NitroApplication.getInstance().userManager.userLogin(this,object : UserManager.LoginCallback{
            override fun onLoginFailed(error: String?) {
                super.onLoginFailed(error)
                logDebugFormatted("Failed to login: %s", error)
                startNextActivity(MainActivity::class.java)
            }

            override fun onLoginSucceeded(userToken: String, refreshToken: String) {
                super.onLoginSucceeded(userToken, refreshToken)
                startNextActivity(MainActivity::class.java)
            }

        },NitroApplication.getInstance().settingsManager.getValueFromClientConfig("authMode","AUTO"))
    }

    /**
     * Starts the next activity using the **activityClass** param.
     *
     * @param activityClass Activity switched to.
     */
    fun startNextActivity(activityClass: Class<*>?) {
        startActivity(Intent(this, activityClass))
        finish()
    }

    companion object{
        /**
         * create splash activity intent
         *
         * @param context
         * @return splash intent
         */
        @JvmStatic
        fun getSplashActivityIntent(context: Context):Intent{
            var i  = Intent(context,SplashActivity::class.java)
            // CLEAR_TASK works together with NEW_TASK and removes every activity in the task, so
            // this splash screen is the only one left.
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            return i
        }
    }


    /**
     * Set only by onSuccessUpdateResult. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appInformation: HashMap<Any, Any>
}
