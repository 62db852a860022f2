/*
 * Key strings for stored flags, credentials, state and timestamps, plus three short header strings
 * usable as key prefixes.
 */
package dravero.osc.preference

const val PROFILE_KEY_HEADER = "PROFILE."
const val APP_KEY_HEADER = "APP."
const val TEMP_KEY_HEADER = "_"

const val REMEMBER_PS = "remember_ps"
const val AUTO_LOGIN = "auto_login"
const val AUTO_RECONNECT = "auto_reconnect"
const val AUTO_OFFLINE_DISCONNECT = "auto_offline_disconnect"
const val AUTO_QH_IP = "auto_qh_ip"

const val PASSWORD = "password"
const val USER_NAME = "user_name"
const val USER_TIME = "user_time"
const val CHECKED_IPS = "checked_ips"
const val CITY = "city"
const val NUM = "num"
const val LAST_POSITION = "last_position"
const val IS_HUN_BO = "is_hun_bo"
const val CLOSE_VPN_BY_USER = "CLOSE_VPN_BY_USER"

/**
 * 时间戳
 */
const val AUTO_RECONNECT_TIME = "AUTO_RECONNECT_TIME_2"
const val AUTO_QH_TIME = "AUTO_QH_TIME"
const val OFFLINE_CLOSE_WIFI = "offline_close_wifi"
const val FIRST_OPEN_APP_LIST = "FIRST_OPEN_APP_LIST"
