package com.quaravex.nitro.tools.security

import android.util.Base64
import com.quaravex.nitro.NitroApplication
import java.security.Key
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 *  A Wrapper for javax.crypto.Cipher class
 *  A cipher object can be of transformation either RSA/ECB/PKCS1Padding
 *  used for asymmetric key operations and for AES/GCM/NoPadding for symmetric cryptograph
 */
class CipherWrapper(val transformation: String) {
    /**
     * Every method re-initialises this one Cipher. javax.crypto.Cipher is not thread-safe, so
     * calls on one wrapper must not overlap.
     */
    val cipher: Cipher = Cipher.getInstance(transformation)
    companion object {
        // ']' is outside the Base64 alphabet, so it cannot occur inside the IV or the ciphertext.
        // As a regex, a lone ']' matches itself.
        val IV_SEPARATOR = "]"
        var TRANSFORMATION_ASYMMETRIC = "RSA/ECB/PKCS1Padding"
        var TRANSFORMATION_SYMMETRIC = "AES/GCM/NoPadding"
    }

    /**
     * Decrypts the given data with the given key, optionally reading the IV
     * that is prepended to it.
     *
     * @param data String to decrypt, must be in Base64 format
     * @param key encryption key
     * @param hasIv whether the data has an Iv attached to it or not
     * @return decrypted String
     * @throws InvalidKeyException if the given key is invalid
     * @throws InvalidAlgorithmParameterException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    fun decrypt(data: String, key: Key?, hasIv: Boolean = false): String {
        var encrypted = data
        if (hasIv) {
            val parts = encrypted.split(IV_SEPARATOR.toRegex()).toTypedArray()
            // Input with no separator, or with more than one, is rejected here.
            if (parts.size != 2) {
                throw IllegalArgumentException("Passed data is" + " incorrect. There was no IV specified with it.")
            }
            val ivStr = parts[0]
            encrypted = parts[1]
            val iv = IvParameterSpec(Base64.decode(ivStr, Base64.DEFAULT))
            cipher.init(Cipher.DECRYPT_MODE, key, iv)
        } else {
            cipher.init(Cipher.DECRYPT_MODE, key)
        }
        // Base64.DEFAULT decoding skips the line breaks that DEFAULT encoding adds in encrypt.
        val decoded = Base64.decode(encrypted, Base64.DEFAULT)
        val decrypted = cipher.doFinal(decoded)
        // UTF-8 matches the encoding used in encrypt.
        return String(decrypted, Charsets.UTF_8)
    }

    /**
     * Decrypt given data with the configured AES key
     * @param data String to decrypt, must be in Base64 format
     * @param hasIv whether the data has an Iv attached to it or not
     * @return decrypted String
     *
     */
    fun decryptAESGCM(data: String, hasIv: Boolean = true): String {
        val application: NitroApplication = NitroApplication.getInstance()
        val encryptionKey = application.configEncryptionKey
        // The decoded byte count sets the AES key size, and only 16, 24 or 32 bytes pass
        // cipher.init.
        val key = SecretKeySpec(Base64.decode(encryptionKey, Base64.DEFAULT), "AES")
        return decrypt(data, key, hasIv)
    }

    /**
     * Encrypts the given data and Base64 encodes it, optionally prepending
     * the Base64 encoded IV.
     *
     * @param data String to encrypt
     * @param key encryption key
     * @param hasIv whether to prepend the Iv to the result or not
     * @return encrypted String
     * @throws InvalidKeyException if the given key is invalid
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    fun encrypt(data: String, key: Key?, hasIv: Boolean = false): String {
        // No parameters are passed, so the provider picks the IV during init, and it can only be
        // read after this call.
        cipher.init(Cipher.ENCRYPT_MODE, key)
        var ivStr = ""
        if (hasIv) {
            val iv: ByteArray = cipher.iv
            // DEFAULT encoding ends with a newline, so the prefix is the Base64 IV, a newline,
            // then ']'. A 12-byte IV gives 16 characters before them.
            ivStr = Base64.encodeToString(iv, Base64.DEFAULT) + IV_SEPARATOR
        }
        val encrypted = cipher.doFinal(data.toByteArray(Charsets.UTF_8))
        return ivStr + Base64.encodeToString(encrypted, Base64.DEFAULT)
    }

    /**
     * Encrypt given data with the configured AES key
     *
     * @param data String to encrypt
     * @param hasIv whether to prepend the Iv to the result or not
     * @return Base64 encoded String
     */
    fun encryptAESGCM(data: String, hasIv: Boolean = true): String {
        val application: NitroApplication = NitroApplication.getInstance()
        val encryptionKey = application.configEncryptionKey
        val key = SecretKeySpec(Base64.decode(encryptionKey, Base64.DEFAULT), "AES")
        return encrypt(data, key, hasIv)
    }

    /**
     * used to wrap a key using cipher algorithm.
     * @param keyToBeWrapped key to wrap
     * @param wrappingKey key used for wrapping
     * @return Base64 encoded key wrapped by the wrapping key
     */

    fun wrapKey(keyToBeWrapped: Key, wrappingKey: Key?): String {
        cipher.init(Cipher.WRAP_MODE, wrappingKey)
        return Base64.encodeToString(cipher.wrap(keyToBeWrapped), Base64.DEFAULT)
    }

    /**
     * used to unwrap a key using cipher algorithm.
     * @param wrappedKeyData CipherText of the key as Base64Encoded String
     * @param algorithm algorithm of the wrapped key
     * @param wrappedKeyType type of the wrapped key
     * @param wrappingKey key used for unwrapping
     * @return the unwrapped key
     */

    fun unWrapKey(wrappedKeyData: String, algorithm: String, wrappedKeyType: Int, wrappingKey: Key?): Key {
        val wrappedKey = Base64.decode(wrappedKeyData, Base64.DEFAULT)
        // algorithm and wrappedKeyType must describe the key that was wrapped, for example "AES"
        // with Cipher.SECRET_KEY.
        cipher.init(Cipher.UNWRAP_MODE, wrappingKey)
        return cipher.unwrap(wrappedKey, algorithm, wrappedKeyType)
    }

}
