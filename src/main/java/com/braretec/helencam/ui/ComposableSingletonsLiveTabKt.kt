/*
 * Holds two text lambdas with a LazyItemScope receiver, so they can only be used as item content
 * inside a lazy list. Both use the theme's muted onSurfaceVariant colour.
 */
package com.braretec.helencam.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
Compose implementation detail for [LiveTab]; do not reference from non-generated code.
 */
object ComposableSingletonsLiveTabKt {
  /**
   * The heading line, in titleMedium style.
   */
  internal val liveHeader: @Composable LazyItemScope.() -> Unit = {
    Text(
      text = "Watching Mira, live",
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.titleMedium
    )
  }

  /**
   * A smaller bodySmall hint line that explains the refresh behaviour and the tap action to the
   * user.
   */
  internal val liveHint: @Composable LazyItemScope.() -> Unit = {
    Text(
      text = "Snapshots refresh every few seconds — tap a cam for full live video.",
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.bodySmall
    )
  }
}
