/*
 * Builds a single ApiInterface lazily on first use and hands it to every caller. Each request
 * passes an interceptor that fails at once with NoConnectivityException when there is no active
 * network. When a token is stored, the interceptor also adds it as a Bearer header. Callbacks are
 * posted to the main looper, so onResponse and onFailure can touch views directly.
 */
package com.eldarel.videostreaming.network

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import com.eldarel.videostreaming.App
import com.eldarel.videostreaming.helper.Constants
import com.eldarel.videostreaming.helper.SharedPrefUtils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    /**
     * The system property points runs and tests at another server; the app itself uses
     * Constants.homeBaseUrl.
     */
    private const val BASE_URL_PROPERTY = "videostreaming.baseUrl"

    private val service: ApiInterface by lazy {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                if (!isConnected()) throw NoConnectivityException()
                val request = chain.request().newBuilder()
                // The token is read on every request, so one stored after login applies to later
                // calls without rebuilding the client.
                if (SharedPrefUtils.authToken.isNotEmpty()) {
                    request.header("Authorization", "Bearer " + SharedPrefUtils.authToken)
                }
                chain.proceed(request.build())
            }
            .build()
        val mainHandler = Handler(Looper.getMainLooper())
        Retrofit.Builder()
            .baseUrl(System.getProperty(BASE_URL_PROPERTY) ?: Constants.homeBaseUrl)
            .client(client)
            .callbackExecutor { mainHandler.post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiInterface::class.java)
    }

    fun getApiInterface(): ApiInterface = service

    @Suppress("DEPRECATION")
    private fun isConnected(): Boolean {
        val connectivityManager =
            App.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Having no active network info counts as not connected.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
