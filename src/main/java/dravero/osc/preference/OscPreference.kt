/*
 * Preference keys are the enum constant names. checkPreferences tests the three connection
 * settings before they are used.
 */
package dravero.osc.preference

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.ToastUtils

/**
 * Keys of the default SharedPreferences: the VPN service reads HOME_* and ALLOWED_APPS, MainActivity RECONNECTION_*.
 */
enum class OscPreference {
    HOME_HOSTNAME,
    HOME_USERNAME,
    HOME_PASSWORD,
    ALLOWED_APPS,
    RECONNECTION_ENABLED,
    RECONNECTION_INTERVAL,
}

/**
 * 返回第一个无效设置的提示，全部有效时返回 null
 */
fun SharedPreferences.checkPreferences(): String? {
    // The checks run in the order hostname, username, password, so only the first empty one is
    // reported. A missing key reads as empty.
    return when {
        getString(OscPreference.HOME_HOSTNAME.name, "").isNullOrEmpty() -> "服务器地址为空"
        getString(OscPreference.HOME_USERNAME.name, "").isNullOrEmpty() -> "用户名为空"
        getString(OscPreference.HOME_PASSWORD.name, "").isNullOrEmpty() -> "密码为空"
        else -> null
    }
}

fun toastInvalidSetting(message: String, context: Context) {
    ToastUtils.showShort("设置无效：$message")
}
