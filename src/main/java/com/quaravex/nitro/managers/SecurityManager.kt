/*
 * Encrypts and decrypts strings with a key path chosen by API level. From Android M (API 23) on,
 * CipherWrapper's AES-GCM methods do the work with the symmetric transformation. Below M, an AES
 * key is generated once, wrapped with the public half of a KeyStore key pair stored under
 * MASTER_KEY, and kept as a string in private shared preferences. Each encrypt or decrypt call
 * then unwraps that key with the private half. Object initialization builds the KeyStore wrapper
 * and the preferences and then calls createMasterKey, so the stored key exists before the first
 * below-M operation.
 */
package com.quaravex.nitro.managers

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.tools.CheckRootTask
import com.quaravex.nitro.tools.security.CipherWrapper
import com.quaravex.nitro.tools.security.KeyStoreWrapper
import java.security.KeyStoreException
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.SecretKey

object SecurityManager {

	private const val MASTER_KEY: String = "MASTER_KEY"
	private const val DEFAULT_KEY_STORE_NAME: String = "default_keystore"
	private const val STORAGE_EXT_NAME: String = "secure_settings"
	private const val STORAGE_ENCRYPTION_KEY: String = "encryption_key"
	private const val ALGORITHM_AES: String = "AES"

	/**
	 * Creates, looks up and removes the key pair stored under MASTER_KEY.
	 */
	private val keyStoreWrapper: KeyStoreWrapper
	/**
	 * Private preferences file that holds the wrapped AES key as a string under
	 * STORAGE_ENCRYPTION_KEY.
	 */
	private val settings: SharedPreferences

	init {
		keyStoreWrapper = KeyStoreWrapper(NitroApplication.getInstance(), DEFAULT_KEY_STORE_NAME)
		settings = NitroApplication.getInstance().getSharedPreferences(STORAGE_EXT_NAME, Context.MODE_PRIVATE)
		// Runs after both fields are assigned, because createMasterKey reads settings and may use
		// keyStoreWrapper.
		createMasterKey()
	}

	/**
	 * Check if the device is rooted.
	 */
	@JvmStatic
	fun checkDeviceRooted(context: Context, rootTaskCallback: CheckRootTask.RootTaskCallback) {
		CheckRootTask(context, rootTaskCallback).execute()
	}

	/**
	 * This method will create manually a master key if the current device doesn't support KeyStore.
	 */
	private fun createDefaultSymmetricKey() {
		// Only the wrapped form of this key is persisted below; unwrapping it later needs the
		// KeyStore private key of the same pair.
		val symmetricKey = keyStoreWrapper.generateDefaultSymmetricKey()
		val androidKeyStoreAsymmetricKeyPair =
			keyStoreWrapper.createAndroidKeyStoreAsymmetricKey(MASTER_KEY)

		val cipherWrapper = CipherWrapper(CipherWrapper.TRANSFORMATION_ASYMMETRIC)
		val wrappedSymmetricKey = cipherWrapper.wrapKey(
			symmetricKey,
			androidKeyStoreAsymmetricKeyPair.public
		)
		saveEncryptionKey(wrappedSymmetricKey)
	}

