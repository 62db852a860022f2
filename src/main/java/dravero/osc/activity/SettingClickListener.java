package dravero.osc.activity;

import android.view.View;

/**
 * Kinds 0 to 3 map to back, reconnect time, qh time and apps; every other value, including
 * negatives, goes to logout, so no kind is ever ignored.
 */
public final class SettingClickListener implements View.OnClickListener {
   public final int kind;
   public final SettingActivity activity;

   public SettingClickListener(SettingActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      switch (kind) {
         case 0:
            SettingActivity.onBackClick(activity, view);
            return;
         case 1:
            SettingActivity.onReconnectTimeClick(activity, view);
            return;
         case 2:
            SettingActivity.onQhTimeClick(activity, view);
            return;
         case 3:
            SettingActivity.onSetAppsClick(activity, view);
            return;
         default:
            SettingActivity.onLogoutClick(activity, view);
            return;
      }
   }
}
