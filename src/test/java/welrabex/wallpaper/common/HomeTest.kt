/*
 * Robolectric tests of the home screen, reached as a phone would: launch() starts the launcher
 * activity and follow() opens the activity it started. home() waits until the category grid has
 * its three rows from the sample database. The tests check the grid, the spinner and search
 * button, a fragment removed before its data arrives, a category tap, the search dialog and the
 * logged banner failure. One test points the system property "firebase.database.file" at an empty
 * tree and restores the previous value afterwards, so the other tests keep reading the sample.
 */
package welrabex.wallpaper.common

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import welrabex.wallpaper.common.activities.HomeActivity
import welrabex.wallpaper.common.activities.WallpapersActivity
import welrabex.wallpaper.common.fragments.HomeFragment

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val Activity.grid get() = findViewById<RecyclerView>(R.id.main_recycler_view)
    private fun Activity.visibility(id: Int) = findViewById<View>(id).visibility

    /**
     * The sample database has three categories, so three rows mean the grid is fully bound.
     */
    private fun home(): Activity = follow(launch()).also { a -> idleUntil { a.grid.childCount == 3 } }

    /** Opens the search dialog, types [text] and presses OK. */
    private fun search(home: Activity, text: String) {
        home.findViewById<View>(R.id.fabSearch).performClick()
        // The FAB click opens the dialog, so the latest dialog is the search dialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Search Wallpapers", dialog.findViewById<TextView>(R.id.alertTitle)!!.text)
        dialog.findViewById<EditText>(R.id.editText)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs work that the OK click posted to the main thread before the caller checks the
        // started intent.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun launchStartsHomeAndFinishesMain() {
        val main = launch()
        // The launcher activity finishes itself after starting HomeActivity.
        assertTrue(main.isFinishing)
        assertEquals(HomeActivity::class.java.name, shadowOf(main).peekNextStartedActivity().component!!.className)
    }

    @Test
    fun homeShowsTheCategoriesInATwoColumnGrid() {
        val home = home()
        val names = (0 until 3).map { home.grid.getChildAt(it).findViewById<TextView>(R.id.text_view_cat_name).text }
        assertEquals(listOf("Cars", "Nature", "Space"), names)
        assertEquals(2, (home.grid.layoutManager as StaggeredGridLayoutManager).spanCount)
        assertEquals(View.GONE, home.visibility(R.id.progressbar))
        assertEquals(View.VISIBLE, home.visibility(R.id.fabSearch))
    }

    @Test
    fun withoutACategoriesNodeTheSpinnerStaysAndSearchStaysHidden() {
        val empty = File.createTempFile("database", ".json").apply { writeText("{}") }
        // setProperty returns the old value, which the finally block puts back.
        val sample = System.setProperty("firebase.database.file", empty.path)
        try {
            val home = follow(launch())
            // A single pass of the looper delivers the posted database read.
            idleUntil { true }
            assertEquals(0, home.grid.adapter!!.itemCount)
            assertEquals(View.VISIBLE, home.visibility(R.id.progressbar))
            assertEquals(View.GONE, home.visibility(R.id.fabSearch))
        } finally {
            System.setProperty("firebase.database.file", sample)
        }
    }

    @Test
    fun leavingBeforeTheCategoriesArriveDoesNotCrash() {
        val fragments = (home() as HomeActivity).supportFragmentManager
        val fragment = HomeFragment()
        // A second fragment's read is posted but not yet delivered when it is removed; the test
        // passes if the delivery afterwards throws nothing.
        fragments.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragments.beginTransaction().remove(fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun tappingACategoryOpensItsWallpapers() {
        val home = home()
        home.grid.getChildAt(1).performClick()
        val photos = follow(home)
        assertTrue(photos is WallpapersActivity)
        assertEquals("Nature", photos.title)
    }

    @Test
    fun searchOpensTheWallpapersOfTheText() {
        val home = home()
        search(home, "night")
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(WallpapersActivity::class.java.name, intent.component!!.className)
        assertEquals("night", intent.getStringExtra("category"))
    }

    @Test
    fun searchWithAnEmptyFieldDoesNothing() {
        val home = home()
        search(home, "")
        // A null next intent means the empty search started nothing.
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun bannerAdFailureIsLogged() {
        home()
        // The banner's load always fails here, and the failure is logged under the tag "Home AD".
        assertTrue(ShadowLog.getLogsForTag("Home AD").any { it.msg.startsWith("Failed Code") })
    }
}
