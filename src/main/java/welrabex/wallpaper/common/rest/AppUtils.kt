/*
 * Two stateless helpers: a check of whether the active network is connected, and a long Snackbar
 * shown from a view.
 */
package welrabex.wallpaper.common.rest

import android.content.Context
import android.net.ConnectivityManager
import android.view.View

import com.google.android.material.snackbar.Snackbar

object AppUtils {

    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the safe call gives null, which compares as false.
        return cm.activeNetworkInfo?.isConnected == true
    }

    fun showSnackToast(view: View, message: String) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
    }
}
