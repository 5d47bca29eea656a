/*
 * Home screen showing a two-column staggered grid of categories, read once from the Firebase
 * "categories" node, plus a search button and a banner ad. The spinner stays up until the read
 * returns data; then the search button appears and each child node becomes a Category built from
 * its key, desc and thumbnail. categoryList is shared by reference with CategoriesAdapter, so new
 * entries are added to the list and the adapter is then told to redraw. The search button opens
 * WallpapersActivity with the typed text.
 */
package welrabex.wallpaper.common.fragments

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import java.util.ArrayList

import welrabex.wallpaper.common.R
import welrabex.wallpaper.common.activities.WallpapersActivity
import welrabex.wallpaper.common.adapters.CategoriesAdapter
import welrabex.wallpaper.common.models.Category

class HomeFragment : Fragment() {
    /**
     * Assigned in onViewCreated before the listener is attached; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dbCategories: DatabaseReference
    /**
     * A new list is made on each onViewCreated and handed to the adapter, so entries added in
     * onDataChange show only after notifyDataSetChanged.
     */
    private var categoryList: ArrayList<Category>? = null
    private var adapter: CategoriesAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val loading = requireView().findViewById<ProgressBar>(R.id.progressbar)
        // Shown from the start; onCancelled only logs, so a failed read also leaves the spinner
        // running.
        loading!!.visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.main_recycler_view)!!.setHasFixedSize(true)
        // Clearing the item animator turns off change animations, so notifyDataSetChanged redraws
        // the rows without fading them in.
        requireView().findViewById<RecyclerView>(R.id.main_recycler_view).itemAnimator = null
        // Two vertical columns; the staggered layout lets thumbnails of different heights stack
        // without gaps between rows.
        requireView().findViewById<RecyclerView>(R.id.main_recycler_view)!!.layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        categoryList = ArrayList<Category>()
        adapter = CategoriesAdapter(context, categoryList!!)
        requireView().findViewById<RecyclerView>(R.id.main_recycler_view)!!.adapter = adapter
        // A single-value read fires its callback once with the whole subtree and does not follow
        // later changes to the node.
        dbCategories = FirebaseDatabase.getInstance().getReference("categories")
        dbCategories.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // If the node is absent, the spinner stays up and the search button stays hidden.
                // A view destroyed before the read returned is left alone.
                if (dataSnapshot.exists() && this@HomeFragment.view != null) {
                    val fab = requireView().findViewById<FloatingActionButton>(R.id.fabSearch)
                    fab!!.setVisibility(View.VISIBLE)
                    val load = requireView().findViewById<ProgressBar>(R.id.progressbar)
                    load!!.setVisibility(View.GONE)
                    // Each child's key becomes the name, so a child "Nature" with desc "x" and
                    // thumbnail "y" gives Category("Nature", "x", "y"); a child lacking desc or
                    // thumbnail makes the !! throw and ends the loop.
                    for (ds in dataSnapshot.children) {
                        val name = ds.key!!
                        val desc = ds.child("desc").getValue(String::class.java)!!
                        val thumbnail = ds.child("thumbnail").getValue(String::class.java)!!
                        val category = Category(name, desc, thumbnail)
                        categoryList!!.add(category)
                    }
                    adapter!!.notifyDataSetChanged()
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.e("Error", databaseError.details)
            }
        })

        // The search button stays hidden until category data arrives, so this listener can only
        // fire after a successful read.
        requireView().findViewById<FloatingActionButton>(R.id.fabSearch)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val inflater = layoutInflater
                    // Inflated with no parent because the dialog supplies its own container for
                    // the view.
                    val dialogView = inflater.inflate(R.layout.layout_search, null)
                    val editText = dialogView.findViewById<EditText>(R.id.editText)
                    MaterialAlertDialogBuilder(
                        requireContext(),
                        R.style.ThemeOverlay_MaterialComponents_MaterialAlertDialog
                    )
                        .setView(dialogView).setTitle("Search Wallpapers")
                        .setPositiveButton("OK", DialogInterface.OnClickListener { dialogInterface, _ ->
                            dialogInterface.dismiss()
                            val query = editText.text.toString()
                            // Empty input just closes the dialog without navigating; the text is
                            // not trimmed, so input made only of spaces still passes.
                            if (query.length > 0) {
                                val intent =
                                    Intent(context, WallpapersActivity::class.java)
                                // The query travels under the "category" extra key, the same key
                                // name the receiving activity reads.
                                intent.putExtra("category", query)
                                context!!.startActivity(intent)
                            }
                        })
                        .show()
                }


            })

        val adRequest = AdRequest.Builder().build()
        requireView().findViewById<AdView>(R.id.adView).loadAd(adRequest)
        requireView().findViewById<AdView>(R.id.adView)!!.adListener = object : AdListener() {
            override fun onAdLoaded() {
            }

            // Only failures are logged, with their numeric code; every other ad event is received
            // and ignored.
            override fun onAdFailedToLoad(errorCode: Int) {
                Log.e("Home AD", "Failed Code $errorCode")
            }

            override fun onAdOpened() {
            }

            override fun onAdClicked() {
            }

            override fun onAdLeftApplication() {
            }

            override fun onAdClosed() {
            }
        }
    }
}
