/*
 * Shows the photos of one category, named by the intent extra "category", in a horizontal list;
 * displays the chosen one large with its photographer; and lets the user set it as wallpaper or
 * save it to storage. onCreate builds the list and asks PhotoViewModel for photos. When they
 * arrive, the first is displayed, and displaySelectedWallpaper stores the shown photo in
 * toolbar.tag, which setAsWallPaper later reads. The button loads the full-size bitmap through
 * Glide, then setImageWallpaper offers home, lock, both or download. Those choices go to
 * setAsHomeScreenWallPaper or downloadWallPaper, which do their blocking work on the IO dispatcher
 * and report back on the main thread.
 */
package welrabex.wallpaper.common.activities

import android.Manifest
import android.app.WallpaperManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.belrotro.utils.BaseViewModelFactory
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.android.synthetic.main.activity_wallpapers.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import welrabex.wallpaper.common.R
import welrabex.wallpaper.common.adapters.WallpapersAdapter
import welrabex.wallpaper.common.callback.WallpaperCallBack
import welrabex.wallpaper.common.models.Wallpaper
import welrabex.wallpaper.common.rest.AppUtils
import welrabex.wallpaper.common.rest.response.PhotosResponse
import welrabex.wallpaper.common.viewmodels.PhotoViewModel

/**
 * Overrides displaySelectedWallpaper and setAsHomeScreenWallPaper from WallpaperCallBack, so code
 * holding this activity as that callback can drive the preview and the wallpaper setting.
 */
class WallpapersActivity : AppCompatActivity() , WallpaperCallBack {
    /**
     * This is the same list instance handed to WallpapersAdapter in onCreate; fetchWallpapers
     * appends to it and notifies the adapter, so assigning a new list here would leave the adapter
     * showing the old one.
     */
    var wallpaperList: MutableList<PhotosResponse.Photo>? = null
    var favList: MutableList<Wallpaper>? = null
    var adapter: WallpapersAdapter? = null
    var dbWallpapers: DatabaseReference? = null

    var dbFavs: DatabaseReference? = null
    /**
     * Lazy, so the ViewModel is only created on first use in fetchWallpapers, after the activity
     * is attached; ViewModelProviders returns the same PhotoViewModel across configuration
     * changes, and the factory lambda builds it with the application context.
     */
    private val photoViewModel by lazy{
        ViewModelProviders.of(
                this,
                BaseViewModelFactory { PhotoViewModel(application) })[PhotoViewModel::class.java]
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallpapers)
        // The extra is required: category!! further down throws a NullPointerException when it is
        // absent.
        val category = intent.getStringExtra("category")
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        // The !! relies on setSupportActionBar(toolbar) just above having installed an action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        title = category
        favList = ArrayList()
        wallpaperList = ArrayList()
        recycler_view.setHasFixedSize(true)
        recycler_view.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // The adapter starts over the still-empty list and fills as soon as fetchWallpapers adds
        // the fetched photos.
        adapter = WallpapersAdapter(this, this, wallpaperList!!)
        recycler_view.adapter = adapter

        dbWallpapers = FirebaseDatabase.getInstance().getReference("images").child(category!!)
        // Photos come through PhotoViewModel, not through the database reference built on the line
        // above.
        fetchWallpapers(category)


