package com.fennelin.consumerconnect.ssgcapp.convex.helper

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Reverses the backend's reply encoding: eData is Base64 of a 16-byte IV followed by the
 * AES/CBC/PKCS5Padding ciphertext of the reply JSON, under the shared key below.
 */
class AESCrypter {

    /** The plain bytes, or null when data is null or cannot be decrypted. */
    fun decrypt(data: String?): ByteArray? {
        if (data == null) return null
        return try {
            val raw = Base64.decode(data, Base64.DEFAULT)
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(KEY.toByteArray(Charsets.UTF_8), "AES"),
                IvParameterSpec(raw, 0, 16))
            cipher.doFinal(raw, 16, raw.size - 16)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    companion object {
        /** AES-256 key shared with the backend (32 ASCII bytes). */
        private const val KEY = "consumer-connect-reply-key-0032b"
    }
}
