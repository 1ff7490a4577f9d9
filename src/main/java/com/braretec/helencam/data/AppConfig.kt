package com.braretec.helencam.data

import kotlinx.serialization.Serializable

/**
 * Absent fields decode to these defaults; an explicit empty cams list stays empty.
 */
@Serializable
data class AppConfig(
    val cams: List<CamInfo> = DEFAULT_CAMS,
    val youtubeUrl: String? = null,
    val brandName: String? = null,
) {
    companion object {
        /** Default cam list, used when no cams are given. */
        val DEFAULT_CAMS: List<CamInfo> = listOf(
            CamInfo("back_yard", "Backyard"),
            CamInfo("cat_food_bowl", "Food Bowl"),
        )
    }
}
