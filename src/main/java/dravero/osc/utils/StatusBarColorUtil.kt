/*
 * colorId is a color resource, resolved through the activity, not a color value. Light mode
 * assigns the flag outright, replacing any other system UI visibility flags.
 */
package dravero.osc.utils

import android.app.Activity
import android.view.View
import androidx.core.content.ContextCompat

/**
 * 状态栏颜色
 */
object StatusBarColorUtil {
    fun setStatusBarColor(activity: Activity, colorId: Int) {
        activity.window.statusBarColor = ContextCompat.getColor(activity, colorId)
    }

    /** 浅色状态栏，图标为深色 */
    fun StatusBarLightMode(activity: Activity) {
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
