/*
 * Tests FrigateApi against a MockWebServer, queuing one response per call. The code lambda reads
 * the mutable code field, so a test can change the access code between calls. The checks cover
 * when the header is sent, how status codes map to errors, config decoding, unreadable events and
 * recordings, and base URL normalisation.
 */
package com.braretec.helencam.data

import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class FrigateApiTest {
    private val server = MockWebServer().apply { start() }
    private val base = server.url("").toString().trimEnd('/')
    private var code = "1234"
    /**
     * The lambda is read again for each call, so reassigning code changes the header on the next
     * request.
     */
    private val api = FrigateApi { code }

    @After fun stop() = server.shutdown()

    /**
     * A blank body still counts as connected, and a blank code sends no header at all. 403 is
     * flagged as a rejected code while 500 is not, and an ftp URL is refused as a bad URL.
     */
    @Test fun connectionSendsTheCodeOnlyWhenSetAndTellsARejectedCodeFromOtherErrors() = runBlocking {
        server.enqueue(MockResponse().setBody("  "))
        assertEquals(ApiResult.Ok("ok"), api.testConnection(base))
        assertEquals("1234", server.takeRequest().getHeader("X-Helen-Code"))

        code = " "
        server.enqueue(MockResponse().setResponseCode(403))
        assertEquals(ApiResult.Err("Access code rejected (403)", true), api.testConnection(base))
        assertNull(server.takeRequest().getHeader("X-Helen-Code"))
        server.enqueue(MockResponse().setResponseCode(500))
        assertEquals(ApiResult.Err("Server error 500"), api.testConnection(base))
        assertEquals(ApiResult.Err("Bad server URL"), api.testConnection("ftp://camhost"))
    }

    /**
     * Unknown keys are skipped and missing fields keep their defaults, but a cam without a label
     * makes the whole config null.
     */
    @Test fun configKeepsDefaultsForAbsentFieldsAndIsNullWhenUnreadable() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"brandName":"Helen","notOurs":[1]}"""))
        assertEquals(AppConfig(brandName = "Helen"), api.fetchAppConfig(base))
        server.enqueue(MockResponse().setBody("""{"cams":[{"id":"porch"}]}"""))
        assertNull(api.fetchAppConfig(base))
    }

    /**
     * A body of the wrong shape, or a day entry without its day, gives an Err with a readable
     * prefix rather than throwing.
     */
    @Test fun unreadableEventsAndRecordingsBecomeErrors() = runBlocking {
        server.enqueue(MockResponse().setBody("{}"))
        assertTrue((api.fetchEvents(base, listOf("porch"), null) as ApiResult.Err).message.startsWith("Could not read events"))
        server.enqueue(MockResponse().setBody("""[{"hours":[]}]"""))
        assertTrue((api.fetchRecordingSummary(base, "porch", "UTC") as ApiResult.Err).message.startsWith("Could not read recordings"))
    }

    /**
     * An address without a scheme gets https, and spaces and trailing slashes are removed. Blank
     * input stays empty.
     */
    @Test fun baseDefaultsToHttpsWithoutTrailingSlashes() {
        assertEquals("https://camhost:5000", Urls.normalizeBase("  camhost:5000// "))
        assertEquals("", Urls.normalizeBase("   "))
    }
}
