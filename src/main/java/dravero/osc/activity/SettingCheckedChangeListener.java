package dravero.osc.activity;

import android.widget.CompoundButton;

/**
 * Kind 0 routes to the reconnect switch handler and any other kind to the timer switch. The
 * activity stays reachable for as long as the switch holds this listener.
 */
public final class SettingCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
   public final int kind;
   public final SettingActivity activity;

   public SettingCheckedChangeListener(SettingActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean checked) {
      switch (kind) {
         case 0:
            SettingActivity.onReconnectCheckedChanged(activity, button, checked);
            return;
         default:
            SettingActivity.onTimerCheckedChanged(activity, button, checked);
            return;
      }
   }
}
