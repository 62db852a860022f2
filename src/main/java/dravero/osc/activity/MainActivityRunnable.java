/*
 * Wraps a MainActivity operation as a Runnable so it can be posted or scheduled, with kind
 * choosing which of seven static methods runs.
 */
package dravero.osc.activity;

/**
 * 统一处理 MainActivity 中 Runnable 任务分发
 * 根据 kind 类型调用对应的操作
 */
public final class MainActivityRunnable implements Runnable {
    /**
     * Fixed at construction, so a posted instance runs the same operation every time it executes.
     */
    public final int kind;
    public final MainActivity activity;

    public MainActivityRunnable(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Kinds 0 to 5 map one to one onto named operations; 6 and any other value run
        // closeVpnOnRandomSwitch.
        switch (kind) {
            case 0:
                MainActivity.closeVpnDelayed(activity);
                return;
            case 1:
                MainActivity.navigateToLogin(activity);
                return;
            case 2:
                MainActivity.openVpnAndHideDialog(activity);
                return;
            case 3:
                MainActivity.scheduleReconnect(activity);
                return;
            case 4:
                MainActivity.showIpProgressAndQuery(activity);
                return;
            case 5:
                MainActivity.openVpnAndHideProgress(activity);
                return;
            default:
                MainActivity.closeVpnOnRandomSwitch(activity);
                return;
        }
    }
}
