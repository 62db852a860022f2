/*
 * Forwards an AlertDialog button click to a static handler on the owning activity, chosen by kind:
 * 0 goes to LoginActivity's update confirmation and any other value to SettingActivity's logout
 * confirmation, with the dialog and the pressed button passed on unchanged.
 */
package dravero.osc.activity;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 统一处理 AlertDialog 的按钮点击事件分发
 * 根据 kind 类型调用对应的业务方法
 */
public final class ActivityDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final AppCompatActivity activity;

    public ActivityDialogClickListener(AppCompatActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                // The cast needs a LoginActivity here, so building kind 0 with any other activity
                // throws ClassCastException on the first click.
                LoginActivity.onUpdateConfirm((LoginActivity) activity, dialog, which);
                return;
            default:
                SettingActivity.onLogoutConfirm((SettingActivity) activity, dialog, which);
                return;
        }
    }
}
