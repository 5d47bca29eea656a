// Stand-in for the photo search server that ApiInterface calls, which can't be reached here: a
// mockwebserver on loopback, at the port of the setting "wallpaper.api.url". GET /v1/search
// searches the catalogue in stubs/data/catalogue.json for the words of the query, and the images
// of the photos that it finds are served from stubs/data under /photos/.
package photosearch

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.net.InetAddress
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

object PhotoSearchServer {

    class Entry(val photographer: String, val words: List<String>, val image: String)

    private val data = File("stubs/data")
    private var server: MockWebServer? = null

    /** Starts the server, once, and returns its address. */
    @Synchronized
    fun start(): String {
        val url = System.getProperty("wallpaper.api.url", "http://127.0.0.1:8089")
        if (server == null) {
            val catalogue: List<Entry> = File(data, "catalogue.json").reader().use {
                Gson().fromJson(it, object : TypeToken<List<Entry>>() {}.type)
            }
            server = MockWebServer().apply {
                dispatcher = SearchDispatcher(url.trimEnd('/'), catalogue)
                start(InetAddress.getLoopbackAddress(), url.toHttpUrl().port)
            }
        }
        return url
    }

    private class SearchDispatcher(val base: String, val catalogue: List<Entry>) : Dispatcher() {

        override fun dispatch(request: RecordedRequest): MockResponse {
            val url = request.requestUrl!!
            val image = File(data, url.pathSegments.last())
            return when {
                url.encodedPath == "/v1/search" -> MockResponse()
                    .setHeader("Content-Type", "application/json")
                    .setBody(Gson().toJson(mapOf("photos" to search(
                        url.queryParameter("query").orEmpty(),
                        url.queryParameter("per_page")?.toIntOrNull() ?: 15))))
                url.encodedPath.startsWith("/photos/") && image.isFile -> MockResponse()
                    .setHeader("Content-Type", "image/png")
                    .setBody(Buffer().write(image.readBytes()))
                else -> MockResponse().setResponseCode(404)
            }
        }

        /** The photos that have every word of the query among their words. */
        fun search(query: String, perPage: Int): List<Map<String, Any>> {
            val words = query.lowercase().split(Regex("\\W+")).filter { it.isNotEmpty() }
            return catalogue.filter { words.isNotEmpty() && it.words.containsAll(words) }
                .take(perPage)
                .map { photo ->
                    val src = listOf("original", "large", "medium")
                        .associateWith { "$base/photos/${photo.image}?size=$it" }
                    mapOf("photographer" to photo.photographer, "src" to src)
                }
        }
    }
}
