/*
 * Builds one shared Retrofit client for ApiService on first use through a chain of lazy values:
 * reading apiService creates retrofit, which in turn creates the OkHttp client, Gson and both
 * interceptors. Every request passes through AuthInterceptor, which reads the token from AppUtils
 * each time, so a token set after startup takes effect at once. baseUrl is read when the object is
 * first touched, so api.base.url must be set before then.
 */
package app.api

import com.zentevik.utils.AppUtils
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber
import java.util.concurrent.TimeUnit

object ApiClient {
    /**
     * Retrofit rejects a base URL that does not end with "/". The system property api.base.url
     * points the app at another server (the stand-in server of the runs and tests).
     */
    public val baseUrl: String = System.getProperty("api.base.url") ?: "https://api.courtscore.example/"

    private val loggingInterceptor: HttpLoggingInterceptor by lazy {
        HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.NONE
        }
    }

    /**
     * Interceptors run in the order they are added, so the logger sees each request before the
     * authorization header is attached.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .addInterceptor(AuthInterceptor())
            .build()
    }
    private val gson by lazy {
        // Lenient parsing lets Gson accept JSON that strict mode rejects, such as unquoted names
        // or single-quoted strings.
        GsonBuilder()
            .setLenient()
            .create()
    }

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(okHttpClient)
            .build()
    }

    val apiService: ApiService by lazy {
        retrofit.create(ApiService::class.java)
    }
    val api: ApiService get() = apiService
    val service: ApiService get() = apiService
    /**
     * Without the rename, this function and the apiService getter would both compile to
     * getApiService() and clash; Java callers call apiService().
     */
    @JvmName("apiService")
    fun getApiService(): ApiService = apiService

    private class AuthInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()

            return if (AppUtils.accessToken != "") {
                Timber.d("Adding authorization in header")
                // Add the Authorization header
                val authenticatedRequest = request.newBuilder()
                    .addHeader("authorization", AppUtils.bearerToken)
                    .build()
                chain.proceed(authenticatedRequest)
            } else {
                Timber.d("User authorization does not exist")
                // Proceed with the original request without adding the Authorization header
                chain.proceed(request)
            }
        }
    }
}
