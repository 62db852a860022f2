/*
 * One class serves two MainActivity callback roles, a timer tick and an activity result, so a
 * single instance built with a given kind answers whichever callback it is registered for. The
 * kind picks the static MainActivity method that receives the tick count or the result.
 */
package dravero.osc.activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import dravero.osc.utils.RxTimer;

/**
 * 统一处理 MainActivity 中 RxTimer.RxAction.action() 和
 * ActivityResultCallback.onActivityResult() 的分发调用
 */
public final class MainActivityCallback implements RxTimer.RxAction, ActivityResultCallback<ActivityResult> {
    public final int kind;
    public final MainActivity activity;

    public MainActivityCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void action(long tick) {
        // Kind 0 runs onAutoQhTick, 1 runs openVpnAfterDelay and 3 runs enableConnectButton; any
        // other kind, including 2, falls through to enableQhIpButton.
        switch (kind) {
            case 0:
                MainActivity.onAutoQhTick(activity, tick);
                return;
            case 1:
                MainActivity.openVpnAfterDelay(activity, tick);
                return;
            case 3:
                MainActivity.enableConnectButton(activity, tick);
                return;
            default:
                MainActivity.enableQhIpButton(activity, tick);
                return;
        }
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        // Only kind 2 reaches onVpnPrepared; every other kind goes to onIpSwitchResult.
        switch (kind) {
            case 2:
                MainActivity.onVpnPrepared(activity, result);
                return;
            default:
                MainActivity.onIpSwitchResult(activity, result);
                return;
        }
    }
}
