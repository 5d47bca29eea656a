/*
 * Shows each Category as a grid row with its name and a Glide-loaded thumbnail, and opens
 * WallpapersActivity for a tapped row. RecyclerView asks onCreateViewHolder for new rows, then
 * onBindViewHolder fills them by position from categoryList. Each holder handles its own clicks
 * and reads its current adapter position at tap time. The context must be non-null before rows are
 * bound or tapped.
 */
package welrabex.wallpaper.common.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import welrabex.wallpaper.common.R
import welrabex.wallpaper.common.activities.WallpapersActivity
import welrabex.wallpaper.common.models.Category

/**
 * The list is used as given. Changes made by the caller only show after a notify call on this
 * adapter.
 */
class CategoriesAdapter(
    private val mCtx: Context?,
    private val categoryList: List<Category>
) : RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // gives the row its layout params.
        val view = LayoutInflater.from(mCtx).inflate(R.layout.recyclerview_categories, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categoryList[position]
        holder.textView.text = category.name
        // Glide ties the load to the context's lifecycle, and into() drops any earlier request on
        // a recycled ImageView.
        Glide.with(mCtx!!)
            .load(category.thumb)
            .into(holder.imageView)
    }

    override fun getItemCount(): Int {
        return categoryList.size
    }

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        var textView: TextView = itemView.findViewById(R.id.text_view_cat_name)
        var imageView: ImageView = itemView.findViewById(R.id.image_view)

        init {
            // The listener is set once per holder, so rebinding a recycled row needs no new
            // listener.
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // The same extra as the search, so WallpapersActivity searches for the category name.
            val intent = Intent(mCtx, WallpapersActivity::class.java)
            intent.putExtra("category", categoryList[adapterPosition].name)
            mCtx!!.startActivity(intent)
        }
    }

}
