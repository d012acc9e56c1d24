package com.quaravex.nitro.tools;

import com.quaravex.nitro.NitroApplication;

/** The currency of a price (ISO 4217 code), as the backend sends it; see Utils.formatPrice. */
public final class Currency {
    private final java.util.Currency currency;

    private Currency(java.util.Currency currency) {
        this.currency = currency;
    }

    /** The currency for an ISO 4217 code, or null for a null or unknown code. */
    public static Currency valueOfSafe(String code) {
        if (code == null) {
            return null;
        }
        try {
            return new Currency(java.util.Currency.getInstance(code));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getCode() {
        return currency.getCurrencyCode();
    }

    /** The symbol in the app's locale, e.g. "€" for EUR. */
    public String getSymbol() {
        return currency.getSymbol(NitroApplication.instance.getSettingsManager().getLocale());
    }
}
