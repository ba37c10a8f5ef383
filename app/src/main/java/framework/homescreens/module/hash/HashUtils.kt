package framework.homescreens.module.hash

import java.security.MessageDigest

object HashUtils {
    /** The SHA-1 of [text] (UTF-8) in hex. */
    @JvmStatic
    fun getSha1(text: String): String =
        MessageDigest.getInstance("SHA-1").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
