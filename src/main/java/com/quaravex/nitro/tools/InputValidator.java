/*
 * Checks a phone number against Android's Patterns.PHONE, and a pin by length only, accepting 4 to
 * 6 characters of any kind.
 */
package com.quaravex.nitro.tools;

import android.util.Patterns;

public final class InputValidator {

    public final boolean isValidPhoneNumberFormat(String phoneNumber) {
        return Patterns.PHONE.matcher(phoneNumber).matches();
    }

    public final boolean isValidPinFormant(String pin) {
        int length = pin.length();

        return 4 <= length && 6 >= length;
    }
}
