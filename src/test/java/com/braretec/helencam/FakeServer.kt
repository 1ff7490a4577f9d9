/*
 * Serves as MockWebServer's dispatcher: each request is recorded first and then answered by path.
 * A request without the expected X-Helen-Code gets 401. The version and config paths return fixed
 * bodies. Events and recording summaries are JSON built around the current time and date. Any
 * other path returns plain text that no player can decode. Tests read the recorded requests back
 * through paths.
 */
package com.braretec.helencam

import java.time.LocalDate
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** A server for the app's tests: it checks the access code, answers the JSON calls and records every request. */
class FakeServer(
    private val code: String = "1234",
    youtubeUrl: String? = "https://www.youtube.com/@helen",
    cams: String = """[{"id":"back_yard","label":"Backyard"},{"id":"porch","label":"Porch"}]""",
) : Dispatcher() {
    /**
     * Becomes the dispatcher before start, so every request from the first one is answered here.
     */
    val server = MockWebServer().also { it.dispatcher = this; it.start() }
    /**
     * Trailing slash trimmed, matching the form the app stores after setup.
     */
    val base = server.url("").toString().trimEnd('/')
    /**
     * Copy-on-write because the server thread appends while the test thread reads.
     */
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    private val now = System.currentTimeMillis() / 1000
    /**
     * The extra key checks that unknown fields are ignored. A null youtubeUrl leaves the key out,
     * while a blank string sends it as blank.
     */
    private val config = """{"cams":$cams,""" +
        (youtubeUrl?.let { """"youtubeUrl":"$it",""" } ?: "") + """"brandName":"Helen Test","extra":1}"""

    override fun dispatch(request: RecordedRequest): MockResponse {
        requests += request
        val path = request.path.orEmpty()
        return when {
            // Checked before any path match, so even unknown paths need the code.
            request.getHeader("X-Helen-Code") != code -> MockResponse().setResponseCode(401)
            path == "/api/version" -> MockResponse().setBody("0.14.1")
            path == "/app/config" -> MockResponse().setBody(config)
            path.startsWith("/api/events?") -> MockResponse().setBody(
                """[{"id":"e1","camera":"back_yard","label":"cat","start_time":${now - 60},"end_time":${now - 48},"has_clip":true},
                   {"id":"e2","camera":"porch","label":"cat","start_time":${now - 30},"has_clip":true}]"""
            )
            path.contains("/recordings/summary") ->
                MockResponse().setBody("""[{"day":"${LocalDate.now()}","hours":[{"hour":"14","duration":3600},{"hour":"15","duration":0}]}]""")
            // Not a picture or a video, so the player fails at once, without the retries a 404 gets.
            else -> MockResponse().setBody("no media here")
        }
    }

    /**
     * Paths include the query string, so a prefix can pin exact parameters.
     */
    fun paths(prefix: String) = requests.mapNotNull { it.path }.filter { it.startsWith(prefix) }
}
