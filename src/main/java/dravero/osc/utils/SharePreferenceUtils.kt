/*
 * The preferences file is fetched from the app context on every access, so the delegate holds only
 * the key and the default. The runtime type of default selects the getter, and the type of the
 * value selects the setter; any other type throws IllegalArgumentException.
 */
package dravero.osc.utils

import android.content.Context
import com.blankj.utilcode.util.Utils
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 属性委托：所有页面共用一个 SharedPreferences，支持 String、Int、Boolean
 */
class SharePreferenceUtils<T>(private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {

    private val prefs get() = Utils.getApp().getSharedPreferences("osc", Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = when (default) {
        is String -> prefs.getString(key, default)
        is Int -> prefs.getInt(key, default)
        is Boolean -> prefs.getBoolean(key, default)
        else -> throw IllegalArgumentException("unsupported type")
    } as T

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = prefs.edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> throw IllegalArgumentException("unsupported type")
        }
        editor.apply()
    }
}
