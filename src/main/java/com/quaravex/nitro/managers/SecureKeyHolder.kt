/*
 * Keeps the app's wrapped encryption key in the private preferences "secure_settings" under
 * "encryption_key". Below API 23, the first access finds the entry blank, generates a default
 * symmetric key, wraps it with the public key of the keystore pair "MASTER_KEY" and stores the
 * result. From API 23 on, the init block stores nothing, so getEncryptionKey returns whatever text
 * is stored there, or an empty string.
 */
package com.quaravex.nitro.managers

import android.content.Context
import android.os.Build
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.tools.security.CipherWrapper
import com.quaravex.nitro.tools.security.KeyStoreWrapper

object SecureKeyHolder {
    val keyStoreWrapper = KeyStoreWrapper(NitroApplication.getInstance(), "default_keystore")
    private val sharedPreferences = NitroApplication.getInstance().getSharedPreferences("secure_settings", Context.MODE_PRIVATE)

    init {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (getEncryptionKey().isBlank()) {
                val symmetricKey = keyStoreWrapper.generateDefaultSymmetricKey()
                val asymmetricKey = keyStoreWrapper.createAndroidKeyStoreAsymmetricKey("MASTER_KEY")

                val cipherWrapper = CipherWrapper(CipherWrapper.TRANSFORMATION_ASYMMETRIC)
                val wrappedKey = cipherWrapper.wrapKey(symmetricKey, asymmetricKey.public)
                sharedPreferences.edit().putString("encryption_key", wrappedKey).apply()
            }
        }
    }

    fun getEncryptionKey(): String = sharedPreferences.getString("encryption_key", "") as String
}
