/*
 * Routes a click in ServerListActivity by kind: 0 finishes the activity, 1 reloads the server
 * list, and any other value confirms the selection.
 */
package dravero.osc.activity;

import android.view.View;

/**
 * 统一处理 ServerListActivity 中 View 点击事件分发
 * 根据 kind 类型调用对应的业务方法
 */
public final class ServerListClickListener implements View.OnClickListener {
    public final int kind;
    public final ServerListActivity activity;

    public ServerListClickListener(ServerListActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Any value other than 0 and 1, negatives included, confirms the selection rather than
        // being ignored.
        switch (kind) {
            case 0:
                ServerListActivity.finishActivity(activity, view);
                return;
            case 1:
                ServerListActivity.reloadServerList(activity, view);
                return;
            default:
                ServerListActivity.confirmSelection(activity, view);
                return;
        }
    }
}
