/*
 * Wraps the paired device's HTTP API in suspend calls. Each method sends one request through
 * ParentClient with the device's host, port and secret, then parses the reply body as JSON.
 * Handshake runs before a PairedDevice exists, so it passes the fixed literal "x" where other
 * calls pass a derived secret. Only icon catches failures, returning null.
 */
package com.velrera.parent

import com.velrera.core.ParentClient
import org.json.JSONArray
import org.json.JSONObject

class DeviceRepository {

    suspend fun handshake(host: String, port: Int): JSONObject {
        val r = ParentClient.request(host, port, "x", "GET", "/api/v1/handshake")
        return JSONObject(r.body)
    }

    suspend fun status(d: PairedDevice): JSONObject {
        val r = ParentClient.request(d.host, d.port, d.secret, "GET", "/api/v1/status")
        return JSONObject(r.body)
    }

    suspend fun apps(d: PairedDevice): JSONArray {
        val r = ParentClient.request(d.host, d.port, d.secret, "GET", "/api/v1/apps")
        // Expects the reply to be an object holding an "apps" array.
        return JSONObject(r.body).getJSONArray("apps")
    }

    suspend fun usage(d: PairedDevice, day: String): JSONObject {
        val r = ParentClient.request(d.host, d.port, d.secret, "GET", "/api/v1/usage?day=$day")
        return JSONObject(r.body)
    }

    /**
     * Yields the bytes only on status 200; any other status or any exception gives null.
     */
    suspend fun icon(d: PairedDevice, pkg: String): ByteArray? = try {
        val r = ParentClient.requestBytes(d.host, d.port, d.secret, "GET", "/api/v1/icon?pkg=$pkg")
        if (r.first == 200) r.second else null
    } catch (_: Exception) { null }

    suspend fun setPolicy(d: PairedDevice, policyJson: JSONObject) {
        ParentClient.request(d.host, d.port, d.secret, "POST",
            "/api/v1/policy", policyJson.toString().toByteArray(Charsets.UTF_8))
    }

    suspend fun toggleApp(d: PairedDevice, pkg: String, suspended: Boolean) {
        val body = JSONObject().put("pkg", pkg).put("suspended", suspended)
        ParentClient.request(d.host, d.port, d.secret, "POST",
            "/api/v1/toggleApp", body.toString().toByteArray(Charsets.UTF_8))
    }

    suspend fun action(d: PairedDevice, action: String, extra: JSONObject? = null): JSONObject {
        val body = JSONObject().put("action", action)
        // Copies each top-level key of extra into the body; an "action" key in extra overwrites
        // the action argument, since it is put later.
        extra?.keys()?.forEach { body.put(it, extra.get(it)) }
        val r = ParentClient.request(d.host, d.port, d.secret, "POST",
            "/api/v1/action", body.toString().toByteArray(Charsets.UTF_8))
        return JSONObject(r.body)
    }
}
