package com.quaravex.gamesshop;

import com.quaravex.nitro.NitroApplication;

import de.o2.android.app.games.R;

/**
 * SHA-256 signing-certificate digests of the partner apps that may receive the user's token and
 * subscriptions (FlavorDelegate.getAllowedSignaturesSHA256). They are configured in the
 * trusted_app_signatures array; an app whose signature is not listed is refused.
 */
public final class TrustedSignatures {

    public static final String[] SIGNATURES =
            NitroApplication.getInstance().getResources().getStringArray(R.array.trusted_app_signatures);

    private TrustedSignatures() {
    }
}
