/*
 * Binds the main screen's layout to 33 typed, non-null fields: text views, switches, progress
 * bars, inner LinearLayouts, an image, a tab bar and a pager. Both inflate overloads inflate the
 * activity_main layout and hand the result to bind, which is also the entry point for a view tree
 * inflated elsewhere. bind checks every child in a fixed order. It either builds the object
 * through the private constructor or throws a NullPointerException naming the first missing id.
 * The whole tree is reached through getRoot, which returns the LinearLayout root.
 */
package dravero.osc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import dravero.osc.R;

import com.google.android.material.tabs.TabLayout;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Private; getRoot is its only accessor and returns it as LinearLayout, the type that bind's
   * cast guarantees.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as TextView rather than Button, as is btnDisconnect, so only TextView methods apply
   * without a cast.
   */
  @NonNull
  public final TextView btnConnect;

  @NonNull
  public final TextView btnDisconnect;

  @NonNull
  public final ImageView ivRefresh;

  /**
   * This and the other three LinearLayout fields are inner containers found by id, separate from
   * the private root.
   */
  @NonNull
  public final LinearLayout llCloseWifi;

  @NonNull
  public final LinearLayout llIpContent;

  @NonNull
  public final LinearLayout llLogout;

  @NonNull
  public final LinearLayout llReconnectProgress;

  /**
   * Only located here; nothing in this class sets an adapter on it or connects it to tabBar.
   */
  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ProgressBar progressBarIp;

  /**
   * The three SwitchCompat fields are only looked up; this class never reads or changes their
   * checked state or sets listeners on them.
   */
  @NonNull
  public final SwitchCompat switchCloseWifi;

  @NonNull
  public final SwitchCompat switchReconnect;

  @NonNull
  public final SwitchCompat switchTimer;

  @NonNull
  public final TabLayout tabBar;

  /**
   * Like every other public field, each TextView field is non-null on any instance, since bind
   * refuses to construct unless all 33 lookups succeed.
   */
  @NonNull
  public final TextView tvAddress;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvAutoReconnectTime;

  @NonNull
  public final TextView tvCancelReconnect;

  @NonNull
  public final TextView tvCity;

  @NonNull
  public final TextView tvCountdown;

  @NonNull
  public final TextView tvErrorMsg;

  @NonNull
  public final TextView tvGw;

  @NonNull
  public final TextView tvIps;

  @NonNull
  public final TextView tvKefu;

  @NonNull
  public final TextView tvNum;

  @NonNull
  public final TextView tvQhIp;

  @NonNull
  public final TextView tvQhTime;

  @NonNull
  public final TextView tvSet;

  @NonNull
  public final TextView tvSetApps;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvUser;

  @NonNull
  public final TextView tvVersion;

  /**
   * Private, so instances come only from bind, which passes arguments in field declaration order.
   * Adding or removing a view means changing the fields, this parameter list and bind's
   * constructor call together.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull TextView btnConnect,
      @NonNull TextView btnDisconnect, @NonNull ImageView ivRefresh,
      @NonNull LinearLayout llCloseWifi, @NonNull LinearLayout llIpContent,
      @NonNull LinearLayout llLogout, @NonNull LinearLayout llReconnectProgress,
      @NonNull ViewPager2 pager, @NonNull ProgressBar progressBar,
      @NonNull ProgressBar progressBarIp, @NonNull SwitchCompat switchCloseWifi,
      @NonNull SwitchCompat switchReconnect, @NonNull SwitchCompat switchTimer,
      @NonNull TabLayout tabBar, @NonNull TextView tvAddress, @NonNull TextView tvAppName,
      @NonNull TextView tvAutoReconnectTime, @NonNull TextView tvCancelReconnect,
      @NonNull TextView tvCity, @NonNull TextView tvCountdown, @NonNull TextView tvErrorMsg,
      @NonNull TextView tvGw, @NonNull TextView tvIps, @NonNull TextView tvKefu,
      @NonNull TextView tvNum, @NonNull TextView tvQhIp, @NonNull TextView tvQhTime,
      @NonNull TextView tvSet, @NonNull TextView tvSetApps, @NonNull TextView tvStatus,
      @NonNull TextView tvTime, @NonNull TextView tvUser, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnConnect = btnConnect;
    this.btnDisconnect = btnDisconnect;
    this.ivRefresh = ivRefresh;
    this.llCloseWifi = llCloseWifi;
    this.llIpContent = llIpContent;
    this.llLogout = llLogout;
    this.llReconnectProgress = llReconnectProgress;
    this.pager = pager;
    this.progressBar = progressBar;
    this.progressBarIp = progressBarIp;
    this.switchCloseWifi = switchCloseWifi;
    this.switchReconnect = switchReconnect;
    this.switchTimer = switchTimer;
    this.tabBar = tabBar;
    this.tvAddress = tvAddress;
    this.tvAppName = tvAppName;
    this.tvAutoReconnectTime = tvAutoReconnectTime;
    this.tvCancelReconnect = tvCancelReconnect;
    this.tvCity = tvCity;
    this.tvCountdown = tvCountdown;
    this.tvErrorMsg = tvErrorMsg;
    this.tvGw = tvGw;
    this.tvIps = tvIps;
    this.tvKefu = tvKefu;
    this.tvNum = tvNum;
    this.tvQhIp = tvQhIp;
    this.tvQhTime = tvQhTime;
    this.tvSet = tvSet;
    this.tvSetApps = tvSetApps;
    this.tvStatus = tvStatus;
    this.tvTime = tvTime;
    this.tvUser = tvUser;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same root instance on every call; no view is created or looked up again.
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root receives no layout params from a container and is
    // not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout's own root; a non-null parent only
    // supplies layout params here.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Attaching after inflation keeps root pointing at the layout's top view, so bind receives
      // the LinearLayout rather than the parent. A true attachToParent with a null parent fails on
      // this call.
      parent.addView(root);
    }
    // bind performs all child lookups, so a layout lacking any required id fails here right after
    // inflation.
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    // The labelled block lets any failed lookup skip the return and fall through to the error
    // path, with id still set to the id that was just tried.
    missingId: {
      // Lookups run in this fixed order, which decides what is reported: if several views are
      // missing, only the earliest in this sequence appears in the error.
      id = R.id.btn_connect;
      // findChildViewById searches the descendants of rootView, not rootView itself, and returns
      // null when nothing matches.
      TextView btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.btn_disconnect;
      TextView btnDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (btnDisconnect == null) {
        break missingId;
      }

      id = R.id.iv_refresh;
      ImageView ivRefresh = ViewBindings.findChildViewById(rootView, id);
      if (ivRefresh == null) {
        break missingId;
      }

      id = R.id.ll_close_wifi;
      LinearLayout llCloseWifi = ViewBindings.findChildViewById(rootView, id);
      if (llCloseWifi == null) {
        break missingId;
      }

      id = R.id.ll_ip_content;
      LinearLayout llIpContent = ViewBindings.findChildViewById(rootView, id);
      if (llIpContent == null) {
        break missingId;
      }

      id = R.id.ll_logout;
      LinearLayout llLogout = ViewBindings.findChildViewById(rootView, id);
      if (llLogout == null) {
        break missingId;
      }

      id = R.id.ll_reconnect_progress;
      LinearLayout llReconnectProgress = ViewBindings.findChildViewById(rootView, id);
      if (llReconnectProgress == null) {
        break missingId;
      }

      id = R.id.pager;
      // The lookup's generic return is checked only at this assignment, so a view of another class
      // carrying this id fails with ClassCastException here rather than being reported as missing.
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_bar_ip;
      ProgressBar progressBarIp = ViewBindings.findChildViewById(rootView, id);
      if (progressBarIp == null) {
        break missingId;
      }

      id = R.id.switch_close_wifi;
      SwitchCompat switchCloseWifi = ViewBindings.findChildViewById(rootView, id);
      if (switchCloseWifi == null) {
        break missingId;
      }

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

      id = R.id.tabBar;
      TabLayout tabBar = ViewBindings.findChildViewById(rootView, id);
      if (tabBar == null) {
        break missingId;
      }

      id = R.id.tv_address;
      TextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tv_app_name;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.tv_auto_reconnect_time;
      TextView tvAutoReconnectTime = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoReconnectTime == null) {
        break missingId;
      }

      id = R.id.tv_cancel_reconnect;
      TextView tvCancelReconnect = ViewBindings.findChildViewById(rootView, id);
      if (tvCancelReconnect == null) {
        break missingId;
      }

      id = R.id.tv_city;
      TextView tvCity = ViewBindings.findChildViewById(rootView, id);
      if (tvCity == null) {
        break missingId;
      }

      id = R.id.tv_countdown;
      TextView tvCountdown = ViewBindings.findChildViewById(rootView, id);
      if (tvCountdown == null) {
        break missingId;
      }

      id = R.id.tv_error_msg;
      TextView tvErrorMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMsg == null) {
        break missingId;
      }

      id = R.id.tv_gw;
      TextView tvGw = ViewBindings.findChildViewById(rootView, id);
      if (tvGw == null) {
        break missingId;
      }

      id = R.id.tv_ips;
      TextView tvIps = ViewBindings.findChildViewById(rootView, id);
      if (tvIps == null) {
        break missingId;
      }

      id = R.id.tv_kefu;
      TextView tvKefu = ViewBindings.findChildViewById(rootView, id);
      if (tvKefu == null) {
        break missingId;
      }

      id = R.id.tv_num;
      TextView tvNum = ViewBindings.findChildViewById(rootView, id);
      if (tvNum == null) {
        break missingId;
      }

      id = R.id.tv_qh_ip;
      TextView tvQhIp = ViewBindings.findChildViewById(rootView, id);
      if (tvQhIp == null) {
        break missingId;
      }

      id = R.id.tv_qh_time;
      TextView tvQhTime = ViewBindings.findChildViewById(rootView, id);
      if (tvQhTime == null) {
        break missingId;
      }

      id = R.id.tv_set;
      TextView tvSet = ViewBindings.findChildViewById(rootView, id);
      if (tvSet == null) {
        break missingId;
      }

      id = R.id.tv_set_apps;
      TextView tvSetApps = ViewBindings.findChildViewById(rootView, id);
      if (tvSetApps == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tv_user;
      TextView tvUser = ViewBindings.findChildViewById(rootView, id);
      if (tvUser == null) {
        break missingId;
      }

      // tv_version is the last lookup, so a missing tv_version is reported only when all 32
      // earlier views are present.
      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // Reached only when all 33 lookups returned non-null; the cast throws ClassCastException if
      // the supplied root is some other view type.
      return new ActivityMainBinding((LinearLayout) rootView, btnConnect, btnDisconnect, ivRefresh,
          llCloseWifi, llIpContent, llLogout, llReconnectProgress, pager, progressBar,
          progressBarIp, switchCloseWifi, switchReconnect, switchTimer, tabBar, tvAddress,
          tvAppName, tvAutoReconnectTime, tvCancelReconnect, tvCity, tvCountdown, tvErrorMsg, tvGw,
          tvIps, tvKefu, tvNum, tvQhIp, tvQhTime, tvSet, tvSetApps, tvStatus, tvTime, tvUser,
          tvVersion);
    }
    // For example, if only tv_city is absent, the first eighteen lookups pass, id holds
    // R.id.tv_city, and the message ends with its full package:id/tv_city name. getResourceName
    // throws Resources.NotFoundException for an id the resources do not know.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
