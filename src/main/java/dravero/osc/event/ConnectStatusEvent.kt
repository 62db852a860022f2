/*
 * Carries a connection status code and message as a LiveEventBus event.
 */
package dravero.osc.event

import com.jeremyliao.liveeventbus.core.LiveEvent

data class ConnectStatusEvent(val status: Int, val message: String) : LiveEvent
