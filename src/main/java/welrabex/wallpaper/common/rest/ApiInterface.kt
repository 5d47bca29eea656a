/*
 * Declares the photo search GET endpoint for Retrofit. Callers pass only a query and can rely on
 * the default Authorization header and a page size of 50.
 */
package welrabex.wallpaper.common.rest

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import welrabex.wallpaper.common.rest.response.PhotosResponse

interface ApiInterface {

    //https://api.pexels.com/v1/search?per_page=50&query=nature




    @GET("/v1/search")
    fun search(
        @Header("Authorization") token: String = "YOUR_PEXELS_API_KEY",
        @Query("per_page") per_page: String = "50",
        @Query("query") query: String
    ): Call<PhotosResponse>

}
