/*
 * Holds two composable lambdas for the archive tab: the inside of a row-scoped button that pairs a
 * video icon with a label, and a column-scoped notice. Neither lambda reads outside state, so each
 * is built once and reused at every call.
 */
package com.braretec.helencam.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SmartDisplay
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
Compose implementation detail for [ArchiveTab]; do not reference from non-generated code.
 */
object ComposableSingletonsArchiveTabKt {
  /**
   * The icon has no content description because the label beside it names the action. The Spacer
   * sets no width, so the gap comes from the label's two leading spaces.
   */
  internal val openYouTubeButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Filled.SmartDisplay,
      contentDescription = null
    )
    Spacer(modifier = Modifier.height(0.dp))
    Text("  Open Mira on YouTube")
  }

  /**
   * Centred text, padded 16dp on all sides, in the theme's muted onSurfaceVariant colour.
   */
  internal val comingSoonNotice: @Composable ColumnScope.() -> Unit = {
    Text(
      text = "Coming soon — the channel goes public once the first batch of clips is curated. The app picks it up automatically.",
      modifier = Modifier.padding(16.dp),
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.bodyMedium,
      textAlign = TextAlign.Center
    )
  }
}
