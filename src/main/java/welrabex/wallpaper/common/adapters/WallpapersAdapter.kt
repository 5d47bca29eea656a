/*
 * Shows a list of Photo items in a RecyclerView, each row titled with the photographer and showing
 * the medium-size source loaded through Glide. Tapping a row's image passes the Photo at that
 * row's current position to the WallpaperCallBack given at construction. The adapter keeps the
 * caller's list by reference, so changes made to it appear only after the caller notifies the
 * adapter.
 */
package welrabex.wallpaper.common.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import welrabex.wallpaper.common.R
import welrabex.wallpaper.common.callback.WallpaperCallBack
import welrabex.wallpaper.common.rest.response.PhotosResponse

class WallpapersAdapter(
    private val mCtx: Context,
    val wallpaperCallBack: WallpaperCallBack,
    private val wallpaperList: MutableList<PhotosResponse.Photo>
) : RecyclerView.Adapter<WallpapersAdapter.WallpaperViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WallpaperViewHolder {
        val view = LayoutInflater.from(mCtx).inflate(R.layout.recyclerview_wallpapers, parent, false)
        return WallpaperViewHolder(view)
    }

    override fun onBindViewHolder(holder: WallpaperViewHolder, position: Int) {
        val wallpaper = wallpaperList[position]
        holder.textView.text = wallpaper.photographer
        // Glide caches both the fetched and the resized image on disk, and first shows a
        // quarter-size thumbnail while the full request loads.
        Glide.with(mCtx)
            .load(wallpaper.src.medium)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .thumbnail(0.25f)
            .into(holder.imageView)
    }

    override fun getItemCount(): Int {
        return wallpaperList.size
    }

    inner class WallpaperViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        var textView: TextView = itemView.findViewById(R.id.text_view_title)
        var imageView: ImageView = itemView.findViewById(R.id.image_view)

        init {
            // Only the image view is given a click listener, so onClick sees only R.id.image_view
            // and taps elsewhere on the row do nothing.
            imageView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            when (view.id) {
                // adapterPosition is read at tap time rather than saved at bind time, so the Photo
                // sent matches the row's current place in wallpaperList.
                R.id.image_view -> wallpaperCallBack.displaySelectedWallpaper(wallpaperList[adapterPosition])
            }
        }

        override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        }
    }

}
