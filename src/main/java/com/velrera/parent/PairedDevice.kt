/*
 * Holds a paired device's address and code; secret is derived from id and code on each read.
 */
package com.velrera.parent

import com.velrera.core.Auth

data class PairedDevice(
    val id: String,
    val name: String,
    val code: String,
    val host: String,
    val port: Int = 44821,
    val addedAt: Long = System.currentTimeMillis()
) { val secret: String get() = Auth.secret(id, code) }
