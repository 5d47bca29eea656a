/*
 * Builds one Retrofit instance lazily and shares it through the companion's client property. The
 * first access creates an OkHttp client with 60-second read and connect timeouts and full body
 * logging, then caches the Retrofit built on it. Later accesses return the cached instance.
 */
package welrabex.wallpaper.common.rest

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class ApiClientManager private constructor() {

    /**
     * Constructing an instance only forces the shared client to be built, and the private
     * constructor keeps outside code from constructing one.
     */
    init {
        client
    }

    companion object {

        private var retrofit: Retrofit? = null

        val client: Retrofit
            get() {
                // Locking on the class makes the null check and the build one step, so concurrent
                // first callers cannot build two instances.
                synchronized(ApiClientManager::class.java) {
                    if (retrofit == null) {

                        val logging = HttpLoggingInterceptor()
                            .setLevel(HttpLoggingInterceptor.Level.BODY)
                        // keep the API key out of the request logs
                        logging.redactHeader("Authorization")


                        val okHttpClient = OkHttpClient.Builder()
                            .readTimeout(60, TimeUnit.SECONDS)
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .addInterceptor(logging)
                            .build()

                        retrofit = Retrofit.Builder()
                            .client(okHttpClient)
                            .baseUrl(System.getProperty("wallpaper.api.url", "https://api.pexels.com"))
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build()
                    }
                    return retrofit!!
                }
            }
    }


}
