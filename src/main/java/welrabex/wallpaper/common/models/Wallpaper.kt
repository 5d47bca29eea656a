/*
 * Wallpaper record mapped to Firebase data, with a favourite flag exposed as a public field.
 */
package welrabex.wallpaper.common.models

import com.google.firebase.database.Exclude

class Wallpaper(
    @Exclude var id: String,
    var title: String,
    var desc: String,
    var url: String,
    @Exclude var category: String
) {

    @JvmField
    @Exclude
    var isFavourite: Boolean = false
}
