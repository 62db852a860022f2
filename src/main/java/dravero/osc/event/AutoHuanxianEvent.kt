/*
 * A LiveEventBus event carrying one Boolean; it is a data class, so instances compare by value.
 */
package dravero.osc.event

import com.jeremyliao.liveeventbus.core.LiveEvent

data class AutoHuanxianEvent(val value: Boolean) : LiveEvent
