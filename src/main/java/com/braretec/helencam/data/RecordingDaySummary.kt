package com.braretec.helencam.data

import kotlinx.serialization.Serializable

/** One recorded day of a camera: day is an ISO date, each hour "HH" with its recorded seconds. */
@Serializable
data class RecordingDaySummary(
    val day: String,
    val hours: List<RecordingHourSummary> = emptyList(),
)

@Serializable
data class RecordingHourSummary(
    val hour: String,
    val duration: Double = 0.0,
)
