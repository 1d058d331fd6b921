// Stand-in for the child device, not the real child app: serves the parent/child HTTP contract of
// shared/DESIGN.md on 127.0.0.1 from its own state, which starts from stubs/child.json and keeps
// policy, suspension and lock in memory. Icons are the plain PNG placeholders in stubs/icons.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.velrera.core.Auth
import java.io.File
import java.net.InetSocketAddress
import java.time.LocalDate
import org.json.JSONArray
import org.json.JSONObject

class ChildStub(val id: String, var name: String, val code: String, port: Int = 0) {
    private val state = JSONObject(File("stubs/child.json").readText())
    val apps: JSONArray = state.getJSONArray("apps")
    var policy: JSONObject = state.getJSONObject("policy")
    var locked = false
    var lockedUntil = 0L
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port: Int get() = server.address.port

    init {
        server.createContext("/api/v1/") { ex -> try { handle(ex) } finally { ex.close() } }
        server.start()
    }

    fun stop() = server.stop(0)

    fun app(pkg: String?): JSONObject? =
        (0 until apps.length()).map { apps.getJSONObject(it) }.firstOrNull { it.getString("pkg") == pkg }

    /** Sums the usage records of one day, yyyy-MM-dd, per app. */
    private fun usage(day: String?): JSONObject {
        val perApp = LinkedHashMap<String, Int>()
        val records = state.getJSONArray("usage")
        for (i in 0 until records.length()) {
            val r = records.getJSONObject(i)
            if (LocalDate.now().minusDays(r.getLong("daysAgo")).toString() == day) perApp.merge(r.getString("pkg"), r.getInt("minutes"), Int::plus)
        }
        return JSONObject().put("day", day).put("total", perApp.values.sum())
            .put("apps", JSONArray(perApp.map { (pkg, m) -> JSONObject().put("pkg", pkg).put("minutes", m) }))
    }

    private fun status(): JSONObject {
        if (lockedUntil in 1..System.currentTimeMillis()) { locked = false; lockedUntil = 0 }
        return JSONObject().put("name", name).put("locked", locked).put("lockedUntil", lockedUntil)
            .put("usedToday", usage(LocalDate.now().toString()).getInt("total")).put("policy", policy)
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix("/api/v1/")
        val query = ex.requestURI.query?.substringAfter('=')
        val body = ex.requestBody.readBytes().decodeToString().ifBlank { "{}" }.let(::JSONObject)
        val ok = JSONObject().put("ok", true)
        if (path != "handshake" && ex.requestHeaders.getFirst("X-Auth") != Auth.secret(id, code)) return send(ex, 401)
        when (path) {
            "handshake" -> send(ex, 200, JSONObject().put("id", id).put("name", name))
            "status" -> send(ex, 200, status())
            "apps" -> send(ex, 200, JSONObject().put("apps", apps))
            "usage" -> send(ex, 200, usage(query))
            "icon" -> File("stubs/icons/$query.png").takeIf { app(query) != null && it.exists() }
                ?.let { send(ex, 200, it.readBytes()) } ?: send(ex, 404)
            "policy" -> { policy = body; send(ex, 200, ok) }
            "toggleApp" -> app(body.getString("pkg"))?.put("suspended", body.getBoolean("suspended"))
                ?.let { send(ex, 200, ok) } ?: send(ex, 404)
            "action" -> when (body.getString("action")) {
                "lock" -> {
                    locked = true
                    lockedUntil = if (body.has("minutes")) System.currentTimeMillis() + body.getLong("minutes") * 60000 else 0
                    send(ex, 200, status())
                }
                "unlock" -> { locked = false; lockedUntil = 0; send(ex, 200, status()) }
                else -> send(ex, 400)
            }
            else -> send(ex, 404)
        }
    }

    private fun send(ex: HttpExchange, code: Int, body: Any = JSONObject().put("error", code)) {
        val bytes = body as? ByteArray ?: body.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", if (body is ByteArray) "image/png" else "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }
}
