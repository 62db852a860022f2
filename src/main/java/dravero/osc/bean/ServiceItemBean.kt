/*
 * Gson model of one service entry read from JSON, all string fields fixed at construction, and
 * Serializable so it can be passed whole; checked has no SerializedName, is mutable, and defaults
 * to false in the constructor.
 */
package dravero.osc.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ServiceItemBean(
	@SerializedName("address")
	val address: String,

	@SerializedName("city")
	val city: String,

	@SerializedName("daikuan")
	val daikuan: String,

	@SerializedName("yunying")
	val yunying: String,

	@SerializedName("ip")
	val ip: String,

	@SerializedName("status")
	val status: String,

	var checked: Boolean = false
): Serializable
