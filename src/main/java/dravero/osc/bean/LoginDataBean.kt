/*
 * Immutable Gson model for a JSON object with user, pass, expiretime and connum keys, all held as
 * strings.
 */
package dravero.osc.bean

import com.google.gson.annotations.SerializedName

data class LoginDataBean(
	@SerializedName("user")
	val user: String,

	@SerializedName("pass")
	val pass: String,

	@SerializedName("expiretime")
	val expiretime: String,

	@SerializedName("connum")
	val connum: String
)
