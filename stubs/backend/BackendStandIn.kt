// Stand-in for the app's web back end (login, server list, version check, ip.php), which can't be
// had here. It serves stubs/backend/data.json on 127.0.0.1:18702 (/api/index/*) and :18703 (/ip.php);
// the app reaches it when the system property osc.api.host is 127.0.0.1.
package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class BackendStandIn(file: String = "stubs/backend/data.json") {
    /** The data file as loaded; a test may change it in place. */
    val data: JsonObject = Gson().fromJson(File(file).readText(), JsonObject::class.java)
    private val servers = listOf(18702, 18703).map { HttpServer.create(InetSocketAddress("127.0.0.1", it), 0) }

    fun start(): BackendStandIn {
        servers[0].createContext("/api/index/login") { reply(it, login(form(it))) }
        servers[0].createContext("/api/index/getList") { reply(it, ok(data["servers"])) }
        servers[0].createContext("/api/index/jhupgradation") { reply(it, ok(data["version"])) }
        servers[1].createContext("/ip.php") { ex ->
            val location = data["location"]
            val info = location?.let { JsonObject().apply { addProperty("ip", ex.remoteAddress.address.hostAddress); add("location", it) } }
            reply(ex, ok(info))
        }
        servers.forEach { it.start() }
        return this
    }

    fun stop() = servers.forEach { it.stop(0) }

    private fun login(fields: Map<String, String>): JsonObject {
        val account = data.getAsJsonArray("accounts").map { it.asJsonObject }
            .firstOrNull { it["user"].asString == fields["user"] && it["password"].asString == fields["password"] }
            ?: return JsonObject().apply { addProperty("code", 0); addProperty("msg", "账号或密码错误") }
        return ok(JsonObject().apply {
            addProperty("user", account["vpnUser"].asString)
            addProperty("pass", account["vpnPass"].asString)
            add("expiretime", account["expiretime"])
            add("connum", account["connum"])
        })
    }

    private fun ok(body: Any?) = JsonObject().apply {
        addProperty("code", 1)
        addProperty("msg", "success")
        add("data", Gson().toJsonTree(body))
    }

    private fun form(ex: HttpExchange): Map<String, String> =
        ex.requestBody.readBytes().toString(Charsets.UTF_8).split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun reply(ex: HttpExchange, body: JsonObject) {
        val bytes = body.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}

/** Runs the stand-in until the process is stopped. */
fun main() {
    BackendStandIn().start()
    println("back end stand-in on 127.0.0.1:18702 and :18703")
}
