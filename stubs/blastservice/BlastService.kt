/*
 * Stand-in for the blast web service (the real one drives WhatsApp sessions, so it is not rebuilt):
 * an HTTP server on 127.0.0.1 at a free port. POST /message/blast, /message/scan and
 * /user/disconnect answer {"code": ..., "message": ...}: 200 when the request carries what the
 * endpoint needs (a uid; for blast also a non-empty phones array and a message), else 400, as
 * for any other path.
 * It keeps each request it gets, path and body, in received.
 */
package blastservice

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class BlastService {
    val received = CopyOnWriteArrayList<Pair<String, String>>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { handle(it) }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        received.add(path to body)
        val fields = if (exchange.requestHeaders.getFirst("Content-Type").orEmpty().contains("json"))
            JsonParser().parse(body).asJsonObject
        else JsonObject().apply {
            body.split("&").filter { it.contains("=") }.forEach {
                addProperty(URLDecoder.decode(it.substringBefore("="), "UTF-8"), URLDecoder.decode(it.substringAfter("="), "UTF-8"))
            }
        }
        fun text(name: String) = fields.get(name)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        val valid = when (path) {
            "/message/blast" -> text("uid").isNotBlank() && text("message").isNotBlank() &&
                    fields.get("phones")?.takeIf { it.isJsonArray }?.asJsonArray?.size() ?: 0 > 0
            "/message/scan", "/user/disconnect" -> text("uid").isNotBlank()
            else -> false
        }
        val reply = (if (valid) """{"code":200,"message":"OK"}""" else """{"code":400,"message":"Bad request"}""").toByteArray()
        exchange.sendResponseHeaders(200, reply.size.toLong())
        exchange.responseBody.use { it.write(reply) }
    }
}
