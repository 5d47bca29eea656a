/*
 * Robolectric tests that open WallpapersActivity directly with a "category" extra, after starting
 * the local photo search server. openWithPhotos waits for the three "Nature" results, and choose()
 * taps "Set wallpaper" and picks a dialog entry by index: 0 the home screen, 1 the lock screen, 2
 * both, 3 download. Wallpapers are read back from the shadow WallpaperManager, messages from the
 * Snackbar text view or the latest dialog. Network state and granted permissions are set on the
 * shared application before the activity opens.
 */
package welrabex.wallpaper.common

import android.Manifest
import android.app.Activity
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Environment
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.R as MaterialR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWallpaperManager
import photosearch.PhotoSearchServer
import welrabex.wallpaper.common.activities.WallpapersActivity
import welrabex.wallpaper.common.rest.response.PhotosResponse

@RunWith(RobolectricTestRunner::class)
class WallpapersTest {
    private val app = RuntimeEnvironment.getApplication()
    private val Activity.list get() = findViewById<RecyclerView>(R.id.recycler_view)
    private val Activity.photographer get() = findViewById<TextView>(R.id.tvPhotographerName).text
    private val Activity.progress get() = findViewById<ProgressBar>(R.id.progressbar).visibility

    private fun open(category: String): WallpapersActivity {
        // start() creates the server only on the first call, so each test may call it.
        PhotoSearchServer.start()
        return start(Intent(app, WallpapersActivity::class.java).putExtra("category", category)) as WallpapersActivity
    }

    private fun openWithPhotos(): WallpapersActivity =
        open("Nature").also { a -> idleUntil { a.list.childCount == 3 } }

    /**
     * The Snackbar text view exists only while a Snackbar is shown; otherwise this is null.
     */
    private fun snackbarText(activity: Activity): String? = activity.findViewById<TextView>(MaterialR.id.snackbar_text)?.text?.toString()

    /** Taps "Set wallpaper" and picks [choice] in the dialog, once the original image has loaded. */
    private fun choose(activity: WallpapersActivity, choice: Int) {
        activity.findViewById<View>(R.id.buttonSetWall).performClick()
        // The choice dialog appears only after the original image has loaded, so this waits for
        // it.
        idleUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, choice, choice.toLong())
    }

    /**
     * Gives null when no wallpaper was set for that flag.
     */
    private fun wallpaper(which: Int) = shadowOf(WallpaperManager.getInstance(app)).getBitmap(which)

    @Test
    fun photoListShowsTheSearchResultsAndTheFirstPhotoLarge() {
        val activity = openWithPhotos()
        assertEquals("Nature", activity.title)
        val names = (0 until 3).map { activity.list.getChildAt(it).findViewById<TextView>(R.id.text_view_title).text }
        assertEquals(listOf("Ana Silva", "Jonas Berg", "Mia Costa"), names)
        assertEquals("Ana Silva", activity.photographer)
        assertEquals(View.GONE, activity.progress)
    }

    @Test
    fun searchThatMatchesNothingShowsTheOopsSnackbar() {
        // No catalogue entry has the word "volcano", so the search returns no photos.
        val activity = open("volcano")
        idleUntil { snackbarText(activity) != null }
        assertTrue(snackbarText(activity)!!.startsWith("Oops"))
        assertEquals(0, activity.list.adapter!!.itemCount)
        // With no photo selected, tapping "Set wallpaper" leaves the spinner hidden.
        activity.findViewById<View>(R.id.buttonSetWall).performClick()
        assertEquals(View.GONE, activity.progress)
    }

    @Test
    fun offlineNothingIsAskedAndTheListStaysEmpty() {
        // A null active network makes the network check report false.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val activity = open("Nature")
        // Gives any background request time to finish, so an empty list is not just a request
        // still in flight.
        Thread.sleep(500)
        idleUntil { true }
        assertEquals(0, activity.list.adapter!!.itemCount)
        assertNull(snackbarText(activity))
        assertEquals(View.VISIBLE, activity.progress)
    }

    @Test
    fun tappingAPhotoSelectsIt() {
        val activity = openWithPhotos()
        activity.list.getChildAt(2).findViewById<View>(R.id.image_view).performClick()
        assertEquals("Mia Costa", activity.photographer)
        // The toolbar's tag holds the selected photo.
        assertEquals("Mia Costa", (activity.findViewById<Toolbar>(R.id.toolbar).tag as PhotosResponse.Photo).photographer)
    }

    @Test
    fun setAsHomeScreenWallpaper() {
        val activity = openWithPhotos()
        choose(activity, 0)
        idleUntil { snackbarText(activity) != null }
        assertEquals(app.getString(R.string.toast_wallpaper_set), snackbarText(activity))
        assertNotNull(wallpaper(WallpaperManager.FLAG_SYSTEM))
        assertNull(wallpaper(WallpaperManager.FLAG_LOCK))
    }

    @Test
    fun lockScreenAndBothChoicesSetTheirScreens() {
        val activity = openWithPhotos()
        choose(activity, 1)
        idleUntil { wallpaper(WallpaperManager.FLAG_LOCK) != null }
        assertNull(wallpaper(WallpaperManager.FLAG_SYSTEM))
        // Clears both bitmaps, so the second choice is checked from empty screens.
        ShadowWallpaperManager.reset()
        choose(activity, 2)
        idleUntil { wallpaper(WallpaperManager.FLAG_SYSTEM) != null }
        assertNotNull(wallpaper(WallpaperManager.FLAG_LOCK))
    }

    @Test
    fun downloadWithThePermissionSavesAPng() {
        // Granted before the activity opens, so the download goes ahead without a request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = openWithPhotos()
        choose(activity, 3)
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message) != null }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertTrue(message, message.matches(Regex("Wallpaper downloaded to /wallpapers/\\d+\\.png")))
        // The file is looked up under "Wallpapers" on external storage, named by the last path
        // segment of the message.
        val saved = Environment.getExternalStorageDirectory().resolve("Wallpapers/" + message.substringAfterLast('/'))
        assertTrue(saved.length() > 0)
    }

    @Test
    fun downloadWithoutThePermissionAsksForItAndWritesNothing() {
        val activity = openWithPhotos()
        choose(activity, 3)
        val request = shadowOf(activity).lastRequestedPermission
        // The test expects request code 100 and the storage write permission alone.
        assertEquals(100, request.requestCode)
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        assertTrue(Environment.getExternalStorageDirectory().resolve("Wallpapers").list().isNullOrEmpty())
    }

    @Test
    fun upArrowGoesBackHome() {
        val activity = openWithPhotos()
        // android.R.id.home is the up arrow in the toolbar.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }
}
