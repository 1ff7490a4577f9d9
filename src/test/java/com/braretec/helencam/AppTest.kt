/*
 * Drives the whole app through MainActivity under Robolectric, with a FakeServer as its backend.
 * Each test calls launch first. It starts a server and, unless setUp is false, stores that
 * server's address and code in Settings so the app opens on Home. close shuts down both the
 * activity and the server. The waits poll the Compose tree or the server's recorded paths while
 * advancing the main looper, because player and network work only moves as that clock moves.
 * Assertions check both what the user sees and the exact request paths the app sends.
 */
package com.braretec.helencam

import android.content.Intent
import android.content.pm.ActivityInfo
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.braretec.helencam.data.Settings
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Each job of the app, used through MainActivity as a person would, against a local server. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Empty compose rule, because launch starts the activity through ActivityScenario rather than
     * through the rule.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var fake: FakeServer
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * Fetched on each use, so it always returns the application instance Robolectric created for
     * the current test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<HelenApp>()

    private fun launch(setUp: Boolean = true, server: FakeServer = FakeServer()) {
        fake = server
        // Written before the activity starts, so the app finds a finished setup at launch. 1234
        // matches FakeServer's default code.
        if (setUp) app.settings.apply { baseUrl = fake.base; accessCode = "1234"; configured = true }
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Lets Robolectric's clock run while waiting: the player's thread schedules its work by it. */
    private fun waitUntil(condition: () -> Boolean) =
        rule.waitUntil(5_000) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); condition() }

    /**
     * Passes once any node shows exactly this text. fetchSemanticsNodes returns an empty list
     * while the text is absent, rather than failing.
     */
    private fun waitFor(text: String) = waitUntil { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Passes once the server has recorded at least one path starting with prefix.
     */
    private fun waitForRequest(prefix: String) = waitUntil { fake.paths(prefix).isNotEmpty() }

    /**
     * Runs after each test. Every test must have called launch, or the lateinit fields throw here.
     */
    @After fun close() {
        scenario.close()
        fake.server.shutdown()
    }

    /**
     * The first Connect with empty fields brings up the address prompt. The wrong code 999 is then
     * rejected and configured stays false. Finally the padded " 1234 " is accepted, and the
     * address typed with a trailing slash is stored without it.
     */
    @Test fun setupChecksAddressAndCodeThenOpensHome() {
        launch(setUp = false)
        rule.onNodeWithText("Connect").performClick()
        waitFor("Enter the server address")
        rule.onNodeWithText("Server address").performTextInput(fake.base + "/")
        rule.onNodeWithText("Access code").performTextInput("999")
        rule.onNodeWithText("Connect").performClick()
        waitFor("That access code was rejected")
        assertFalse(app.settings.configured)

        rule.onNodeWithText("Access code").performTextReplacement(" 1234 ")
        rule.onNodeWithText("Connect").performClick()
        waitFor("Helen Test")
        // A fresh Settings on the application reads the same preferences file, so this checks the
        // stored values rather than screen state.
        Settings(app).run { assertEquals(listOf(fake.base, "1234", true), listOf(baseUrl, accessCode, configured)) }

        rule.onNodeWithContentDescription("Settings").performClick()
        rule.onNodeWithText("Save & reconnect").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        waitFor("Watching Mira, live")
    }

    /**
     * Because FakeServer answers media with plain text, HLS fails, MP4 is tried once, and Retry
     * appears. Before Retry, each stream URL is requested exactly once. Retry then asks for the
     * MP4 again rather than the HLS stream.
     */
    @Test fun liveShowsSnapshotsAndPlaysWithFallbackRetryRotateAndBack() {
        launch()
        waitFor("Backyard")
        waitForRequest("/api/back_yard/latest.jpg?h=360&ts=")
        rule.onNodeWithText("Backyard").performClick()
        waitFor("Retry")
        assertEquals(1, fake.paths("/api/go2rtc/api/stream.m3u8?src=back_yard").size)
        assertEquals(1, fake.paths("/api/go2rtc/api/stream.mp4?src=back_yard").size)
        rule.onNodeWithText("Retry").performClick()
        waitUntil { fake.paths("/api/go2rtc/api/stream.mp4?src=back_yard").size == 2 }
        // Covers snapshots, config and media requests alike, so this shows the player's traffic
        // also carries the code header.
        assertTrue(fake.requests.all { it.getHeader("X-Helen-Code") == "1234" })

        // The first tap moves to landscape from the starting orientation, and the second tap
        // returns to portrait.
        rule.onNodeWithContentDescription("Rotate").performClick()
        scenario.onActivity { assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, it.requestedOrientation) }
        rule.onNodeWithContentDescription("Rotate").performClick()
        scenario.onActivity { assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, it.requestedOrientation) }
        rule.onNodeWithContentDescription("Back").performClick()
        waitFor("Watching Mira, live")
    }

    /**
     * The first events request filters on cats with clips for both cams, with the comma encoded as
     * %2C. The first Cat row plays e2's clip; e2 started 30 s ago and e1 started 60 s ago, so the
     * list is newest first. Turning Cats only off drops the labels parameter.
     */
    @Test fun momentsListNewestFirstPlayTheClipAndFilter() {
        launch()
        rule.onNodeWithText("Replay").performClick()
        waitFor("Cat")
        assertEquals(1, fake.paths("/api/events?cameras=back_yard%2Cporch&limit=100&include_thumbnails=0&labels=cat&has_clip=1").size)
        rule.onAllNodesWithText("Cat")[0].performClick()
        waitForRequest("/api/events/e2/clip.mp4")

        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Replay").performClick()
        rule.onNodeWithText("Cats only").performClick()
        waitForRequest("/api/events?cameras=back_yard%2Cporch&limit=100&include_thumbnails=0&has_clip=1")
    }

    /**
     * The summary has 2 PM with 3600 s and 3 PM with 0 s, so only hours with recordings are
     * listed. Splitting a VOD path such as /vod/back_yard/start/S/end/E on "/" gives "", vod,
     * back_yard, start, S, end, E, so indices 4 and 6 hold the bounds, which must differ by 3600.
     */
    @Test fun timelinePlaysTheLastHourAndAPickedHour() {
        launch()
        rule.onNodeWithText("Replay").performClick()
        rule.onNodeWithText("Timeline").performClick()
        waitFor("2 PM")
        assertTrue(fake.paths("/api/back_yard/recordings/summary?timezone=").isNotEmpty())
        rule.onAllNodesWithText("3 PM").assertCountEquals(0)
        rule.onNodeWithText("Last hour").performClick()
        waitFor("Backyard · last hour")
        val window = fake.paths("/vod/back_yard/start/").first().split("/")
        assertEquals(3600L, window[6].toLong() - window[4].toLong())

        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Replay").performClick()
        rule.onNodeWithText("Timeline").performClick()
        waitFor("2 PM")
        rule.onNodeWithText("2 PM").performClick()
        waitFor("Backyard · Today 2 PM")
        // 14:00 today in the device's zone, as epoch seconds. The picked hour then plays from
        // start to start + 3600.
        val start = LocalDate.now().atTime(14, 0).atZone(ZoneId.systemDefault()).toEpochSecond()
        waitForRequest("/vod/back_yard/start/$start/end/${start + 3600}/master.m3u8")
    }

    /**
     * With an empty cam list, the Timeline view offers no Last hour button, but the Moments choice
     * still shows.
     */
    @Test fun timelineWithNoCamsShowsNoList() {
        launch(server = FakeServer(cams = "[]"))
        waitFor("Helen Test")
        rule.onNodeWithText("Replay").performClick()
        rule.onNodeWithText("Timeline").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Last hour").assertDoesNotExist()
        rule.onNodeWithText("Moments").assertExists()
    }

    /**
     * Robolectric records the started VIEW intent instead of opening a browser, so the test can
     * read the link back.
     */
    @Test fun archiveOpensTheChannelLink() {
        launch()
        rule.onNodeWithText("Archive").performClick()
        rule.onNodeWithText("▶ Open the Juniper Archive").performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.youtube.com/@helen", intent.dataString)
    }

    /**
     * A blank youtubeUrl from the server counts as no link and shows the placeholder.
     */
    @Test fun archiveWithoutALinkShowsThePlaceholder() {
        launch(server = FakeServer(youtubeUrl = " "))
        waitFor("Helen Test")
        rule.onNodeWithText("Archive").performClick()
        rule.onNodeWithText("YouTube channel coming soon").assertExists()
    }
}
