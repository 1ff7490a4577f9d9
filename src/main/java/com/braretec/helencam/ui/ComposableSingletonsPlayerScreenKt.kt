/*
 * Holds the player screen's back and rotate icons and its retry label, each built once and shared.
 */
package com.braretec.helencam.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ScreenRotation
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
Compose implementation detail for [PlayerScreen]; do not reference from non-generated code.
 */
object ComposableSingletonsPlayerScreenKt {
  /**
   * The white tint is a fixed colour, not a theme colour, so the icon stays white in both light
   * and dark themes.
   */
  internal val backIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = "Back",
      tint = Color.White
    )
  }

  /**
   * Tinted the same fixed white as the back icon, so the two controls match.
   */
  internal val rotateIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.ScreenRotation,
      contentDescription = "Rotate",
      tint = Color.White
    )
  }

  /**
   * The RowScope receiver fits a button's content slot.
   */
  internal val retryLabel: @Composable RowScope.() -> Unit = {
    Text("Retry")
  }
}
