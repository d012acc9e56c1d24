/*
 * Launches a WebView fallback activity for a trusted web intent, and like its sibling adapter
 * serves several callback interfaces, with accept's behavior chosen by the mode given at
 * construction. launch reads the calling activity's manifest meta-data, builds an intent that
 * carries the URL, the resolved status and navigation bar colors and any extra trusted origins,
 * starts it, and then runs the optional callback. apply ignores mode and turns every remaining
 * cursor row into a built transport context. rankCodec prefers codecs whose names start with the
 * Google OMX prefix.
 */
package app.couchbase.trusted;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.couchbase.lite.internal.core.C4Database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class FallbackLauncher implements
    functions.Consumer, persistence.EventStore.Function,
    util.Consumer,
    extractor.ExtractorsFactory, mediacodec.MediaCodecUtil.ScoreProvider,
    twa.TwaLauncher.FallbackStrategy {
    public final int mode;

    public FallbackLauncher(int mode) { this.mode = mode;}

    @Override
    public final void launch(
        Context context,
        browser.TrustedWebIntent intent,
        String arg,
        Runnable runnable
    ) {
        Uri url = intent.uri;
        Resources resources = context.getResources();
        Bundle metaData = null;
        try {
            PackageManager pm = context.getPackageManager();
            // The entry is the context's own class, so the context must be an activity declared in
            // the manifest; otherwise NameNotFoundException is swallowed and metaData stays null.
            ComponentName entryActivity =
                new ComponentName(context, context.getClass());
            ActivityInfo info = pm.getActivityInfo(
                entryActivity,PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException ignored) {}
        // Activity info has null metaData when no meta-data tags exist; an empty bundle makes
        // every later getter return its default.
        if (metaData == null) metaData = new Bundle();

        // Most launcher settings are read here but only the colors and
        // extra origins are passed on to the fallback activity.
        String defaultUrl = metaData.getString(
            "android.support.customtabs.trusted.DEFAULT_URL");

        // The defaults are color resource ids, not color values, so manifest entries are expected
        // to hold ids too; they are resolved to colors only when the intent is built.
        int statusBarColor =
            metaData.getInt(
                "android.support.customtabs.trusted.STATUS_BAR_COLOR",
                android.R.color.white
            );
        // When the dark entry is absent, the light id is used.
        int statusBarDarkColor =
            metaData.getInt(
                "android.support.customtabs.trusted.STATUS_BAR_COLOR_DARK",
                statusBarColor
            );

        int navigationBarColor =
            metaData.getInt(
                "android.support.customtabs.trusted.NAVIGATION_BAR_COLOR",
                android.R.color.white
            );
        int navigationBarDarkColor =
            metaData.getInt(
                "android.support.customtabs.trusted.NAVIGATION_BAR_COLOR_DARK",
                navigationBarColor
            );
        metaData.getInt(
            "androix.browser.trusted.NAVIGATION_BAR_DIVIDER_COLOR",
            android.R.color.transparent
        );
        metaData.getInt(
            "androix.browser.trusted.NAVIGATION_BAR_DIVIDER_COLOR_DARK",
            navigationBarColor
        );

        int splashImageDrawableId =
            metaData.getInt(
                "android.support.customtabs.trusted.SPLASH_IMAGE_DRAWABLE",
                0
            );

        int splashScreenBackgroundColor =
            metaData.getInt(
                "android.support.customtabs.trusted.SPLASH_SCREEN_BACKGROUND_COLOR",
                android.R.color.white
            );

        String fileProviderAuthority =
            metaData.getString(
                "android.support.customtabs.trusted.FILE_PROVIDER_AUTHORITY");

        int splashScreenFadeOutDuration =
            metaData.getInt(
                "android.support.customtabs.trusted.SPLASH_SCREEN_FADE_OUT_DURATION",
                0
            );

        List<String> additionalTrustedOrigins = null;
        // The key is checked first because getInt returns 0 when it is absent, and
        // getStringArray(0) would throw Resources.NotFoundException.
        if (metaData.containsKey("android.support.customtabs.trusted.ADDITIONAL_TRUSTED_ORIGINS")) {
            // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList, the type
            // putStringArrayListExtra requires.
            additionalTrustedOrigins =
                Arrays.asList(resources.getStringArray(
                    metaData.getInt(
                        "android.support.customtabs.trusted.ADDITIONAL_TRUSTED_ORIGINS")));
        }

        String fallbackStrategy =
            metaData.getString(
                "android.support.customtabs.trusted.FALLBACK_STRATEGY");

        String displayMode =
            metaData.getString(
                "android.support.customtabs.trusted.DISPLAY_MODE");

        if (!"immersive".equals(displayMode)) {
            "sticky-immersive".equals(displayMode);
        }

        String screenOrientation =
            metaData.getString(
                "android.support.customtabs.trusted.SCREEN_ORIENTATION");

        int shareTargetConfigurationResId =
            metaData.getInt("android.support.customtabs.trusted.METADATA_SHARE_TARGET", 0);
        String shareTargetConfiguration = null;
        // A zero id means no share target is configured; resolving id 0 would throw.
        if (shareTargetConfigurationResId != 0) {
            shareTargetConfiguration =
                resources.getString(shareTargetConfigurationResId);
        }

        Intent webViewFallbackIntent =
            new Intent(context, twa.WebViewFallbackActivity.class);
        webViewFallbackIntent.putExtra(
            "com.google.browser.examples.twawebviewfallback.WebViewFallbackActivity.LAUNCH_URL", url);
        // getColor turns the resource id into a color int now, so the fallback activity receives a
        // ready color value.
        webViewFallbackIntent.putExtra(
            "com.google.browser.examples.twawebviewfallback.WebViewFallbackActivity.KEY_STATUS_BAR_COLOR",
            compat.ResourceColorHelper.getColor(context, statusBarColor));
        webViewFallbackIntent.putExtra(
            "com.google.browser.examples.twawebviewfallback.WebViewFallbackActivity.KEY_NAVIGATION_BAR_COLOR",
            compat.ResourceColorHelper.getColor(context, navigationBarColor));

        // Without the meta-data entry the extra-origins extra is left out entirely rather than
        // sent empty.
        if (additionalTrustedOrigins != null) {
            webViewFallbackIntent.putStringArrayListExtra(
                "com.google.browser.examples.twawebviewfallback.WebViewFallbackActivity.KEY_EXTRA_ORIGINS",
                new ArrayList<>(additionalTrustedOrigins));
        }
        context.startActivity(webViewFallbackIntent);
        // The callback runs once startActivity returns, not once the fallback activity is shown.
        if (runnable != null) runnable.run();
    }

    /**
     * Returns a new single-element array on each call, also through getExtractors, which ignores
     * its uri and map.
     */
    public final extractor.Extractor[] createExtractors() {
        return new extractor.Extractor[]{new streams.StreamExtractor()};
    }

    @Override
    public final extractor.Extractor[] getExtractors(Uri uri, Map map) {
        return createExtractors();
    }

    @Override
    public final void accept(Object arg) {
        try {
            // Mode 0 takes a C4Database; any other mode treats the argument as an event listener
            // and calls onEvent.
            switch (mode) {
                case 0:
                    ((C4Database) arg).y();
                    break;
                default:
                    ((events.EventDispatcher.Listener) arg).onEvent();
                    break;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object apply(Object arg1) {
        // Reads from the cursor's current position to the end, using columns 1 to 3 and never
        // column 0; an empty cursor gives an empty list, never null, and the cursor is left open
        // for the caller.
        Cursor cursor = (Cursor) arg1;
        List<Object> infoList = new ArrayList<>();
        while (cursor.moveToNext()) {
            transport.TransportContextValue.Builder info = transport.TransportContext.builder();
            info.setName(cursor.getString(1));
            // The stored integer is mapped back to a priority through PriorityMapping.fromValue.
            info.setPriority(scheduling.PriorityMapping.fromValue(cursor.getInt(2)));
            String b64 = cursor.getString(3);
            // A null column gives a null payload without decoding; malformed Base64 makes decode
            // throw IllegalArgumentException, which escapes apply and drops the rows built so far.
            info.payload = (b64 == null) ? null : Base64.decode(b64, Base64.DEFAULT);
            infoList.add(info.build());
        }
        return infoList;
    }

    @Override
    public final int rankCodec(Object arg) {
        mediacodec.MediaCodecInfo codecInfo = (mediacodec.MediaCodecInfo) arg;
        // Unlike the sibling adapter this has no c2.android or SDK rule: "OMX.google.aac.decoder"
        // scores 1 and "c2.android.aac.decoder" scores 0.
        return codecInfo.name.startsWith("OMX.google") ? 1 : 0;
    }

    // Rethrows checked exceptions from the native calls unchanged.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so it does no check; T inferred as RuntimeException spares callers
        // from declaring checked types.
        throw (T) thrown;
    }
}
