package net.melsara.stub

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Collections
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the chat-completions language model the AI counsellor calls (not reachable here): a
 * local HTTP server that answers POST <url>completions with a streamed answer built from the question
 * it receives, as server-sent events ("data: {choices:[{delta:{content}}]}", then "data: [DONE]"), in
 * the line layout the app parses: advice; blank; three affirmations; blank; three quotes
 * ("text — author"); blank; three related questions. When the system prompt asks for an
 * introduction, line 2 introduces the quote's author and the rest moves down a line.
 */
class LanguageModelServer {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The request bodies received, oldest first. */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** The base URL to point the app at (NetworkModule.baseGptUrl). */
    val url: String get() = "http://127.0.0.1:${server.address.port}/v1/chat/"

    init {
        server.createContext("/v1/chat/completions") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            requests += body
            if (exchange.requestHeaders.getFirst("Authorization")?.startsWith("Bearer ") != true) {
                exchange.sendResponseHeaders(401, -1)
                exchange.close()
                return@createContext
            }
            val answer = answer(JSONObject(body).getJSONArray("messages"))
            exchange.responseHeaders.add("Content-Type", "text/event-stream")
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { out ->
                answer.chunked(6).forEach { piece ->
                    val event = JSONObject().put("choices", JSONArray().put(JSONObject().put("delta", JSONObject().put("content", piece))))
                    out.write("data: $event\n\n".toByteArray())
                    out.flush()
                }
                out.write("data: [DONE]\n\n".toByteArray())
            }
        }
    }

    fun start(): LanguageModelServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(messages: JSONArray): String {
        val all = (0 until messages.length()).map { messages.getJSONObject(it) }
        val system = all.lastOrNull { it.getString("role") == "system" }?.getString("content").orEmpty()
        // The app sends the history, the question, then (optionally) the profile line and the system prompt.
        val users = all.filter { it.getString("role") == "user" }.map { it.getString("content") }
        val question = users.lastOrNull { !PROFILE.containsMatchIn(it) } ?: users.lastOrNull().orEmpty()
        val topic = question.trim().trimEnd('?', '.', '!').ifEmpty { "this" }
        val lines = mutableListOf("About \"$topic\": name what you feel, take one small step today, and be kind to yourself.")
        if (system.contains("introduc", ignoreCase = true)) lines += "The words come from someone who lived through the same doubts."
        lines += listOf(
            "", "I can face $topic calmly.", "I grow a little every day.", "I am enough as I am.",
            "", "Well begun is half done. — Aristotle", "The journey of a thousand miles begins with one step. — Lao Tzu",
            "This too shall pass. — Persian proverb",
            "", "What is the smallest step I can take about $topic?", "Who could help me with $topic?",
            "How will I know that $topic is getting better?"
        )
        return lines.joinToString("\n")
    }

    private companion object {
        val PROFILE = Regex("^(Gender:|Job:|Age:|Name:|Style : )")
    }
}
