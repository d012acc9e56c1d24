/*
 * One class serves several single-method callback interfaces, and the int mode fixed at
 * construction picks what accept and apply do, while launch, rankCodec and the extractor methods
 * ignore it. launch builds a Custom Tabs intent from the trusted web intent's builder, pins it to
 * the given package if one is passed, adds the trusted-activity flag on devices that report the
 * ARC feature, opens the URI and then runs the optional callback. rankCodec scores media codecs by
 * name. Checked exceptions from accept's calls reach the caller unwrapped through sneakyThrow.
 */
package app.couchbase.trusted;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.couchbase.lite.internal.core.C4BlobReadStream;
import com.couchbase.lite.internal.core.C4Database;
import com.couchbase.lite.internal.core.C4Document;
import com.couchbase.lite.internal.core.C4Query;

import java.util.Map;

public final class DispatcherAdapter implements
    functions.Consumer, functions.Function,
    persistence.EventStore.Function,
    extractor.ExtractorsFactory, mediacodec.MediaCodecUtil.ScoreProvider,
    metadata.TagDecoder.FramePredicate, twa.TwaLauncher.FallbackStrategy, http.Authenticator {

    public final int mode;

    public DispatcherAdapter(int mode) {
        this.mode = mode;
    }

    @Override
    public final void launch(Context context, browser.TrustedWebIntent customTabsIntent,
                             String packageName, Runnable runnable) {
        customtabs.CustomTabsIntent builder = customTabsIntent.intentBuilder.build();

        // The builder's own intent is changed in place before launchUrl, so the package and extra
        // apply to the tab that opens.
        Intent twaIntent = builder.intent;
        if (packageName != null) twaIntent.setPackage(packageName);

        PackageManager packageManager = context.getPackageManager();
        if (packageManager.hasSystemFeature("org.chromium.arc")) {
            // On ARC devices the tab is launched as a trusted web activity.
            twaIntent.putExtra("android.support.customtabs.extra.LAUNCH_AS_TRUSTED_WEB_ACTIVITY", true);
        }

        builder.launchUrl(context, customTabsIntent.uri);
        if (runnable != null) runnable.run();
    }

    @Override
    public final void accept(Object arg) {
        try {
            // Mode 0 takes a C4Database; any other mode treats the argument as a Long handle.
            switch (mode) {
                case 0:
                    ((C4Database) arg).w();
                    break;
                default:
                    C4BlobReadStream.v((Long) arg);
                    break;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object apply(Object arg1) {
        // Modes 2 and 3 map a Long handle; every other mode, 0 and 1 included, reads a cursor.
        switch (mode) {
            case 2:
                return C4Document.y((Long)arg1);
            case 3:
                return C4Query.A((Long)arg1);
            default:
                Cursor cursor = (Cursor) arg1;
                // Reads only the first row's column 0, boxed to Long; an empty cursor gives null.
                // The cursor is left open, so the caller must close it.
                if (!cursor.moveToNext()) return null;
                return cursor.getLong(0);
        }
    }

    @Override
    public final boolean canHandle(
        int operatorInt,
        int rhsValueType,
        int lhsCollation,
        int rhsCollation,
        int propertyType) {
        return false;
    }

    @Override
    public final http.HttpResponse createHandler(http.HttpExchange arg) {
        return null;
    }

    @Override
    public final int rankCodec(Object arg) {
        mediacodec.MediaCodecInfo codecInfo = (mediacodec.MediaCodecInfo) arg;
        String codecName = codecInfo.name;
        // Google and Android codecs score 1 whatever the SDK level; for example
        // "c2.android.aac.decoder" gives 1, and on SDK 25 "OMX.MTK.AUDIO.DECODER.RAW" gives -1.
        if (codecName.startsWith("OMX.google")
            || codecName.startsWith("c2.android")) return 1;
        if (util.DeviceInfo.SDK_INT < 26
            && codecName.equals("OMX.MTK.AUDIO.DECODER.RAW")) return -1;
        return 0;
    }

    @Override
    public final extractor.Extractor[] getExtractors(Uri uri, Map map) {
        return createExtractors();
    }

    /**
     * Builds a new extractor on every call, so callers never share an instance.
     */
    public final extractor.Extractor[] createExtractors() {
        return new extractor.Extractor[]{new formats.FormatExtractor()};
    }

    // Rethrows checked exceptions from the native calls unchanged.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so callers need not declare checked
        // types, and the erased cast does no runtime check; the RuntimeException return type lets
        // callers write throw.
        throw (T) thrown;
    }
}
