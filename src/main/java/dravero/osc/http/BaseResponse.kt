package dravero.osc.http

import com.google.gson.annotations.SerializedName

/**
 * 接口返回的外层结构，code 为 1 时成功
 */
data class BaseResponse<T>(
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String?,
    @SerializedName("data")
    val data: T?,
)

/**
 * ip.php 返回的外层结构
 */
data class BaseResponse2<T>(
    @SerializedName("code")
    val code: Int,
    @SerializedName("data")
    val data: T?,
)
