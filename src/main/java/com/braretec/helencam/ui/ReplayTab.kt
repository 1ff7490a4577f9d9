/*
 * Builds the replay screen, where the user picks either a list of recorded events or a per-day
 * list of recordings for one cam, and passes the chosen item to onPlay. ReplayTab keeps the mode,
 * the selected chip index and the cat filter, and passes them down as plain parameters.
 * MomentsList and TimelineList each keep their own loading, error and data state and fill it from
 * app.api in a LaunchedEffect keyed on their inputs. Each list shows a blank centered box while
 * loading, then an error, an empty message or a LazyColumn. The formatting helpers at the end
 * produce the date, time and hour texts in the US locale.
 */
package com.braretec.helencam.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.braretec.helencam.HelenApp
import com.braretec.helencam.data.ApiResult
import com.braretec.helencam.data.AppConfig
import com.braretec.helencam.data.FrigateEvent
import com.braretec.helencam.data.RecordingDaySummary
import com.braretec.helencam.data.Urls
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Replay tab: find a moment and play it. Two modes:
 *  - Moments: Frigate events (cats only or all motion) for all cams or one, as a list with
 *    thumbnails.
 *  - Timeline: the recording summary of one cam by day; picking an hour plays that hour.
 */
@Composable
fun ReplayTab(
    app: HelenApp,
    config: AppConfig,
    modifier: Modifier = Modifier,
    onPlay: (PlaySpec) -> Unit,
) {
    // Read from settings again on every recomposition, so a changed base URL reaches both lists on
    // the next pass.
    val base = Urls.normalizeBase(app.settings.baseUrl)
    // The zone is captured once per composition, so a system zone change made while the tab is
    // shown is not picked up.
    val zone = remember { ZoneId.systemDefault() }
    var mode by remember { mutableIntStateOf(0) } // 0 = Moments, 1 = Timeline
    // This is an index into list, not a cam id, so its meaning depends on the current mode and the
    // onClick handlers below adjust it when the mode changes.
    var selected by remember { mutableIntStateOf(0) } // selected "all"/cam chip
    var catOnly by remember { mutableStateOf(true) }

    // Rebuilt on every recomposition. Only Moments puts "all" at index 0, so the mode chips shift
    // the selected index by one to keep the same cam.
    val list = buildList {
        // With cams a and b, Moments gives [all, a, b] and Timeline gives [a, b], so cam b is
        // index 2 in one mode and index 1 in the other.
        if (mode == 0) add("all" to "All cams")
        addAll(config.cams.map { it.id to it.label })
    }

    Column(modifier = modifier.fillMaxSize()) {
        // Mode toggle + feed filters.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Coming from Timeline, index 1 (b) becomes 2, which is still b. Clicking Moments
            // while already in Moments leaves the index unchanged.
            FilterChip(
                selected = mode == 0,
                onClick = { if (mode == 1) selected += 1; mode = 0 },
                label = { Text("Moments") },
                colors = chipColors(),
            )
            // Coming from Moments, index 2 (b) becomes 1. The "all" entry at index 0 stays at 0
            // and so maps to the first cam.
            FilterChip(
                selected = mode == 1,
                onClick = { if (mode == 0) selected = (selected - 1).coerceAtLeast(0); mode = 1 },
                label = { Text("Timeline") },
                colors = chipColors(),
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Highlighting uses the clamped index, so a stale index past the end highlights the
            // last chip. When list is empty no chip is built, so the empty clamp range is never
            // evaluated.
            list.forEachIndexed { i, (_, label) ->
                FilterChip(
                    selected = selected.coerceIn(0, list.size - 1) == i,
                    onClick = { selected = i },
                    label = { Text(label) },
                    colors = chipColors(),
                )
            }
            // This chip exists only in Moments. It is drawn as selected when the filter is off,
            // and its label names the filter that is currently in effect.
            if (mode == 0) {
                FilterChip(
                    selected = !catOnly,
                    onClick = { catOnly = !catOnly },
                    label = { Text(if (catOnly) "Cats only" else "All motion") },
                    colors = chipColors(),
                )
            }
        }
        Spacer(Modifier.height(6.dp))

        if (mode == 0) {
            // The index is clamped to the current list; "all" in Moments becomes the first cam in
            // Timeline.
            val sel = selected.coerceIn(0, list.size - 1)
            // "all" expands to every configured cam id, and any other entry yields a one-element
            // list with that cam.
            val cams = if (list[sel].first == "all") config.cams.map { it.id } else listOf(list[sel].first)
            // A null labels value asks for every event type, and "cat" restricts the query to
            // cats. camLabels lets each row show a readable cam name.
            MomentsList(
                app = app,
                base = base,
                zone = zone,
                cameras = cams,
                labels = if (catOnly) "cat" else null,
                camLabels = config.cams.associate { it.id to it.label },
                onPlay = onPlay,
            )
        } else if (list.isNotEmpty()) { // with no cams, Timeline has nothing to browse
            val sel = selected.coerceIn(0, list.size - 1)
            // The camera id and label come from the same list entry, so they always describe the
            // same cam.
            TimelineList(
                app = app,
                base = base,
                zone = zone,
                camera = list[sel].first,
                camLabel = list[sel].second,
                onPlay = onPlay,
            )
        }
    }
}

