package dravero.osc.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import dravero.osc.databinding.DialogInputLayoutBinding;

/**
 * Routes an input dialog click to SettingActivity: kind 0 to the reconnect time, any other value to
 * the qh time. The handler gets the binding for the input views and decides when to dismiss.
 */
public final class SettingInputDialogClickListener implements View.OnClickListener {
   public final int kind;
   public final AlertDialog dialog;
   public final DialogInputLayoutBinding binding;
   public final SettingActivity activity;

   public SettingInputDialogClickListener(DialogInputLayoutBinding binding, SettingActivity activity, AlertDialog dialog, int kind) {
      this.kind = kind;
      this.binding = binding;
      this.activity = activity;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      switch(kind) {
         case 0:
            SettingActivity.onReconnectTimeConfirm(binding, activity, dialog, view);
            return;
         default:
            SettingActivity.onQhTimeConfirm(binding, activity, dialog, view);
            return;
      }
   }
}
