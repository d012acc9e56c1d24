package com.quaravex.nitro.tools.security

import android.content.Context
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.os.Build
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.util.Calendar
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.security.auth.x500.X500Principal

/**
 * Access to the keys of the Android key store (RSA key pairs under an alias) and to plain AES keys
 * that are kept elsewhere in wrapped form. [keyStoreName] names the caller's key store.
 */
class KeyStoreWrapper(private val context: Context, val keyStoreName: String) {

    /** Opened on first use, so creating the wrapper needs no key store provider. */
    private val androidKeyStore: KeyStore by lazy {
        KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }
    }

    /** The key pair stored under [alias], or null when there is none. */
    fun getAndroidKeyStoreAsymmetricKeyPair(alias: String): KeyPair? {
        val privateKey = androidKeyStore.getKey(alias, null) as PrivateKey?
        val publicKey = androidKeyStore.getCertificate(alias)?.publicKey
        return if (privateKey != null && publicKey != null) KeyPair(publicKey, privateKey) else null
    }

    /** Creates (or replaces) the RSA key pair stored under [alias] in the Android key store. */
    fun createAndroidKeyStoreAsymmetricKey(alias: String): KeyPair {
        val generator = KeyPairGenerator.getInstance("RSA", ANDROID_KEY_STORE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            generator.initialize(
                KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .build()
            )
        } else {
            val startDate = Calendar.getInstance()
            val endDate = Calendar.getInstance().apply { add(Calendar.YEAR, 20) }
            @Suppress("DEPRECATION")
            generator.initialize(
                KeyPairGeneratorSpec.Builder(context)
                    .setAlias(alias)
                    .setSerialNumber(BigInteger.ONE)
                    .setSubject(X500Principal("CN=$alias CA Certificate"))
                    .setStartDate(startDate.time)
                    .setEndDate(endDate.time)
                    .build()
            )
        }
        return generator.generateKeyPair()
    }

    /** A new AES key, not stored anywhere (callers keep it wrapped). */
    fun generateDefaultSymmetricKey(): SecretKey = KeyGenerator.getInstance("AES").generateKey()

    fun removeAndroidKeyStoreKey(alias: String) = androidKeyStore.deleteEntry(alias)

    companion object {
        const val ANDROID_KEY_STORE = "AndroidKeyStore"
    }
}
