/*
 * Handles the confirm button of an input dialog on MainActivity, routing kind 0 to the reconnect
 * time confirmation and any other kind to the qh time confirmation.
 */
package dravero.osc.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import dravero.osc.databinding.DialogInputLayoutBinding;

/**
 * 统一处理 MainActivity 输入对话框的确定按钮点击事件
 * 根据 kind 类型调用对应的确认逻辑方法
 */
public final class MainActivityInputDialogClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * The binding and the dialog are held alongside the activity so that the confirm handler
     * receives the dialog's input views and the dialog itself, not only the clicked view.
     */
    public final DialogInputLayoutBinding binding;
    public final MainActivity activity;
    public final AlertDialog dialog;

    public MainActivityInputDialogClickListener(DialogInputLayoutBinding binding, MainActivity activity, AlertDialog dialog, int kind) {
        this.kind = kind;
        this.binding = binding;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                MainActivity.onReconnectTimeConfirm(binding, activity, dialog, view);
                return;
            default:
                MainActivity.onQhTimeConfirm(binding, activity, dialog, view);
                return;
        }
    }
}
