package com.velrera.core

import java.security.MessageDigest

object Auth {
    /** The lower-case hex SHA-256 of "id:code", sent as X-Auth with every request. */
    fun secret(id: String, code: String): String =
        MessageDigest.getInstance("SHA-256").digest("$id:$code".toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
