/*
 * A LiveEventBus event carrying a Boolean flag and an Int time, compared by value.
 */
package dravero.osc.event

import com.jeremyliao.liveeventbus.core.LiveEvent

data class AutoReconnectEvent(val value: Boolean, val time: Int) : LiveEvent
