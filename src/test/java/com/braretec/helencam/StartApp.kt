package com.braretec.helencam

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the app under Robolectric, its host here; not a test (it asserts nothing, and `mvn test`
 * leaves it out). With -Dhelen.server (and -Dhelen.code) the app is set up for that server and opens
 * Home; without, it opens Setup as on first run. It prints the first screen's texts and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        System.getProperty("helen.server")?.let { server ->
            ApplicationProvider.getApplicationContext<HelenApp>().settings.apply {
                baseUrl = server
                accessCode = System.getProperty("helen.code", "")
                configured = true
            }
        }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // Two seconds for the config and the snapshots to load.
            repeat(40) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
                rule.waitForIdle()
                Thread.sleep(50)
            }
            println("Texts on the first screen: " + texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()))
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
    }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + node.children.flatMap(::texts)
}
