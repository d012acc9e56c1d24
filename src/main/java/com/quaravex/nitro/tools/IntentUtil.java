/*
 * Rebuilds an ExoPlayer MediaItem from intent extras whose keys are a fixed name plus a suffix,
 * e.g. suffix "_2" reads "mime_type_2". The plain fields are always set, with missing extras
 * giving null or a default. The DRM block applies only when a DRM scheme extra is present, and the
 * subtitle only when a subtitle URI is.
 */
package com.quaravex.nitro.tools;

import android.content.Intent;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.util.Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a media item back from the extras that RenderableVideoView.playVideo writes into the
 * player intent ("mime_type", "ad_tag_uri", "drm_*", "subtitle_*", "clip_*"), each key followed by
 * the item's suffix ("" for a single item, "_i" for item i of a list).
 */
public final class IntentUtil {

    /**
     * Only static methods, so no instances.
     */
    private IntentUtil() {
    }

    public static MediaItem createMediaItemFromIntent(Uri uri, Intent intent, String extrasKeySuffix) {
        // With no clip extras, the start is 0 and the end C.TIME_END_OF_SOURCE, so the item plays
        // whole.
        MediaItem.Builder builder = new MediaItem.Builder()
                .setUri(uri)
                .setMimeType(intent.getStringExtra("mime_type" + extrasKeySuffix))
                .setAdTagUri(intent.getStringExtra("ad_tag_uri" + extrasKeySuffix))
                .setClipStartPositionMs(intent.getLongExtra("clip_start_position_ms" + extrasKeySuffix, 0))
                .setClipEndPositionMs(intent.getLongExtra("clip_end_position_ms" + extrasKeySuffix, C.TIME_END_OF_SOURCE));

        String drmScheme = intent.getStringExtra("drm_scheme" + extrasKeySuffix);
        if (drmScheme != null) {
            Map<String, String> headers = new HashMap<>();
            String[] keyRequestProperties = intent.getStringArrayExtra("drm_key_request_properties" + extrasKeySuffix);
            if (keyRequestProperties != null) {
                // Keys and values alternate: [k1, v1, k2, v2, ...].
                for (int i = 0; i + 1 < keyRequestProperties.length; i += 2) {
                    // An odd-length array drops its last key: for length 5 the loop takes the
                    // pairs at 0 and 2, then stops because 4 + 1 is not below 5.
                    headers.put(keyRequestProperties[i], keyRequestProperties[i + 1]);
                }
            }
            builder.setDrmUuid(Util.getDrmUuid(drmScheme))
                    .setDrmLicenseUri(intent.getStringExtra("drm_license_uri" + extrasKeySuffix))
                    .setDrmMultiSession(intent.getBooleanExtra("drm_multi_session" + extrasKeySuffix, false))
                    .setDrmForceDefaultLicenseUri(intent.getBooleanExtra("drm_force_default_license_uri" + extrasKeySuffix, false))
                    .setDrmLicenseRequestHeaders(headers);
            // When set, clear video and audio tracks also go through a DRM session.
            if (intent.getBooleanExtra("drm_session_for_clear_content" + extrasKeySuffix, false)) {
                builder.setDrmSessionForClearTypes(java.util.Arrays.asList(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO));
            }
        }

        String subtitleUri = intent.getStringExtra("subtitle_uri" + extrasKeySuffix);
        if (subtitleUri != null) {
            // One subtitle track, selected by default; its MIME type and language are null when
            // their extras are absent.
            builder.setSubtitles(Collections.singletonList(new MediaItem.Subtitle(
                    Uri.parse(subtitleUri),
                    intent.getStringExtra("subtitle_mime_type" + extrasKeySuffix),
                    intent.getStringExtra("subtitle_language" + extrasKeySuffix),
                    C.SELECTION_FLAG_DEFAULT)));
        }
        return builder.build();
    }
}
