/*
 * Forwards a MainActivity dialog button press: kind 0 goes to the expired dialog handler and any
 * other kind goes to the logout confirmation.
 */
package dravero.osc.activity;

import android.content.DialogInterface;

/**
 * 统一处理 MainActivity 中 AlertDialog 的按钮点击事件
 * 根据 kind 类型调用对应的处理方法
 */
public final class MainActivityDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public MainActivityDialogClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is passed on as is, so the handler can tell which dialog button was
        // pressed.
        switch (kind) {
            case 0:
                MainActivity.onExpiredDialogClick(activity, dialog, which);
                return;
            default:
                MainActivity.onLogoutConfirm(activity, dialog, which);
                return;
        }
    }
}
