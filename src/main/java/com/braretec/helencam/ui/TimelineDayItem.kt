/*
 * Renders one recording-day card of a lazy list by index and plays the hour picked on it. DayCard
 * reports an hour, and the remembered callback turns the day string plus that hour into an epoch
 * start in zone. It then asks Urls.vodRange for a one-hour span and passes a titled PlaySpec.Vod
 * to onPlay.
 */
package com.braretec.helencam.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.braretec.helencam.data.RecordingDaySummary
import com.braretec.helencam.data.Urls
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

internal class TimelineDayItem(
    private val zone: ZoneId,
    private val onPlay: (PlaySpec) -> Unit,
    private val base: String,
    private val camId: String,
    private val camLabel: String,
    private val days: MutableState<List<RecordingDaySummary>>
    ) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val d = days.value[index]
        val onPickHour = remember(this, d, zone, onPlay, base, camId, camLabel) {
            { hour: Int ->
                // An unparsable day is ignored rather than played
                val start = runCatching {
                    // An hour outside 0 to 23 makes LocalTime.of throw, and runCatching also turns
                    // that into no playback.
                    LocalDate.parse(d.day)
                        .atTime(LocalTime.of(hour, 0))
                        .atZone(zone)
                        .toEpochSecond()
                }.getOrNull()
                if (start != null) {
                    // For example, hour 13 in a UTC zone starts at that day's 13:00 UTC and ends
                    // 3600 seconds later.
                    val url = Urls.vodRange(base, camId, start, start + 3600)
                    val title = "$camLabel \u00b7 ${prettyDay(d.day)} ${hourLabel(hour)}"
                    onPlay(PlaySpec.Vod(url, title))
                }
            }
        }
        DayCard(
            day = d,
            zone = zone,
            onPickHour = onPickHour
        )
    }
}
