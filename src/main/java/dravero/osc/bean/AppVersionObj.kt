/*
 * Gson-mapped app version record holding a type, an Android version number and name, an iOS
 * version string, content text and a url.
 */
package dravero.osc.bean

import com.google.gson.annotations.SerializedName

data class AppVersionObj(
    @SerializedName("type")
    var type: Int,
    @SerializedName("androidNumber")
    var androidNumber: Int,
    @SerializedName("androidName")
    var androidName: String,
    @SerializedName("iosNumber")
    val iosNumber: String,
    @SerializedName("content")
    var content: String,
    @SerializedName("url")
    var url: String,
)
