/*
 * Builds one shared OkHttpClient on first use, with the same timeout for connect, read and write.
 * Its interceptor reads the host property on every request, so a property set later still takes
 * effect.
 */
package dravero.osc.http

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

/**
 * The system property osc.api.host, when set, replaces the host of every request (ports kept).
 */
val okHttpClient: OkHttpClient by lazy {
    OkHttpClient.Builder()
        .connectTimeout(HttpConstant.DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        .readTimeout(HttpConstant.DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        .writeTimeout(HttpConstant.DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val host = System.getProperty("osc.api.host")
            val request = chain.request()
            // An unset or empty property leaves the request unchanged.
            if (host.isNullOrEmpty()) {
                chain.proceed(request)
            } else {
                chain.proceed(request.newBuilder().url(request.url().newBuilder().host(host).build()).build())
            }
        }
        .build()
}

fun getApiService(): ApiService = apiService
