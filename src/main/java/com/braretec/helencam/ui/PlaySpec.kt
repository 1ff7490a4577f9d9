/*
 * Because it is sealed, a when over it must handle live camera ids and titled VOD or clip URLs.
 */
package com.braretec.helencam.ui

/** What the player should play. */
sealed class PlaySpec {
    data class Live(val camId: String, val label: String) : PlaySpec()
    data class Vod(val url: String, val title: String) : PlaySpec()
    data class Clip(val url: String, val title: String) : PlaySpec()
}
