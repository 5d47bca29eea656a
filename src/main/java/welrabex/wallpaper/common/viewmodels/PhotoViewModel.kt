/*
 * Hands photo search results to the UI by passing a query to a repository built from the
 * application context and returning its LiveData list.
 */
package welrabex.wallpaper.common.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import welrabex.wallpaper.common.repository.PostBoardRepo
import welrabex.wallpaper.common.rest.response.PhotosResponse

class PhotoViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Created once per ViewModel, so the repository is kept across configuration changes for as
     * long as this ViewModel lives.
     */
    private var repository: PostBoardRepo = PostBoardRepo(application)

    /**
     * Nothing is cached here, so each call returns whatever LiveData the repository gives for that
     * query.
     */
    fun getPhotos(query: String): LiveData<MutableList<PhotosResponse.Photo>> {
        return repository.getPhotos(query)
    }

}
