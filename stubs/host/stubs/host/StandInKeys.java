// STAND-IN for the key and IV that the app's native "keys" library hands out
// (NitroApplication.getConfigEncryptionKey / getConfigEncryptionIv). These are the stand-in's own values,
// generated once at random for this build; they encrypt the stand-in config (stubs/config) only.
package stubs.host;

/** The stand-in config key (Base64 of 32 bytes, AES-256) and GCM IV (12 characters, used as UTF-8 bytes). */
public final class StandInKeys {
    public static final String KEY = "Z8AWlUKS5oYSEs7iQujZOSUGddAReD/YmX86IDoCi9M=";
    public static final String IV = "AbRG9Cc7ZrJS";

    private StandInKeys() { }
}
