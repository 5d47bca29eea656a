package welrabex.wallpaper.common.rest.response

/**
 * Body of the photo search, read by Gson.
 */
class PhotosResponse(val photos: MutableList<Photo>) {

    class Photo(val photographer: String, val src: Src)

    class Src(val original: String, val large: String, val medium: String)
}
