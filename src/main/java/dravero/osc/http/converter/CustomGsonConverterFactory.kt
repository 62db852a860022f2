/*
 * Each create call returns a new converter factory backed by a default Gson instance.
 */
package dravero.osc.http.converter

import com.google.gson.Gson
import retrofit2.Converter
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 用 Gson 解析接口返回的数据
 */
object CustomGsonConverterFactory {
    fun create(): Converter.Factory = GsonConverterFactory.create(Gson())
}
