/*
 * Builds MainActivity under Robolectric, prints the toolbar title, each home tile's label and the
 * drawer's version text, then draws the window into a bitmap saved as PNG.
 */
package codeline.onlinebills

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start: Android starts this app at MainActivity, and here Robolectric is that host. Run by
 * the README's start command (surefire leaves it out of the test run); prints what the home
 * screen shows and saves its picture as target/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("Toolbar: " + activity.findViewById<Toolbar>(R.id.toolbarMain).title)
        for (tile in listOf(R.id.rlElectricity, R.id.rlGas, R.id.rlInternet, R.id.rlWater, R.id.rlPtcl)) {
            // Each tile's first child must be a TextView, or the cast fails the run.
            println("Tile: " + (activity.findViewById<ViewGroup>(tile).getChildAt(0) as TextView).text)
        }
        println("Drawer: " + activity.findViewById<TextView>(R.id.tvVersion).text)

        val root = activity.window.decorView
        // A zero width or height makes createBitmap throw, so this needs the layout that setup()
        // ran.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        // The path is relative to the working directory, and target must already exist. PNG
        // ignores the quality of 100.
        File("target/home.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/home.png")
    }
}
