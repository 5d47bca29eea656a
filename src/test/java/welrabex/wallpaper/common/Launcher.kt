package welrabex.wallpaper.common

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import photosearch.PhotoSearchServer

/**
 * The app's start here, where Robolectric is the phone: starts the stand-ins of stubs/ with their
 * sample data, launches the app from the launcher intent, follows the activity that it starts and
 * prints the categories that the home screen shows. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        val home = follow(launch())
        val grid = home.findViewById<RecyclerView>(R.id.main_recycler_view)
        idleUntil { grid.childCount > 0 }
        println("${home.javaClass.simpleName} shows the categories:")
        for (i in 0 until grid.childCount) {
            println("  " + grid.getChildAt(i).findViewById<TextView>(R.id.text_view_cat_name).text)
        }
    }
}

/** Starts the stand-ins and the activity that the launcher intent resolves to, as a phone would. */
fun launch(): Activity {
    PhotoSearchServer.start()
    val app = RuntimeEnvironment.getApplication()
    val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
    val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
    return start(intent.setClassName(info.packageName, info.name))
}

/** Starts the activity that [from] started last. */
fun follow(from: Activity): Activity = start(shadowOf(from).nextStartedActivity)

@Suppress("UNCHECKED_CAST")
fun start(intent: Intent): Activity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

/** Runs the main thread until [done], while the app's background work goes on, for 10 s at most. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}