/**
 * Gives every chip on this screen the primary and onPrimary colours when it is selected.
 */
@Composable
private fun chipColors(): SelectableChipColors = FilterChipDefaults.filterChipColors(
    selectedContainerColor = MaterialTheme.colorScheme.primary,
    selectedLabelColor = MaterialTheme.colorScheme.onPrimary,
)

@Composable
private fun MomentsList(
    app: HelenApp,
    base: String,
    zone: ZoneId,
    cameras: List<String>,
    labels: String?,
    camLabels: Map<String, String>,
    onPlay: (PlaySpec) -> Unit,
) {
    // This starts as true, so the first frame shows the empty CenterBox before the effect has run.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // The State object is kept whole, not only read through a delegate, so it can be handed to
    // MomentsEventItem. events reads and writes through this same object.
    val eventsState = remember { mutableStateOf<List<FrigateEvent>>(emptyList()) }
    var events by eventsState

    // Compose compares keys with equals, so a newly built cams list with the same contents does
    // not restart the fetch.
    LaunchedEffect(cameras, labels) {
        loading = true
        error = null
        // On Ok the events are sorted newest first by startTime. On Err the previous events are
        // kept but are hidden, because the error branch wins below.
        when (val r = app.api.fetchEvents(base, cameras, labels, 100)) {
            is ApiResult.Ok -> events = r.value.sortedByDescending { it.startTime }
            is ApiResult.Err -> error = r.message
        }
        // This runs after both outcomes, which ends the blank loading state.
        loading = false
    }

    when {
        // The branch order matters: a load in progress hides everything else, and an error hides
        // any stale events.
        loading -> CenterBox {}
        // The elvis operator is needed because a delegated var cannot be smart-cast after the null
        // check.
        error != null -> CenterBox {
            Text(
                error ?: "",
                modifier = Modifier.padding(24.dp),
                color = MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center,
            )
        }
        // The empty-list text depends on whether the cat filter was applied.
        events.isEmpty() -> CenterBox {
            Text(
                if (labels == "cat") "No cat moments recorded yet.\nHelen is keeping a low profile."
                else "No motion events in the recent window.",
                modifier = Modifier.padding(24.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
        else -> LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // One item object is built per LazyColumn content pass and shared by all rows. Each
            // row calls it with its own index.
            val row = MomentsEventItem(base, zone, camLabels, onPlay, eventsState)
            items(events.size) { i -> with(row) { invoke(i) } }
        }
    }
}

/**
 * The whole card is tappable and calls onQuickPlay. The thumbnail URL comes from Urls.eventThumb
 * with the event id, and the image is cropped into a 116 by 74 dp box on black.
 */
@Composable
internal fun EventRow(
    ev: FrigateEvent,
    base: String,
    zone: ZoneId,
    camLabel: String,
    onQuickPlay: () -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable { onQuickPlay() },
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AsyncImage(
                model = Urls.eventThumb(base, ev.id),
                contentDescription = "moment",
                modifier = Modifier
                    .size(width = 116.dp, height = 74.dp)
                    .clip(RoundedCornerShape(topStart = 14.dp, bottomStart = 14.dp))
                    .background(Color.Black),
                contentScale = ContentScale.Crop,
            )
            Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                // The first character is title-cased in the US locale, so "cat" becomes "Cat". A
                // blank label falls back to "Motion".
                val label = ev.label.replaceFirstChar { it.titlecase(Locale.US) }
                Text(label.ifBlank { "Motion" }, fontWeight = FontWeight.Medium)
                Text(
                    camLabel,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // This gives, for example, "Today 3:05 PM  ·  12s". The duration is cut to whole
                // seconds by toInt, and the part is omitted when durationSec is null.
                Text(
                    eventTime(ev, zone) +
                        (ev.durationSec?.let { "  ·  ${it.toInt()}s" } ?: ""),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

@Composable
private fun TimelineList(
    app: HelenApp,
    base: String,
    zone: ZoneId,
    camera: String,
    camLabel: String,
    onPlay: (PlaySpec) -> Unit,
) {
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    val daysState = remember { mutableStateOf<List<RecordingDaySummary>>(emptyList()) }
    var days by daysState

    // The effect is keyed only on camera, so switching cams refetches but a change to zone or base
    // alone does not.
    LaunchedEffect(camera) {
        loading = true
        error = null
        // The zone id is sent along so the server can group recordings into days and hours in that
        // zone.
        when (val r = app.api.fetchRecordingSummary(base, camera, zone.id)) {
            is ApiResult.Ok -> days = r.value
            is ApiResult.Err -> error = r.message
        }
        loading = false
    }

    when {
        loading -> CenterBox {}
        error != null -> CenterBox {
            Text(
                error ?: "",
                modifier = Modifier.padding(24.dp),
                color = MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center,
            )
        }
        // No days at all gets a start-up message. A day with no usable hours is handled inside
        // DayCard.
        days.isEmpty() -> CenterBox {
            Text(
                "Doorbell is starting up.\nHelen will have footage here soon.",
                modifier = Modifier.padding(24.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
        else -> LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The list is a header text, then the assist chip, then one item per day, then a
            // trailing spacer.
            item {
                Text(
                    "Browse $camLabel by date, then pick an hour to scan-line through it.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            item { with(TimelineAssistChip(onPlay, base, camera, camLabel)) { invoke() } }
            // As in MomentsList, one shared object renders every day by index from daysState.
            val row = TimelineDayItem(zone, onPlay, base, camera, camLabel, daysState)
            items(days.size) { i -> with(row) { invoke(i) } }
            item { Spacer(Modifier.height(4.dp)) }
        }
    }
}

/**
 * Shows one day with a chip for each hour that has footage. A tap on a chip passes that hour as an
 * Int to onPickHour.
 */
@Composable
internal fun DayCard(
    day: RecordingDaySummary,
    zone: ZoneId,
    onPickHour: (Int) -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(Modifier.padding(14.dp)) {
            Text(prettyDay(day.day), fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
            // Each hour string is trimmed and parsed, and entries that do not parse or have a
            // duration of 0 or less are dropped. For example, " 9" with 120, "14" with 0, and "x"
            // give [9]. Duplicates are kept.
            val hours = day.hours
                .mapNotNull { it.hour.trim().toIntOrNull()?.takeIf { _ -> it.duration > 0 } }
                .sortedDescending()
            if (hours.isEmpty()) {
                Text(
                    "No footage stored for this day",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                // Hours descending with AM/PM labels, newest hours first.
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    hours.forEach { h ->
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(10.dp))
                                .background(MaterialTheme.colorScheme.surfaceVariant)
                                .clickable { onPickHour(h) }
                                .padding(horizontal = 12.dp, vertical = 8.dp),
                        ) {
                            Text(hourLabel(h), style = MaterialTheme.typography.labelLarge)
                        }
                    }
                }
            }
        }
    }
}

/**
 * The 60 dp bottom padding lifts the centered content above the true middle of the screen.
 */
@Composable
private fun CenterBox(content: @Composable () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = 60.dp),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

/**
 * startTime is cut to whole seconds and shown in the given zone. The date part is "Today" or
 * "Yesterday" relative to the current date in that zone, or otherwise "MMM d", giving for example
 * "Mar 3 7:05 AM".
 */
internal fun eventTime(ev: FrigateEvent, zone: ZoneId): String {
    val dt = Instant.ofEpochSecond(ev.startTime.toLong()).atZone(zone)
    val today = LocalDate.now(zone)
    val day = when (dt.toLocalDate()) {
        today -> "Today"
        today.minusDays(1) -> "Yesterday"
        else -> dt.format(DateTimeFormatter.ofPattern("MMM d", Locale.US))
    }
    return "$day ${dt.format(DateTimeFormatter.ofPattern("h:mm a", Locale.US))}"
}

/**
 * The day is parsed as an ISO date such as 2024-03-04. It is compared with today in the system
 * default zone, not a passed zone, and other dates are shown like "Mon, Mar 4".
 */
internal fun prettyDay(day: String): String {
    return try {
        val d = LocalDate.parse(day)
        val today = LocalDate.now()
        when {
            d == today -> "Today"
            d == today.minusDays(1) -> "Yesterday"
            else -> d.format(DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US))
        }
    } catch (e: Throwable) {
        // Any parse or format failure shows the raw string unchanged.
        day
    }
}

/**
 * Converts a 24-hour value to a 12-hour label: 0 gives "12 AM", 9 gives "9 AM", 12 gives "12 PM"
 * and 15 gives "3 PM".
 */
internal fun hourLabel(h: Int): String = when {
    h == 0 -> "12 AM"
    h < 12 -> "$h AM"
    h == 12 -> "12 PM"
    else -> "${h - 12} PM"
}
