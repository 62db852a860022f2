/*
 * Gson-mapped holder pairing an ip string with an address string; both fields are mutable.
 */
package dravero.osc.bean

import com.google.gson.annotations.SerializedName

data class IPInfoBeanTwo(

	@SerializedName("address")
	var address: String,

	@SerializedName("ip")
	var ip: String
)
