/*
 * Runs the counselling repository against a local HTTP server that replies with server-sent
 * events, then checks what the returned flow emits. Before each test, the server binds a free port
 * and the network module's base URL is pointed at it. The repository is built from the real
 * network module with a plain OkHttpClient. Each test sets the reply's status or adds a malformed
 * event, collects the whole flow, and asserts on the chunk statuses. The tests also check the
 * rebuilt text and the request body the server captured.
 */
package net.melsara.ai

import android.app.Application
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.Executor
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import net.melsara.ai.data.RemoteRepository
import net.melsara.ai.data.network.NetworkRemoteSource
import net.melsara.ai.data.network.di.NetworkModule
import net.melsara.ai.data.network.entity.ChatRequestModel
import net.melsara.ai.data.network.entity.MessageModel
import net.melsara.ai.util.Status
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The counsellor's answer streams from a chat-completions server on this machine. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CounselStreamTest {
    /**
     * Tests set status and brokenChunk before calling the repository; the handler reads them on
     * the server's thread. The handler writes requestBody, which is read only after the flow has
     * been fully collected.
     */
    private lateinit var server: HttpServer
    private var status = 200
    private var requestBody = ""
    private var brokenChunk = false
    private val answer = "Breathe.\n\nI am calm.\nI am enough.\nI grow.\n\nKeep going — Anon\n"

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, so the real port is only known from
        // server.address after binding.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/v1/chat/completions") { ex ->
            requestBody = ex.requestBody.readBytes().decodeToString()
            // The answer is cut into 7-character pieces, each sent as one delta event with its
            // newlines escaped for JSON; for example, ".\n\nI am" becomes the second event, and
            // [DONE] always closes the stream.
            val events = answer.chunked(7).joinToString("") { piece ->
                val escaped = piece.replace("\n", "\\n")
                "data: {\"choices\":[{\"delta\":{\"content\":\"$escaped\"}}]}\n\n"
            } + (if (brokenChunk) "data: {\"choices\":[\n\n" else "") + "data: [DONE]\n\n"
            // A non-200 status sends a single JSON error body instead of events, with a
            // Content-Length equal to its byte count.
            val bytes = (if (status == 200) events else "{\"error\":\"busy\"}").toByteArray()
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        // This must run after binding, because it uses the chosen port; the repository built later
        // reads this URL.
        NetworkModule.baseGptUrl = "http://127.0.0.1:${server.address.port}/v1/chat/"
    }

    @After
    fun stopServer() = server.stop(0)

    private fun repository() = RemoteRepository(
        NetworkRemoteSource(
            NetworkModule.provideGptInterface({ OkHttpClient() }, NetworkModule.provideGson(), Executor { it.run() })
        )
    )

    private val request = ChatRequestModel(messages = listOf(MessageModel("user", "I feel tired"), MessageModel("system", "counsel")))

    @Test
    fun streamedDeltasRebuildTheAnswerAndEnd() = runBlocking {
        // The repository is called as a function and returns a flow; toList gathers every emission
        // until the flow completes.
        val chunks = repository()(request).toList()

        assertEquals(Status.END, chunks.last().status)
        // Only SUCCESS chunks carry text; joining their first-choice deltas in order must give
        // back the original answer exactly.
        val text = chunks.filter { it.status == Status.SUCCESS }
            .joinToString("") { it.data?.choices?.firstOrNull()?.delta?.content ?: "" }
        assertEquals(answer, text)
        // The captured body shows that the repository asked for streaming and sent the user's
        // message.
        assertTrue(requestBody.contains("\"stream\":true"))
        assertTrue(requestBody.contains("I feel tired"))
    }

    @Test
    fun serverErrorGivesOneErrorChunk() = runBlocking {
        status = 500
        val chunks = repository()(request).toList()

        // A 500 reply yields exactly one ERROR chunk, with no END after it.
        assertEquals(listOf(Status.ERROR), chunks.map { it.status })
    }

    @Test
    fun brokenChunkEndsTheStreamWithAnError() = runBlocking {
        brokenChunk = true
        val chunks = repository()(request).toList()

        // The malformed event comes before [DONE], so the stream ends with ERROR instead of END.
        assertEquals(Status.ERROR, chunks.last().status)
    }
}