        // Passing false routes the loaded bitmap to the set-wallpaper dialog; saving to storage is
        // still offered there as its fourth choice.
        buttonSetWall.setOnClickListener {
            setAsWallPaper(false)
        }
    }

    /**
     * The toolbar's up arrow behaves like the back button, and returning true marks the navigation
     * as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     *         Fetch wallpapers that are added to favorites
     */
    private fun fetchFavWallpapers(category: String) {
        progressbar.visibility = View.VISIBLE
        dbFavs!!.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                progressbar.visibility = View.GONE
                if (dataSnapshot.exists()) {
                    for (postSnapshot in dataSnapshot.children) {
                        val id = postSnapshot.key
                        val title = postSnapshot.child("title").getValue(String::class.java)!!
                        val desc = postSnapshot.child("desc").getValue(String::class.java)!!
                        val url = postSnapshot.child("url").getValue(String::class.java)!!

                        val w = Wallpaper(id!!, title, desc, url, category)
                        favList!!.add(w)
                    }
                }

                //Fetch wallpapers from remote
                fetchWallpapers(category)
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        })
    }

    /**
     *         Fetch wallpapers of the category through the photo view model
     */
    private fun fetchWallpapers(category:String) {
        progressbar.visibility = View.VISIBLE
        // Observed with the activity as lifecycle owner, so results are delivered only while it is
        // started and the observer is dropped on destroy. Each emission is appended to what is
        // already in the list rather than replacing it.
        photoViewModel.getPhotos(category).observe(this, Observer {
            progressbar.visibility = View.GONE
            // Null and empty results are both treated as a failure: the list stays as it was and
            // only the message is shown.
            if (it != null && it.isNotEmpty()) {
                wallpaperList!!.addAll(it)
                adapter!!.notifyDataSetChanged()
                // Showing the first photo also fills toolbar.tag, which is what enables the
                // set-wallpaper button.
                displaySelectedWallpaper(wallpaperList!![0])
            }else{
                AppUtils.showSnackToast(recycler_view,"Oops, The category you have searched may not available at the moment.Check your internet connection too")
            }
        })
    }

    /**
     * The preview uses the large size; the original-size image is only fetched when the user goes
     * on to set or save it.
     */
    override fun displaySelectedWallpaper(wallpaper: PhotosResponse.Photo) {
        tvPhotographerName.text = wallpaper.photographer
        Glide.with(this)
                .load(wallpaper.src.large)
                .into(ivImage)
        // The view tag holds the currently shown photo, so setAsWallPaper knows which one to load
        // in full.
        toolbar.tag = wallpaper
    }

    /**
     *  Load the original image of the selected wallpaper, then either
     *  download it or show the options to set it as wallpaper
     *  @param isDownload boolean if true download wallpaper to device
     *  else set as wallpaper
     */
    private fun setAsWallPaper(isDownload: Boolean) {
        // The tag is set only by displaySelectedWallpaper, so until the first photo has arrived
        // there is nothing to set.
        val wallpaper = toolbar.tag as? PhotosResponse.Photo ?: return
        progressbar.visibility = View.VISIBLE
        // asBitmap is needed because WallpaperManager and Bitmap.compress both take a Bitmap;
        // SimpleTarget's no-argument constructor asks Glide for the image at its original size.
        Glide.with(this)
                .asBitmap()
                .load(wallpaper.src.original)
                .into(object : SimpleTarget<Bitmap?>() {
                    override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap?>?
                    ) {
                        progressbar.visibility = View.GONE
                        if (!isDownload) {
                            setImageWallpaper(resource)
                        } else {
                            downloadWallPaper(resource)
                        }
                    }
                })
    }

    fun setImageWallpaper(bitmap: Bitmap) {
        // The item index becomes the choice: 0 home, 1 lock, 2 both, 3 download. For example,
        // tapping "Lock screen" gives i = 1, which setAsHomeScreenWallPaper turns into FLAG_LOCK.
        val items = arrayOf<CharSequence>("Home screen", "Lock screen", "Both", "Download")
        val builder = MaterialAlertDialogBuilder(this)
        builder.setItems(items) { _, i ->
            progressbar.visibility = View.VISIBLE
            if (i == 3) {
                //if "Download" option is selected
                downloadWallPaper(bitmap)
            } else {
                // Only indexes 0 to 2 reach here; index 3 is handled by the branch above.
                setAsHomeScreenWallPaper(i, bitmap)
            }
        }
                .setTitle("Set Wallpaper")
                .show()
    }

    /**
     *         Download wallpaper image to device
     */
    private fun downloadWallPaper(bitmap: Bitmap?) {
        // Writing to the shared external folder needs WRITE_EXTERNAL_STORAGE. Without it, the
        // progress bar is hidden and the save stops here, so the user has to start it again after
        // granting.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            progressbar.visibility = View.GONE
            // This is true after an earlier denial; in that case the user is sent to the app's
            // system settings page instead of being asked again, and otherwise the permission
            // dialog is shown with request code 100.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", packageName, null)
                startActivity(intent)
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
            }
        } else {
            if (bitmap != null) {
                // Runs on Main so the progress bar and dialogs can be touched, while
                // async(Dispatchers.IO) does the file write; await suspends without blocking the
                // UI thread.
                GlobalScope.launch(Dispatchers.Main) {
                    val result = async(Dispatchers.IO) { getLocalBitmapUri(bitmap) }
                    val bitmapUri = result.await()
                    progressbar.visibility = View.GONE
                    if (bitmapUri != null) {
                        // This shows the path part of the content Uri built by FileProvider, which
                        // is not necessarily the absolute file path.
                        showDownloadedAlert("Wallpaper downloaded to " + bitmapUri.path)
                    } else {
                        AppUtils.showSnackToast(recycler_view, "Wallpaper could not be downloaded")
                    }
                }
            }
        }
    }

    internal fun showDownloadedAlert(message: String?) {
        MaterialAlertDialogBuilder(this,R.style.ThemeOverlay_MaterialComponents_MaterialAlertDialog)
                .setMessage(message)
                .setPositiveButton("OK") {  dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
                .show()
    }

    /**
     *     Save bitmap as a PNG file in external storage and return its content Uri
     */
    internal fun getLocalBitmapUri(bmp: Bitmap): Uri? {
        var bmpUri: Uri? = null
        try {
            // The folder is named after the app_name string under the external storage root;
            // mkdirs returns false when it already exists, which is fine since the result is not
            // checked.
            val folder =
                    File(Environment.getExternalStorageDirectory().absolutePath + "/" + getString(R.string.app_name))
            folder.mkdirs()
            // A millisecond timestamp gives each save its own file name, so earlier downloads are
            // not overwritten.
            val file = File(folder, System.currentTimeMillis().toString() + ".png")
            val out = FileOutputStream(file)
            // PNG is lossless, and Bitmap.compress ignores the quality value for this format.
            bmp.compress(Bitmap.CompressFormat.PNG, 50, out)
            out.close()
            // The authority has to match a FileProvider registered for the app whose configured
            // paths include this folder.
            bmpUri = FileProvider.getUriForFile(this, "welrabex.wallpaper.common.provider", file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Stays null when writing failed, and the caller then says so.
        return bmpUri
    }

    override fun setAsHomeScreenWallPaper(selected: Int, bitmap: Bitmap) {
        try {
            val wm = WallpaperManager.getInstance(this)
            // The setBitmap overload that takes flags exists from API 24. Below that, only the
            // system wallpaper can be set, so the chosen option is ignored and the call runs on
            // the main thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                GlobalScope.launch(context = Dispatchers.Main) {
                    val pendingJob = async(Dispatchers.IO) {
                        // FLAG_SYSTEM is the default, covering selected = 0 and any unmatched
                        // value; 2 ORs both flags so one call sets the home and lock screens.
                        var flag = WallpaperManager.FLAG_SYSTEM
                        when (selected) {
                            1 -> {
                                flag = WallpaperManager.FLAG_LOCK
                            }
                            2 -> {
                                flag = WallpaperManager.FLAG_SYSTEM or WallpaperManager.FLAG_LOCK
                            }
                        }
                        // With flags, setBitmap returns the new wallpaper id, or 0 when it failed;
                        // an IOException counts as 0 too.
                        try {
                            // The null crop hint uses the whole bitmap, and true allows the
                            // wallpaper to be backed up; the returned id becomes the async result.
                            wm.setBitmap(bitmap, null, true, flag)
                        } catch (e: IOException) {
                            e.printStackTrace()
                            0
                        }
                    }
                    val result = pendingJob.await()
                    progressbar.visibility = View.GONE
                    // On a result of 0, the progress bar is hidden but no message is shown.
                    if (result != 0)
                        AppUtils.showSnackToast(recycler_view, getString(R.string.toast_wallpaper_set))
                }

            } else {
                wm.setBitmap(bitmap)
                progressbar.visibility = View.GONE
                AppUtils.showSnackToast(recycler_view, getString(R.string.toast_wallpaper_set))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun isFavourite(w: Wallpaper): Boolean {
        for (wallpaper in favList!!) {
            if (wallpaper.id == w.id) {
                return true
            }
        }
        return false
    }
}
