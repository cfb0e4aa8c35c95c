/*
 * Runs the launcher screen once on a 360 by 640 dp Robolectric display with native graphics. It
 * prints the visible view tree and any showing dialog, then renders the decor view into a PNG.
 * printViews walks the tree depth first and prints one line per shown view: its resource entry
 * name, or - when it has no id, then its class and any text.
 */
package com.valdazo.clapspeakflash.k

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/**
 * The README's start command (mvn test -Dtest=StartApp): launches the activity that the manifest
 * marks MAIN/LAUNCHER, prints the views shown and writes a picture to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class StartApp {
    @Test
    fun start() {
        val activity = TestSupport.launchLauncherActivity()
        val root = activity.window.decorView
        println("Screen: " + activity.javaClass.name)
        printViews(root)
        // Only the latest dialog is inspected, and only if it is still showing.
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            println("Dialog:")
            printViews(dialog.window!!.decorView)
        }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screen.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: " + file.absolutePath)
    }

    private fun printViews(view: View) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown) return
        val id = if (view.id == View.NO_ID) "-" else try {
            view.resources.getResourceEntryName(view.id)
        } catch (e: Exception) {
            view.id.toString()
        }
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("$id ${view.javaClass.simpleName}$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i))
    }
}
