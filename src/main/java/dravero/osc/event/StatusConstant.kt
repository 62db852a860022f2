/*
 * Named integer codes for connection states, from reconnecting through manual disconnect, closed
 * Wi-Fi and kill.
 */
package dravero.osc.event

object StatusConstant {
    const val RECONNECTING = 1
    const val CONNECTED = 2
    /**
     * 断开
     */
    const val CONNECT_ERROR = 3
    /**
     * 链接中
     */
    const val CONNECTING = 4

    /**
     * 手动断开连接
     */
    const val DISCONNECT = 5
    const val CLOSE_WIFI = 6
    const val KILL = 7
}
