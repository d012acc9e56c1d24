/*
 * Sets up the application process: construction loads the native "keys" library, and onCreate then
 * configures fonts, the Fresco image pipeline, Firebase and the shared managers. After that it
 * migrates old preferences and sends an app-start analytics event. The manager getters supply the
 * managers that onCreate reaches through NitroApplication.instance, so the settings and
 * application managers are initialized before later steps read from them. A one-time migration
 * copies boolean values from the default SharedPreferences into SettingsManager, guarded by the
 * sharedPrefsMigrated flag. The remaining overrides return objects held in fields or do nothing.
 */
package com.quaravex.gamesshop

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import app.codec.CodecHelper
import com.facebook.common.webp.WebpSupportStatus
import com.facebook.drawee.backends.pipeline.DraweeConfig
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.DefaultExecutorSupplier
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import com.google.gson.JsonObject
import com.quaravex.gamesshop.analytics.GamesPublicationsProvider
import com.quaravex.gamesshop.managers.FlavorDelegate
import com.quaravex.gamesshop.managers.GameStateManager
import com.quaravex.gamesshop.managers.GamesApplicationManager
import com.quaravex.gamesshop.managers.GamesSettingsManager
import com.quaravex.gamesshop.managers.GamesUserManager
import com.quaravex.gamesshop.receivers.PackageBroadcastReceiver
import com.quaravex.nitro.Library
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.analytics.AnalyticPublicationsProvider
import com.quaravex.nitro.analytics.NitroAnalyticsManager
import com.quaravex.nitro.analytics.publish
import com.quaravex.nitro.managers.ApplicationManager
import com.quaravex.nitro.managers.DataManager
import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.managers.SettingsManager
import com.quaravex.nitro.managers.UserManager
import com.quaravex.nitro.tools.InstanceHolder
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.tutorial.TutorialManager
import de.o2.android.app.games.R
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import java.io.File
import java.net.URL
import java.util.Locale
import network.UrlStreamHandlerFactory
import io.github.inflationx.viewpump.ViewPump
import com.google.firebase.FirebaseApp

class MainApplication : NitroApplication() {
    private val flavorDelegate = FlavorDelegate()
    private val analyticsManager = NitroAnalyticsManager(this) { false }
    private val publicationsProvider = GamesPublicationsProvider(this)
    // Built on first use (its constructor reads the settings, which need the attached base context);
    // once built, UserManager.getInstance() hands out this games user manager.
    private val gamesUserManager by lazy { GamesUserManager.getGamesInstance() }
    /**
     * The !! makes this getter throw NullPointerException if GamesSettingsManager has no instance
     * yet.
     */
    override fun getSettingsManager(): SettingsManager = GamesSettingsManager.instance!!
    override fun getApplicationManager(): ApplicationManager = GamesApplicationManager.getInstance()
    override fun getUserManager(): UserManager = gamesUserManager
    override fun getSecretName(): String = applicationContext.getString(R.string.localization_project_key)
    override fun getSecretValue(): String = 167.toString()

    // Entries from the app's own template definitions replace those with the same key.
    override fun configureGson(templateDefinitions: JsonObject): JsonObject {
        // A missing asset or one that is not a JSON object makes this cast fail and throw.
        val appTemplateDefinitions = Utils.loadAsset("AppTemplateDefinitions.json", true) as JsonObject
        // Copying first leaves the caller's templateDefinitions unchanged while keys are added.
        val merged = templateDefinitions.deepCopy()
        for ((key, value) in appTemplateDefinitions.entrySet()) {
            merged.add(key, value)
        }
        return merged
    }

    override fun onConfigure() {}

    override fun onCreate() {
        super.onCreate()

        // Custom fonts are installed through ViewPump only when the enableCustomFont resource is
        // true; otherwise the default fonts stay in place.
        if (applicationContext.resources.getBoolean(R.bool.enableCustomFont)) {
            ViewPump.init(ViewPump.builder().addInterceptor(
                CalligraphyInterceptor(
                    CalligraphyConfig.Builder()
                        .setDefaultFontPath(applicationContext.getString(R.string.CUSTOM_FONT))
                        .setFontAttrId(R.attr.fontPath).build()
                )
            ).build())
        }

        Library.actionListener = UserManager.PrerequisiteActionListener()

        val imagePipelineConfigBuilder =
            ImagePipelineConfig.newBuilder(this).setResizeAndRotateEnabledForNetwork(false)
                .setDownsampleEnabled(false)

        // WebP decoding in the pipeline is switched on only when the platform flag reports that
        // WebP support is required.
        if (WebpSupportStatus.sIsWebpSupportRequired) {
            imagePipelineConfigBuilder.experiment().setWebpSupportEnabled(true)
        }

        // The executor supplier is sized from the processor count reported at startup.
        imagePipelineConfigBuilder.setExecutorSupplier(DefaultExecutorSupplier(Runtime.getRuntime().availableProcessors()))

        imagePipelineConfigBuilder.experiment().setDecodeCancellationEnabled(false)

        val draweeConfig = DraweeConfig.newBuilder().setDrawDebugOverlay(false).build()

        imagePipelineConfigBuilder.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)

