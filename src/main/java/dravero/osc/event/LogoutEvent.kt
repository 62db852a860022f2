/*
 * A LiveEventBus event with no payload; as a plain class, two instances are never equal.
 */
package dravero.osc.event

import com.jeremyliao.liveeventbus.core.LiveEvent

class LogoutEvent : LiveEvent
