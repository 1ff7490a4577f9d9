/*
 * The screens HelenRoot can show; only Player carries data, a PlaySpec.
 */
package com.braretec.helencam

import com.braretec.helencam.ui.PlaySpec

sealed class Nav {
    data object Setup : Nav()
    data object Home : Nav()
    data class Player(val spec: PlaySpec) : Nav()
}
