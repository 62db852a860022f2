/*
 * Dispatches each clickable view on MainActivity through one listener class; every view gets its
 * own instance, and that instance's kind selects the static handler. Kinds 0 to 11 each have a
 * named handler, from reconnect time through settings.
 */
package dravero.osc.activity;

import android.view.View;

/**
 * 统一处理 MainActivity 中 View 点击事件分发
 * 根据 kind 类型调用对应的业务方法
 */
public final class MainActivityClickListener implements View.OnClickListener {
    /**
     * Set once in the constructor, it decides the handler for every click this instance receives.
     */
    public final int kind;
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Matching is by exact value: for example, kind 5 runs onConnectClick and kind 6 runs
        // onDisconnectClick.
        switch (kind) {
            case 0:
                MainActivity.onReconnectTimeClick(activity, view);
                return;
            case 1:
                MainActivity.onQhTimeClick(activity, view);
                return;
            case 2:
                MainActivity.onSetAppsClick(activity, view);
                return;
            case 3:
                MainActivity.onLogoutClick(activity, view);
                return;
            case 4:
                MainActivity.onCancelReconnectClick(activity, view);
                return;
            case 5:
                MainActivity.onConnectClick(activity, view);
                return;
            case 6:
                MainActivity.onDisconnectClick(activity, view);
                return;
            case 7:
                MainActivity.onServerListClick(activity, view);
                return;
            case 8:
                MainActivity.onWebsiteClick(activity, view);
                return;
            case 9:
                MainActivity.onWeworkServiceClick(activity, view);
                return;
            case 10:
                MainActivity.onQhIpClick(activity, view);
                return;
            case 11:
                MainActivity.onSettingClick(activity, view);
                return;
            // Kind 12 and any value outside 0 to 11, negatives included, land on the refresh IP
            // handler.
            default:
                MainActivity.onRefreshIpClick(activity, view);
                return;
        }
    }
}
