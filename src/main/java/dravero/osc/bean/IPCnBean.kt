/*
 * Gson-mapped IP lookup reply holding an integer code, an address text and the IP.
 */
package dravero.osc.bean

import com.google.gson.annotations.SerializedName

data class IPCnBean(
    @SerializedName("code")
    var code: Int,
    @SerializedName("address")
    var address: String,
    @SerializedName("ip")
    var ip: String,
)
