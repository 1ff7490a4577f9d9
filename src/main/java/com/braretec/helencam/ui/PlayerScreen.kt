/*
 * Plays one PlaySpec full screen with ExoPlayer inside a PlayerView. Live cams get an HLS URL
 * built from the stored base address, while recordings and clips carry their own URL and title.
 * The player and the error text are remembered per spec. A DisposableEffect on the player attaches
 * the error listener, starts playback and releases the player when it leaves. On a live error the
 * listener switches once to an MP4 stream; later errors show the message with a Retry button that
 * prepares the same player again.
 */
package com.braretec.helencam.ui

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import com.braretec.helencam.HelenApp
import com.braretec.helencam.data.Urls

/**
 * Full-screen player. Media goes through the API's OkHttp client, so the access code goes with
 * every request. Live tries HLS first and plain MP4 once before it gives up.
 */
@Composable
fun PlayerScreen(app: HelenApp, spec: PlaySpec, onBack: () -> Unit) {
    val context = LocalContext.current
    val base = Urls.normalizeBase(app.settings.baseUrl)
    val (url, title) = when (spec) {
        is PlaySpec.Live -> Urls.liveHls(base, spec.camId) to spec.label
        is PlaySpec.Vod -> spec.url to spec.title
        is PlaySpec.Clip -> spec.url to spec.title
    }
    // Keyed on spec, so a new spec starts without the previous error showing.
    var error by remember(spec) { mutableStateOf<String?>(null) }
    // A new spec builds a new player, and the DisposableEffect keyed on the player then disposes
    // of, and releases, the old one.
    val player = remember(spec) {
        ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(OkHttpDataSource.Factory(app.api.client)))
            .build()
    }
    DisposableEffect(player) {
        // Local to this effect, so each player falls back at most once. Retry does not reset it,
        // so a failure after the fallback shows the error instead of switching again.
        var fellBack = false
        player.addListener(object : Player.Listener {
            override fun onPlayerError(e: PlaybackException) {
                // Only live streams fall back. A failing recording or clip goes straight to the
                // error text.
                if (spec is PlaySpec.Live && !fellBack) {
                    fellBack = true
                    // Swapping the media item and preparing again reuses the same player and
                    // listener for the MP4 attempt.
                    player.setMediaItem(MediaItem.fromUri(Urls.liveMp4(base, spec.camId)))
                    player.prepare()
                } else {
                    // Setting this state shows the overlay below. An exception without a message
                    // gets the generic text.
                    error = e.message ?: "Playback failed"
                }
            }
        })
        // The listener is added before the first prepare, so an error during the first load still
        // reaches it.
        player.setMediaItem(MediaItem.fromUri(url))
        player.playWhenReady = true
        player.prepare()
        // Runs when the screen leaves composition or the spec changes, so no player outlives its
        // screen.
        onDispose { player.release() }
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        AndroidView(
            factory = { PlayerView(it).apply { this.player = player } },
            modifier = Modifier.fillMaxSize(),
        )
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = ComposableSingletonsPlayerScreenKt.backIcon)
            Text(title, color = Color.White, modifier = Modifier.weight(1f))
            IconButton(
                onClick = {
                    (context as? Activity)?.let {
                        // Toggles between fixed landscape and portrait. Any other current value,
                        // such as unspecified before the first tap, goes to landscape.
                        it.requestedOrientation =
                            if (it.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    }
                },
                content = ComposableSingletonsPlayerScreenKt.rotateIcon,
            )
        }
        error?.let {
            Column(Modifier.align(Alignment.Center).padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(it, color = Color.White)
                // Clears the overlay and prepares the player again with the media item it holds
                // now. After a live fallback that is the MP4 URL, not HLS.
                Button(onClick = { error = null; player.prepare() }, content = ComposableSingletonsPlayerScreenKt.retryLabel)
            }
        }
    }
}
