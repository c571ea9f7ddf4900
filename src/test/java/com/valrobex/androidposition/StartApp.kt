package com.valrobex.androidposition

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valrobex.adlibrary.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start: Robolectric is the host. It builds the app (AppApplication), starts the launcher,
 * accepts the agreement, follows the started activities to HomeActivity, prints the visible text
 * of each screen and saves the home screen as target/home.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val home = Start.launch { screen ->
            println("== ${screen.javaClass.name}")
            Start.visibleText(screen.window.decorView).forEach { println("   $it") }
        }
        val png = File("target/home.png").apply { parentFile.mkdirs() }
        png.outputStream().use { Start.draw(home).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== saved ${png.absolutePath}")
    }
}

object Start {
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts the launcher, agrees, and follows each started activity; returns the last one. */
    fun launch(onScreen: (Activity) -> Unit = {}): Activity {
        var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle()
        onScreen(screen)
        agree()
        while (true) {
            idle()
            val next = shadowOf(screen).nextStartedActivity ?: return screen
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(next.component!!.className) as Class<Activity>
            screen = Robolectric.buildActivity(cls, next).setup().get()
            idle()
            onScreen(screen)
        }
    }

    /** Presses the agreement dialog's agree button, where it is showing. */
    fun agree() {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: return
        views(dialog.window!!.decorView).filterIsInstance<TextView>().first { it.text.toString() == "同意" }.performClick()
    }

    fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    fun visibleText(root: View): List<String> =
        views(root).filterIsInstance<TextView>().filter { it.isShown && it.text.isNotBlank() }.map { it.text.toString() }

    fun draw(activity: Activity): Bitmap {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        return bitmap
    }
}
