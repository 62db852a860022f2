/*
 * Lazily builds one shared ApiService on first access, using okHttpClient, BASE_URL and
 * CustomGsonConverterFactory.
 */
package dravero.osc.http

import dravero.osc.http.converter.CustomGsonConverterFactory

import retrofit2.Retrofit

/**
 * Description:ApiService的创建实现
 */
val apiService: ApiService by lazy {
    Retrofit.Builder().client(okHttpClient).baseUrl(HttpConstant.BASE_URL).addConverterFactory(CustomGsonConverterFactory.create())
	.build().create(ApiService::class.java)
}
