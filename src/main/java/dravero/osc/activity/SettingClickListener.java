package dravero.osc.activity;

import android.view.View;

/**
 * Kinds 0 to 3 map to the first four click handlers; every other value, including negatives, goes
 * to the fifth, so no kind is ever ignored.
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
            SettingActivity.onFirstViewClick(activity, view);
            return;
         case 1:
            SettingActivity.onSecondViewClick(activity, view);
            return;
         case 2:
            SettingActivity.onThirdViewClick(activity, view);
            return;
         case 3:
            SettingActivity.onFourthViewClick(activity, view);
            return;
         default:
            SettingActivity.onFifthViewClick(activity, view);
            return;
      }
   }
}
