/*
 * Runs the app's launch path under Robolectric with native graphics. It points NetworkModule's
 * language-model URL at a local LanguageModelServer, starts IntroActivity, checks that the next
 * activity started is MainActivity, and builds that activity from the same intent. It then prints
 * each visible, non-blank text on the main window and draws the decor view into a PNG under
 * target/screenshots. The server is stopped last.
 */
package net.melsara

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import net.melsara.ai.data.network.di.NetworkModule
import net.melsara.id.IntroActivity
import net.melsara.main.MainActivity
import net.melsara.stub.LanguageModelServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The app's start as the README runs it: IntroActivity with the real MelsaraApp, on to MainActivity.
 * Prints the texts on the main screen and writes target/screenshots/main.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Test
    fun introLeadsToMainScreen() {
        // The AI counsellor's language model: the local stand-in, which the app's endpoint setting points at.
        val languageModel = LanguageModelServer().start().also { NetworkModule.baseGptUrl = it.url }
        // The URL is set before any activity starts, so calls made during startup reach the local
        // server.
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val next = shadowOf(intro).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        // visible() attaches the window, so the decor view is laid out and has a size to draw.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
        ShadowLooper.idleMainLooper()
        val root = main.window.decorView
        texts(root).forEach { println("screen: $it") }
        // coerceAtLeast(1) keeps createBitmap from receiving a zero width or height if layout gave
        // the view none.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screenshots").mkdirs()
        // The quality value of 100 is ignored for PNG, which is lossless.
        File("target/screenshots/main.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        languageModel.stop()
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE hides its whole subtree, a
     * TextView contributes its text when it is not blank, and any other leaf view contributes
     * nothing.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