        Fresco.initialize(this, imagePipelineConfigBuilder.build(), draweeConfig, false)

        FirebaseApp.initializeApp(this)

        // Settings are set up with the application here, before the steps below read the tutorial
        // flag and the log level from them.
        NitroApplication.instance.settingsManager.initWithApplication(this)

        NitroApplication.instance.applicationManager.initWithApplication(this)

        LocalizationManager.getInstance().initWithApplication(this)

        DataManager.init(applicationContext)

        if (NitroApplication.instance.settingsManager.isTutorialEnabled()) {
            TutorialManager.init()
        }

        val logLevel = NitroApplication.instance.settingsManager.logLevel
        CodecHelper.tag = "Nitro"
        CodecHelper.logLevel = logLevel

        NitroApplication.instance.onContextAttached(this)

        // File.delete removes only a file or an empty directory, so a non-empty fragment_bundles
        // directory stays in place. The result is not checked, so a failure passes silently.
        File(NitroApplication.instance.cacheDir, "fragment_bundles").delete()

        // The JVM accepts a URL stream handler factory only once per process. A second call throws
        // an Error, so this line must run a single time.
        URL.setURLStreamHandlerFactory(UrlStreamHandlerFactory())

        // Locking on the class object means that concurrent callers create at most one
        // InstanceHolder.
        synchronized(InstanceHolder::class.java) {
            if (InstanceHolder.instance == null) {
                InstanceHolder.instance = InstanceHolder()
            }
        }

        val defaultSharedPreferences: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(NitroApplication.instance)

        // Migration runs only while the flag is unset and the old preferences hold at least one
        // entry.
        if (!NitroApplication.instance.settingsManager.sharedPrefsMigrated.get() && defaultSharedPreferences.all.size > 0) {
            val migrationKeys: HashMap<*, *> = Utils.toHashMap(
                Utils.loadAsset("PrefsMigrationKeys.json", true) as JsonObject?,
                true
            )
            if (migrationKeys.size != 0) {
                for (entry in migrationKeys.entries) {
                    val prefKey = entry.key as String
                    val settingKey = entry.value as String
                    // The current setting, read as Boolean, serves as the default for the old
                    // preference. A setting of true with a stored false gives false, and a missing
                    // preference keeps the setting. A null setting gives false without reading the
                    // preference, and a non-Boolean setting makes this cast throw.
                    val value = (SettingsManager.fetchValue(settingKey) as Boolean?)
                        ?.let { defaultSharedPreferences.getBoolean(prefKey, it) } ?: false

                    // Only pushNotificationOption is also queued through setPendingChange before
                    // it is stored.
                    if (settingKey == "pushNotificationOption") Utils.setPendingChange(
                        settingKey,
                        value
                    )

                    SettingsManager.storeValue(settingKey, value)
                }

                // The flag is set only when the key map is non-empty, so an empty map leaves the
                // migration to be tried again on a later launch.
                NitroApplication.instance.settingsManager.sharedPrefsMigrated.set(true)
            }
        }

        ApplicationManager.registerStateManager(GameStateManager.getInstance())

        Library.stateManager.actualizeArticleState(this)

        // Analytics start only when the settings carry an analytics config.
        if (settingsManager.analyticsConfig != null) analyticsManager.initialize()

        // The event label tells repeat opens apart from the very first launch, based on whether a
        // first launch has already been tracked.
        CodecHelper.buildMessage(
            1,
            null,
            "App Start",
            if (SettingsManager.isFirstAppLaunchTracked()) "App Open" else "First App Launch",
            null
        ).publish(17)
    }

    override fun onStart() {}

    override fun onRelease() {}

    override fun getAnalyticsManager(): NitroAnalyticsManager = analyticsManager
    override fun onPrepare() {}

    override fun onContextAttached(appContext: Context) {
        // PackageBroadcastReceiver is registered only on API level 26 and above.
        if (Build.VERSION.SDK_INT >= 26) PackageBroadcastReceiver().register(appContext)
    }

    /**
     * Runs during construction, before onCreate. If the library cannot be loaded,
     * System.loadLibrary throws UnsatisfiedLinkError and the application fails to start.
     */
    init {
        System.loadLibrary("keys")
    }

    override fun createPublicationsProvider(): AnalyticPublicationsProvider {
        return publicationsProvider
    }

    override fun getFlavorDelegate(): FlavorDelegate {
        return flavorDelegate
    }

    /**
     * The locale comes from the flavor delegate, called with a null first argument and the
     * default_locale string resource.
     */
    override fun getLocaleFor(context: Context): Locale {
        return flavorDelegate.getLocale(
            null,
            context.getString(R.string.default_locale)
        )
    }
}
