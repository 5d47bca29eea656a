/*
 * Fetches photos that match a search query through the shared Retrofit client and returns them as
 * LiveData. The caller gets the LiveData at once. It receives a value later, only when the
 * asynchronous search returns a body.
 */
package welrabex.wallpaper.common.repository

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import welrabex.wallpaper.common.rest.ApiClientManager
import welrabex.wallpaper.common.rest.ApiInterface
import welrabex.wallpaper.common.rest.AppUtils
import welrabex.wallpaper.common.rest.response.PhotosResponse

class PostBoardRepo(val context: Context) {

    private var apiService: ApiInterface = ApiClientManager.client.create(ApiInterface::class.java)

    fun getPhotos(query : String): LiveData<MutableList<PhotosResponse.Photo>> {
        val list = MutableLiveData<MutableList<PhotosResponse.Photo>>()
        // With no network connection no request is sent, so the returned LiveData never gets a
        // value.
        if (AppUtils.isNetworkConnected(context)) {
            val call: Call<PhotosResponse> =
                apiService.search(per_page = "100", query = query)
            call.enqueue(object : Callback<PhotosResponse> {

                override fun onResponse(
                    call: Call<PhotosResponse>,
                    response: Response<PhotosResponse>
                ) {
                    // A null body, as on a non-success status, leaves the LiveData unset; on
                    // Android, Retrofit runs this callback on the main thread, so setting value
                    // directly is allowed.
                    response.body()?.let {
                        list.value = it.photos
                    }
                }

                override fun onFailure(
                    call: Call<PhotosResponse>,
                    t: Throwable
                ) {
                }
            })
        }
        return list
    }

}
