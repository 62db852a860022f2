package dravero.osc.client.control

import dravero.osc.event.ConnectStatusEvent
import dravero.osc.event.StatusConstant

import com.jeremyliao.liveeventbus.LiveEventBus

/** Posts a status-7 event telling listeners that the connection is offline and must be re-established. */
internal suspend fun notifyOffline() {
    // The bus is keyed by event class, so every ConnectStatusEvent observer receives this.
    LiveEventBus.get(ConnectStatusEvent::class.java)
        .post(ConnectStatusEvent(StatusConstant.KILL, "\u5df2\u79bb\u7ebf,\u9700\u91cd\u65b0\u8fde\u63a5"))
}
