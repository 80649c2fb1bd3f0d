// Stand-in for the Kakao AdFit ad server (ad services are not rebuilt): a plain HTTP server on this
// machine that answers GET /native?id=UNIT&cnt=N with up to N of the ads it was given for that
// unit, in the response format AdRequest and NativeAdParser read. Point the setting
// "adfit.server.url" (AdUrlBuilder) at url().
package com.kakao.adfit.server

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.util.UUID

class AdFitStandInServer(private val inventory: Map<String, List<JSONObject>>, private val cacheTimeMillis: Long) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    var requests = 0
        private set

    init {
        server.createContext("/native") { exchange ->
            requests++
            val query = exchange.requestURI.rawQuery.orEmpty().split("&")
                .associate { it.substringBefore("=") to it.substringAfter("=", "") }
            val ads = inventory[query["id"]].orEmpty().take(query["cnt"]?.toIntOrNull() ?: 1)
            val body = JSONObject()
                .put("id", UUID.randomUUID().toString())
                .put("options", JSONObject().put("cacheTime", cacheTimeMillis))
                .put("ads", JSONArray(ads))
                .toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    fun url() = "http://127.0.0.1:${server.address.port}"

    fun stop() = server.stop(0)
}
