/*
 * Exercises the ranking bridge end to end against a local MockWebServer and, for the DNS fallback,
 * a small UDP responder. JUnit builds a new instance per test, so each test gets its own server
 * and a freshly started activity, and tearDown shuts the server down. Responses are queued before
 * rank is called, because the bridge sends JSON first and sends the form only after a non-2xx or
 * failed JSON attempt.
 */
package com.example.new_make_money

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.ServerSocket
import java.net.UnknownHostException
import kotlin.concurrent.thread
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RankingBridgeTest {
    private val server = MockWebServer()
    private val activity = startApp()
    /**
     * The space in the player value shows up as '+' in the form body.
     */
    private val payload = mapOf("player" to "ann lee", "score" to 4200)

    @After
    fun tearDown() = server.shutdown()

    /**
     * Answers the channel's reply map, or null when the bridge refused the url.
     */
    private fun rank(url: String?) =
        activity.dart("big_money/ranking", "request", mapOf("url" to url, "payload" to payload)).value as Map<*, *>?

    private fun url() = "http://localhost:${server.port}/rank"

    @Test
    fun aRankingRequestIsPostedAsJson() {
        server.enqueue(MockResponse().setBody("""{"rank":3}"""))

        assertEquals(mapOf("statusCode" to 200, "body" to """{"rank":3}""", "attempt" to "json"), rank(url()))
        val seen = server.takeRequest()
        // Checked by prefix, because the JSON content type carries a charset suffix.
        assertTrue(seen.getHeader("Content-Type")!!.startsWith("application/json"))
        val json = JSONObject(seen.body.readUtf8())
        assertEquals("ann lee", json.getString("player"))
        assertEquals(4200, json.getInt("score"))
    }

    @Test
    fun aServerRefusingJsonGetsTheForm() {
        server.enqueue(MockResponse().setResponseCode(415))
        server.enqueue(MockResponse().setBody("ok"))

        assertEquals(mapOf("statusCode" to 200, "body" to "ok", "attempt" to "form"), rank(url()))
        // Discards the refused JSON request so the next take returns the form request.
        server.takeRequest()
        val form = server.takeRequest()
        assertTrue(form.getHeader("Content-Type")!!.startsWith("application/x-www-form-urlencoded"))
        assertEquals("player=ann+lee&score=4200", form.body.readUtf8())
    }

    @Test
    fun failuresAnswerTheLastAttempt() {
        server.enqueue(MockResponse().setResponseCode(415))
        server.enqueue(MockResponse().setResponseCode(503).setBody("busy"))
        val refused = rank(url())!!
        assertEquals(503, refused["statusCode"])
        assertEquals("busy", refused["body"])
        assertEquals("form", refused["attempt"])

        // Binds a free port and closes it at once, so connections to it are refused and both
        // attempts fail.
        val closedPort = ServerSocket(0).use { it.localPort }
        val unreachable = rank("http://localhost:$closedPort/rank")!!
        assertEquals(-1, unreachable["statusCode"])
        // With both attempts failing, the answer is the form attempt's, with statusCode -1 and a
        // non-empty error.
        assertEquals("form", unreachable["attempt"])
        assertTrue(unreachable["error"].toString().isNotEmpty())

        // A blank url is answered with null before any request is built.
        assertNull(rank(" "))
    }

    @Test
    fun fallbackDnsAnswersWhatTheSystemCannotResolve() {
        // The responder binds UDP port 53 on its own loopback address, so the fallback resolver
        // can be pointed at it.
        val resolverAddress = InetAddress.getByName("127.0.0.77")
        DatagramSocket(53, resolverAddress).use { resolver ->
            val responder = thread { repeat(2) { answerQuery(resolver) } }
            val dns = RankingFallbackDns(listOf("127.0.0.77"))

            // Each lookup sends one query, which is why the responder thread answers exactly two.
            assertEquals(listOf("127.0.0.9"), dns.lookup("scores.ranking.invalid").map { it.hostAddress })
            // The unknown name gets a reply with no records, and lookup then throws
            // UnknownHostException.
            assertThrows(UnknownHostException::class.java) { dns.lookup("nowhere.ranking.invalid") }
            // Waits up to five seconds for the responder, so the socket is not closed while the
            // responder is still running.
            responder.join(5_000)
        }
    }

    // A small DNS responder: knows one name, and answers every other with no records.
    private fun answerQuery(socket: DatagramSocket) {
        // Reads one query of up to 512 bytes; the reply goes back to the sender's address.
        val packet = DatagramPacket(ByteArray(512), 512)
        socket.receive(packet)
        val query = packet.data.copyOf(packet.length)
        // The name starts at offset 12. Each label is a length byte followed by that many bytes,
        // and the name ends at a zero byte; for the label scores the length byte is 6, so end
        // moves on by 7.
        var end = 12
        val labels = mutableListOf<String>()
        while (query[end].toInt() != 0) {
            labels += String(query, end + 1, query[end].toInt())
            end += query[end] + 1
        }
        // The question is echoed back: the name through its zero byte, plus the four bytes after
        // it.
        val question = query.copyOfRange(12, end + 5)
        val known = labels.joinToString(".") == "scores.ranking.invalid"
        // The reply starts with the query's first two bytes so the resolver can pair it with its
        // query. The eighth byte is 1 only for the known name, matching whether the answer record
        // is appended.
        val header = byteArrayOf(query[0], query[1], 0x81.toByte(), 0x80.toByte(), 0, 1, 0, if (known) 1 else 0, 0, 0, 0, 0)
        val answer = byteArrayOf(0xc0.toByte(), 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 127, 0, 0, 9)
        val response = header + question + if (known) answer else ByteArray(0)
        socket.send(DatagramPacket(response, response.size, packet.socketAddress))
    }
}
