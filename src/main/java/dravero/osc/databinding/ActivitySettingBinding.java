/*
 * Binds the activity_setting layout to typed fields. inflate builds the view tree without
 * attaching it, adds it to the parent only when asked, and then hands the root to bind. bind looks
 * up each required child by ID in a fixed order and builds the holder only when all seven are
 * found. The first lookup that returns null leaves the labelled block, and the ID it was searching
 * for becomes the message of a NullPointerException. getRoot returns the LinearLayout that bind
 * received.
 */
package dravero.osc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dravero.osc.R;

/**
 * Holds the seven views of the activity_setting layout, found once in bind.
 */
public final class ActivitySettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat switchReconnect;

  @NonNull
  public final SwitchCompat switchTimer;

  @NonNull
  public final TextView tvAutoReconnectTime;

  @NonNull
  public final TextView tvBack;

  @NonNull
  public final TextView tvLogout;

  @NonNull
  public final TextView tvQhTime;

  @NonNull
  public final TextView tvSetApps;

  private ActivitySettingBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat switchReconnect, @NonNull SwitchCompat switchTimer,
      @NonNull TextView tvAutoReconnectTime, @NonNull TextView tvBack, @NonNull TextView tvLogout,
      @NonNull TextView tvQhTime, @NonNull TextView tvSetApps) {
    this.rootView = rootView;
    this.switchReconnect = switchReconnect;
    this.switchTimer = switchTimer;
    this.tvAutoReconnectTime = tvAutoReconnectTime;
    this.tvBack = tvBack;
    this.tvLogout = tvLogout;
    this.tvQhTime = tvQhTime;
    this.tvSetApps = tvSetApps;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is never attached and gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false still applies the parent's layout params, while the
    // returned view stays the layout's own root rather than the parent. When attachToParent is
    // true, parent must not be null, because addView is called on it.
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingBinding bind(@NonNull View rootView) {
    // id is declared outside the block so the code after it knows which lookup failed. Each step
    // sets id before it searches.
    int id;
    // Every break jumps past the block to the throw. Only the return inside the block produces a
    // binding.
    missingId: {
      id = R.id.switch_reconnect;
      SwitchCompat switchReconnect = ViewBindings.findChildViewById(rootView, id);
      if (switchReconnect == null) {
        break missingId;
      }

      id = R.id.switch_timer;
      SwitchCompat switchTimer = ViewBindings.findChildViewById(rootView, id);
      if (switchTimer == null) {
        break missingId;
      }

      id = R.id.tv_auto_reconnect_time;
      TextView tvAutoReconnectTime = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoReconnectTime == null) {
        break missingId;
      }

      id = R.id.tv_back;
      TextView tvBack = ViewBindings.findChildViewById(rootView, id);
      if (tvBack == null) {
        break missingId;
      }

      id = R.id.tv_logout;
      TextView tvLogout = ViewBindings.findChildViewById(rootView, id);
      if (tvLogout == null) {
        break missingId;
      }

      id = R.id.tv_qh_time;
      TextView tvQhTime = ViewBindings.findChildViewById(rootView, id);
      if (tvQhTime == null) {
        break missingId;
      }

      id = R.id.tv_set_apps;
      TextView tvSetApps = ViewBindings.findChildViewById(rootView, id);
      if (tvSetApps == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout. A root of any other type throws
      // ClassCastException here, even after every child was found.
      return new ActivitySettingBinding((LinearLayout) rootView, switchReconnect, switchTimer,
          tvAutoReconnectTime, tvBack, tvLogout, tvQhTime, tvSetApps);
    }
    // getResourceName gives the package:type/name form of the int ID. For example, a missing
    // switch_reconnect produces a message ending in id/switch_reconnect.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
