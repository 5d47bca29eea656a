/*
 * Plain data holder for a category's name, description and thumbnail.
 */
package welrabex.wallpaper.common.models

class Category(
    var name: String,
    var desc: String,
    var thumb: String
)
