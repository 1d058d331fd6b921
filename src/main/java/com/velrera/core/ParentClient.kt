/*
 * Sends one HTTP request to a child device with the secret in X-Auth. request wraps requestBytes:
 * any status other than 200 becomes an IOException, and a 200 body is decoded as UTF-8.
 */
package com.velrera.core

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Plain HTTP to a child device, with the secret in the X-Auth header.
 */
object ParentClient {
    class Response(val body: String)

    /** Throws an IOException naming the status when it is not 200. */
    suspend fun request(host: String, port: Int, secret: String, method: String, path: String,
                        body: ByteArray? = null): Response {
        val (code, bytes) = requestBytes(host, port, secret, method, path, body)
        /**
         * The exact message "HTTP 401" is what ParentViewModel.call matches to show Wrong code.
         */
        if (code != 200) throw IOException("HTTP $code")
        return Response(String(bytes, Charsets.UTF_8))
    }

    /**
     * Runs on Dispatchers.IO and returns the status with the body even for errors. From 400 up it
     * reads errorStream, and if that is null the body is an empty array.
     */
    suspend fun requestBytes(host: String, port: Int, secret: String, method: String, path: String,
                             body: ByteArray? = null): Pair<Int, ByteArray> = withContext(Dispatchers.IO) {
        val c = URL("http://$host:$port$path").openConnection() as HttpURLConnection
        try {
            c.connectTimeout = 5000
            c.readTimeout = 10000
            c.requestMethod = method
            c.setRequestProperty("X-Auth", secret)
            if (body != null) {
                c.doOutput = true
                c.setRequestProperty("Content-Type", "application/json")
                c.outputStream.use { it.write(body) }
            }
            val code = c.responseCode
            code to ((if (code < 400) c.inputStream else c.errorStream)?.use { it.readBytes() } ?: ByteArray(0))
        } finally {
            // The connection is released even when connecting, writing or reading throws.
            c.disconnect()
        }
    }
}
