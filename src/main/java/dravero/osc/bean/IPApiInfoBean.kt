/*
 * Gson-mapped IP lookup result holding the queried address, country, region, city, provider and a
 * status string, each read from its same-named key.
 */
package dravero.osc.bean

import com.google.gson.annotations.SerializedName

data class IPApiInfoBean(
    @SerializedName("query")
    var query: String,
    @SerializedName("country")
    var country: String,
    @SerializedName("regionName")
    var regionName: String,
    @SerializedName("city")
    var city: String,
    @SerializedName("isp")
    var isp: String,
    @SerializedName("status")
    var status: String
)
