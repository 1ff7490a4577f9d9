/*
 * Holds the home screen's fixed title and settings-icon lambdas, built once on this object and
 * shared across recompositions.
 */
package com.braretec.helencam.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
Compose implementation detail for [HomeScreen]; do not reference from non-generated code.
 */
object ComposableSingletonsHomeScreenKt {
  /**
   * Plain text with no receiver scope, so any slot taking a composable lambda can host it.
   */
  internal val defaultTitle: @Composable () -> Unit = {
    Text(
      text = "Mira Cam",
      fontWeight = FontWeight.SemiBold
    )
  }

  /**
   * Unlike decorative icons, this one has a content description because it stands alone with no
   * label beside it.
   */
  internal val settingsIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Settings,
      contentDescription = "Settings"
    )
  }
}
