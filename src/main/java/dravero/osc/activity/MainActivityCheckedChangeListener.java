/*
 * Passes a switch or checkbox state change to MainActivity, with kind 0 going to the offline close
 * wifi handler, 1 to reconnect and any other value to the timer.
 */
package dravero.osc.activity;

import android.widget.CompoundButton;

/**
 * 统一处理 MainActivity 中 CompoundButton 的选中状态变化事件
 * 根据 kind 类型调用对应的 onXxxChanged 方法
 */
public final class MainActivityCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final MainActivity activity;

    public MainActivityCheckedChangeListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (kind) {
            case 0:
                MainActivity.onOfflineCloseWifiChanged(activity, button, checked);
                return;
            case 1:
                MainActivity.onReconnectCheckedChanged(activity, button, checked);
                return;
            default:
                MainActivity.onTimerCheckedChanged(activity, button, checked);
                return;
        }
    }
}
