/*
 * Serializable pairing of a cam id with its display label, listed in AppConfig.cams.
 */
package com.braretec.helencam.data

import kotlinx.serialization.Serializable

@Serializable
data class CamInfo(val id: String, val label: String)
