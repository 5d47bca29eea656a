/*
 * Callbacks from wallpaper lists to their host; WallpapersAdapter calls displaySelectedWallpaper
 * when a row's image is tapped.
 */
package welrabex.wallpaper.common.callback

import android.graphics.Bitmap

import welrabex.wallpaper.common.rest.response.PhotosResponse

public interface WallpaperCallBack {
    fun setAsHomeScreenWallPaper(selected: Int, bitmap: Bitmap)
    fun displaySelectedWallpaper(wallpaper: PhotosResponse.Photo)
}
