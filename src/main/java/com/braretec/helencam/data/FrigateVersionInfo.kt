/*
 * Decodes a version reply; an absent version key yields null.
 */
package com.braretec.helencam.data

import kotlinx.serialization.Serializable

@Serializable
data class FrigateVersionInfo(
    val version: String? = null,
)
