/*
 * Sends a checked state change in ServerListActivity to its hunbo toggle handler for kind 0, or to
 * its check all handler for any other kind, passing the button and the new state unchanged.
 */
package dravero.osc.activity;

import android.widget.CompoundButton;

/**
 * 统一处理 ServerListActivity 中 CompoundButton 的选中状态变化事件
 * 根据 kind 类型调用对应的处理方法
 */
public final class ServerListCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Set once in the constructor, so the same value selects the handler on every change.
     */
    public final int kind;
    public final ServerListActivity activity;

    public ServerListCheckedChangeListener(ServerListActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (kind) {
            case 0:
                ServerListActivity.onHunboToggled(activity, button, checked);
                return;
            default:
                ServerListActivity.onCheckAllChanged(activity, button, checked);
                return;
        }
    }
}
