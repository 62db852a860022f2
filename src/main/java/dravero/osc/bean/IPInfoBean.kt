/*
 * Gson-mapped IP location record holding the IP, country, province, city and provider, plus
 * separate addr, location, address and fullAddress strings; Gson can leave these non-null fields
 * null when a key is absent.
 */
package dravero.osc.bean

import com.google.gson.annotations.SerializedName

data class IPInfoBean(
    @SerializedName("addr")
    var addr: String,
    @SerializedName("country")
    var country: String,
    @SerializedName("province")
    var province: String,
    @SerializedName("city")
    var city: String,
    @SerializedName("isp")
    var isp: String,
    @SerializedName("ip")
    var ip: String,
    @SerializedName("location")
    var location: String,
    @SerializedName("address")
    var address: String,
    @SerializedName("fullAddress")
    var fullAddress: String,
)