	/**
	 * This method will create a master if there is not already base on the current version of device.
	 */
	@JvmStatic
	fun createMasterKey() {
		// From M on, no stored key is used. Below M, an empty stored string means no key has been
		// created yet, so an existing key is not overwritten.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			if (getEncryptionKey().isBlank()) {
				createDefaultSymmetricKey()
			}
		}
	}

	/**
	 * This method will decrypt an encrypted data using the correct method.
	 *
	 * @param encryptedData The data to decrypt.
	 * @return The decrypted data or <code>null</code> if there was a problem during the decryption.
	 */
	@JvmStatic
	fun decrypt(encryptedData: String): String? {
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			decryptWithAndroidSymmetricKey(encryptedData)
		} else decryptWithDefaultSymmetricKey(encryptedData)
	}

	private fun decryptWithAndroidSymmetricKey(encryptedData: String): String? {
		val decryptedData: String?
		val cipherWrapper = CipherWrapper(CipherWrapper.TRANSFORMATION_SYMMETRIC)
		try {
			// AEADBadTagException means the GCM tag did not verify; the app is restarted and null
			// is returned. Only this exception is caught here, so others reach the caller.
			decryptedData = cipherWrapper.decryptAESGCM(encryptedData, true)
		} catch (aeadBadTagException: AEADBadTagException) {
			NitroApplication.getInstance().restartApp(true)
			return null
		}

		return decryptedData
	}

	private fun decryptWithDefaultSymmetricKey(encryptedData: String): String {
		val decryptedData: String
		val AndroidKeyStoreAsymmetricKeyPair =
			keyStoreWrapper.getAndroidKeyStoreAsymmetricKeyPair(MASTER_KEY)
		val encryptionKey = getEncryptionKey()
		val cipherWrapper = CipherWrapper(CipherWrapper.TRANSFORMATION_ASYMMETRIC)

		// The pair lookup result is nullable, and a missing pair passes a null private key on to
		// unWrapKey.
		val symmetricKey = cipherWrapper.unWrapKey(
			encryptionKey,
			ALGORITHM_AES,
			Cipher.SECRET_KEY,
			AndroidKeyStoreAsymmetricKeyPair?.private
		)

		decryptedData = CipherWrapper(CipherWrapper.TRANSFORMATION_SYMMETRIC).decrypt(
			encryptedData,
			symmetricKey as SecretKey,
			true
		)
		return decryptedData
	}

	/**
	 * This method will encrypt the data.
	 *
	 * @param data The data to encrypt.
	 * @return The encrypted data.
	 */
	@JvmStatic
	fun encrypt(data: String): String {
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			encryptWithAndroidSymmetricKey(data)
		} else encryptWithDefaultSymmetricKey(data)
	}

	private fun encryptWithAndroidSymmetricKey(data: String): String {
		return CipherWrapper(CipherWrapper.TRANSFORMATION_SYMMETRIC).encryptAESGCM(data, true)
	}

	private fun encryptWithDefaultSymmetricKey(data: String): String {
		val encryptedData: String
		val androidKeyStoreAsymmetricKeyPair =
			keyStoreWrapper.getAndroidKeyStoreAsymmetricKeyPair(MASTER_KEY)
		val encryptionKey = getEncryptionKey()
		val cipherWrapper = CipherWrapper(CipherWrapper.TRANSFORMATION_ASYMMETRIC)

		// Same unwrap as in decryptWithDefaultSymmetricKey, so both directions use the one AES key
		// made by createDefaultSymmetricKey.
		val unWrappedKey = cipherWrapper.unWrapKey(
			encryptionKey,
			ALGORITHM_AES,
			Cipher.SECRET_KEY,
			androidKeyStoreAsymmetricKeyPair?.private
		)

		encryptedData = CipherWrapper(CipherWrapper.TRANSFORMATION_SYMMETRIC).encrypt(
			data,
			unWrappedKey as SecretKey,
			true
		)

		return encryptedData
	}

	private fun getEncryptionKey(): String {
		// Returns an empty string when nothing has been saved yet, which createMasterKey treats as
		// no key.
		return settings.getString(STORAGE_ENCRYPTION_KEY, "") as String
	}

	@JvmStatic
	@Throws(KeyStoreException::class)
	fun removeMasterKey() {
		// Removes only the KeyStore entry; the preferences entry is not touched here.
		keyStoreWrapper.removeAndroidKeyStoreKey(MASTER_KEY)
	}

	private fun saveEncryptionKey(encryptionKey: String) {
		// apply() writes to disk asynchronously, but the in-memory preferences hold the new value
		// at once, so a following getEncryptionKey returns it.
		settings.edit().putString(STORAGE_ENCRYPTION_KEY, encryptionKey).apply()
	}

}
