/*
 * Decodes one event from JSON through kotlinx.serialization; snake_case keys map to properties,
 * and absent keys take the defaults shown.
 */
package com.braretec.helencam.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FrigateEvent(
    val id: String,
    val camera: String,
    val label: String = "",
    @SerialName("sub_label") val subLabel: String? = null,
    @SerialName("start_time") val startTime: Double = 0.0,
    @SerialName("end_time") val endTime: Double? = null,
    @SerialName("has_clip") val hasClip: Boolean = false,
    @SerialName("has_snapshot") val hasSnapshot: Boolean = false,
) {
    /**
     * Null while endTime is null; otherwise clamped at zero, so start 10.0 and end 7.5 give 0.0,
     * not -2.5.
     */
    val durationSec: Double?
        get() = endTime?.let { (it - startTime).coerceAtLeast(0.0) }
}
