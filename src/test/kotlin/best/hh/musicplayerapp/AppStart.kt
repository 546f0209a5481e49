package best.hh.musicplayerapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.view.View
import best.hh.musicplayerapp.song.SongFragment
import best.hh.musicplayerapp.song.YoutubeItemViewHolder
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command of README.md (left out of the test run): launches the app, lets the songs tab
 * load with its thumbnails and writes the screen to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {
    @Test
    fun start() {
        val activity = launch()
        val rows = activity.rows<SongFragment>()
        // Waits for row 0's thumbnail to hold a BitmapDrawable. A row not yet bound makes holder()
        // throw.
        waitUntil { rows.holder<YoutubeItemViewHolder>(0).thumbnailsImageView.drawable is BitmapDrawable }
        val root: View = activity.window.decorView
        // Takes the size from the laid-out decor view; a zero width or height makes createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The system property app.screenshot overrides the output path.
        val out = File(System.getProperty("app.screenshot", "target/screen.png"))
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen written to $out")
    }
}
