/*
 * Holds server addresses, request paths, keys and timeouts, plus a helper that merges cookie
 * strings into one header value. LOGIN, SERVICE_LIST, APP_VERSION and GET_IP are absolute URLs, so
 * Retrofit uses them as given instead of joining them to the base URL.
 */
package dravero.osc.http

import java.util.HashSet

/**
 * Description:网络的常量
 */
object HttpConstant {
    /**
     * BaseUrl
     */
    const val BASE_URL = "http://203.0.113.10:18702"

    const val BASE_URL_IP = "https://api.live.bilibili.com" //bilibili 服务器
    const val BASE_URL_IP_CN = "https://www.ip.cn" //中国 服务器
    const val BASE_URL_IP_CSDN = "http://ip-api.com"

    const val SET_COOKIE_KEY = "set-cookie"

    /**
     * 一些常量
     */
    const val QUERY_IP_API = "json?lang=zh-CN"
    const val QUERY_IP_CN = "api/index?ip&type=0"
    const val QUERY_IP = "client/v1/Ip/getInfoNew"

    const val LIANXI_URL="https://work.weixin.qq.com/kfid/YOUR_KF_ID"

    const val GET_IP = "http://203.0.113.10:18703/ip.php"
    const val G_URL = "http://www.ip-lookup.example/"


    const val LOGIN = "http://203.0.113.10:18702/api/index/login"
    const val SERVICE_LIST = "http://203.0.113.10:18702/api/index/getList"
    const val APP_VERSION = "http://203.0.113.10:18702/api/index/jhupgradation"
    const val SAVE_USER_LOGIN_KEY = "user/login"
    const val SAVE_USER_REGISTER_KEY = "user/register"

    const val DEFAULT_TIMEOUT = 120L


    /**
     * 拼凑请求到服务器的Cookie
     */
    fun encodeCookie(cookies: List<String>): String {
        val sb = StringBuilder()
        // The set drops duplicate segments across all cookies but keeps no order, so the joined
        // segments come out in unspecified order.
        val set = HashSet<String>()
        // Segments keep their leading spaces, so " path=/" and "path=/" count as different; for
        // example, "a=1; path=/" and "b=2; path=/" give the segments "a=1", " path=/" and "b=2".
        cookies
            .map { cookie ->
                // 去掉末尾的空段
                cookie.split(";").dropLastWhile { s -> s.isEmpty() }
            }
            .forEach { it ->
                it.forEach { it ->
                    set.add(it)
                }
            }

        val ite = set.iterator()
        while (ite.hasNext()) {
            val cookie = ite.next()
            sb.append(cookie).append(";")
        }
        // The loop appends ';' after every segment, so when any segment exists this strips only
        // that final separator.
        val last = sb.lastIndexOf(";")
        if (sb.length - 1 == last) {
            sb.deleteCharAt(last)
        }
        return sb.toString()
    }
}
