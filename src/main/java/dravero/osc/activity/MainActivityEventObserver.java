/*
 * Observes event values for MainActivity and hands each one to a typed handler picked by kind: 0
 * disconnect, 1 logout, 2 auto reconnect, 3 AutoHuanxianEvent, and any other value connection
 * status.
 */
package dravero.osc.activity;

import androidx.lifecycle.Observer;

import dravero.osc.event.AutoHuanxianEvent;
import dravero.osc.event.AutoReconnectEvent;
import dravero.osc.event.ConnectStatusEvent;
import dravero.osc.event.DisconnectEvent;
import dravero.osc.event.LogoutEvent;

/**
 * 统一处理 MainActivity 中 Observer 事件分发
 * 根据 kind 类型调用对应的 onXxxEvent 方法
 */
public final class MainActivityEventObserver implements Observer {
    /**
     * The class implements the raw Observer type, so values arrive as Object and are cast
     * according to kind.
     */
    public final int kind;
    public final MainActivity activity;

    public MainActivityEventObserver(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value) {
        // The observed value must match the event class for the kind; for example, delivering a
        // LogoutEvent to a kind 0 observer throws ClassCastException.
        switch (kind) {
            case 0:
                MainActivity.onDisconnectEvent(activity, (DisconnectEvent) value);
                return;
            case 1:
                MainActivity.onLogoutEvent(activity, (LogoutEvent) value);
                return;
            case 2:
                MainActivity.onAutoReconnectEvent(activity, (AutoReconnectEvent) value);
                return;
            case 3:
                MainActivity.onAutoHuanxianEvent(activity, (AutoHuanxianEvent) value);
                return;
            default:
                MainActivity.onConnectStatusEvent(activity, (ConnectStatusEvent) value);
                return;
        }
    }
}
