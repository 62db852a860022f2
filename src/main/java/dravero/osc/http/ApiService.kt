/*
 * Declares the Retrofit endpoints for login, the service list, the app version and an IP lookup,
 * each returning an unexecuted Call. Login sends user and password as form fields.
 */
package dravero.osc.http

import dravero.osc.bean.AppVersionObj
import dravero.osc.bean.IPInfoBean
import dravero.osc.bean.LoginDataBean
import dravero.osc.bean.ServiceItemBean

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface ApiService {
    /**
     * 查询登陆
     */
    @POST(HttpConstant.LOGIN)
    @FormUrlEncoded
    fun login(@Field("user") user: String, @Field("password") password: String): Call<BaseResponse<LoginDataBean>>

    /**
     * 查询服务列表
     */
    @GET(HttpConstant.SERVICE_LIST)
    fun getServiceList(): Call<BaseResponse<List<ServiceItemBean>>>


    @GET(HttpConstant.APP_VERSION)
    fun updateVersion(): Call<BaseResponse<AppVersionObj>>

    /**
     * The reply is decoded as BaseResponse2 rather than BaseResponse, so its envelope differs from
     * the other endpoints.
     */
    @GET(HttpConstant.GET_IP)
    fun getIp(): Call<BaseResponse2<IPInfoBean>>
}
