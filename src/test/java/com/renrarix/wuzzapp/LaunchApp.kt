/*
 * Runs the whole app once on a fixed 360 by 640 dp xhdpi screen with native graphics, so the decor
 * view measures 720 by 1280 px and draws into a real bitmap. launch waits for startup, prints the
 * visible view tree with ids and texts, saves the screenshot and stops the service. RunApp runs
 * the class through JUnitCore and turns the outcome into the process exit code.
 */
package com.renrarix.wuzzapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import blastservice.BlastService
import com.renrarix.wuzzapp.main.MainActivity
import com.renrarix.wuzzapp.utils.ApiEndpoint
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import kotlin.system.exitProcess

/**
 * The start outside `mvn test` (`mvn -q test-compile exec:java`): runs the blast service stand-in,
 * points ApiEndpoint at it, starts MainActivity under Robolectric, prints its views and writes
 * target/app-main.png. Surefire skips it (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {

    @Test
    fun launch() {
        val service = BlastService()
        ApiEndpoint.HOST = service.url
        println("blast service stand-in at ${service.url}")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Twenty rounds of a 20 ms sleep followed by draining the main looper give background work
        // about 400 ms to post its results before the dump.
        repeat(20) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        dump(activity.window.decorView, 0)
        // The app.out system property overrides the output directory.
        val out = File(System.getProperty("app.out", "target"))
        out.mkdirs()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        FileOutputStream(File(out, "app-main.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${File(out, "app-main.png").absolutePath}")
        service.stop()
    }

    private fun dump(v: View, depth: Int) {
        // Hidden views and everything beneath them are left out.
        if (v.visibility != View.VISIBLE) return
        // Views without a positive id print no id, and an id that has no resource entry prints
        // nothing instead of throwing.
        val id = if (v.id > 0) runCatching { " #" + v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
        // Text views print their text and, when one is set, their hint.
        val text = (v as? TextView)?.let { " \"${it.text}\"" + (it.hint?.let { h -> " hint \"$h\"" } ?: "") } ?: ""
        println("  ".repeat(depth) + v.javaClass.simpleName + id + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}

object RunApp {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(LaunchApp::class.java)
        // Failures print their stack traces before the summary line.
        result.failures.forEach { println(it.trace) }
        println(if (result.wasSuccessful()) "app run OK" else "app run FAILED")
        exitProcess(if (result.wasSuccessful()) 0 else 1)  // Robolectric and Picasso leave threads running
    }
}
