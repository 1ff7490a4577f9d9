/*
 * Renders one event row of a lazy list by index from shared event state, and gives it a quick-play
 * callback that hands a titled clip PlaySpec to onPlay.
 */
package com.braretec.helencam.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.braretec.helencam.data.FrigateEvent
import com.braretec.helencam.data.Urls
import java.time.ZoneId

internal class MomentsEventItem(
    private val base: String,
    private val zone: ZoneId,
    private val camLabels: Map<String, String>,
    private val onPlay: (PlaySpec) -> Unit,
    private val events: MutableState<List<FrigateEvent>>
    ) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Reading events.value during composition makes the row recompose when the state changes;
        // index must fall inside the current list.
        val ev = events.value[index]
        val label = camLabels[ev.camera] ?: ev.camera
        // The callback is rebuilt only when the event or a captured value changes; a camera with
        // no label shows its raw id in the title.
        val onQuickPlay = remember(onPlay, base, ev, camLabels, zone) {
            {
                val url = Urls.eventClip(base, ev.id)
                val title = (camLabels[ev.camera] ?: ev.camera) + " \u00b7 " + eventTime(ev, zone)
                onPlay(PlaySpec.Clip(url, title))
            }
        }
        EventRow(
            ev = ev,
            base = base,
            zone = zone,
            camLabel = label,
            onQuickPlay = onQuickPlay
        )
    }
}
