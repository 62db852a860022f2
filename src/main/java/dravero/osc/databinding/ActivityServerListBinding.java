/*
 * Gives the server list screen typed access to its eight required child views, including a
 * RecyclerView, an input field, two checkboxes and a back image. The inflate overloads create the
 * activity_server_list layout and pass it to bind. bind looks up each child by id in a fixed order
 * and throws a NullPointerException naming the first one absent. Only after every lookup succeeds
 * does bind cast the root to LinearLayout and call the private constructor.
 */
package dravero.osc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dravero.osc.R;

public final class ActivityServerListBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbAll;

  @NonNull
  public final CheckBox cbHb;

  @NonNull
  public final EditText etServer;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout llCheckAll;

  /**
   * Only located here; this class sets no layout manager or adapter on it.
   */
  @NonNull
  public final RecyclerView recServerView;

  @NonNull
  public final TextView tvCommit;

  @NonNull
  public final TextView tvError;

  private ActivityServerListBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbAll,
      @NonNull CheckBox cbHb, @NonNull EditText etServer, @NonNull ImageView ivBack,
      @NonNull LinearLayout llCheckAll, @NonNull RecyclerView recServerView,
      @NonNull TextView tvCommit, @NonNull TextView tvError) {
    this.rootView = rootView;
    this.cbAll = cbAll;
    this.cbHb = cbHb;
    this.etServer = etServer;
    this.ivBack = ivBack;
    this.llCheckAll = llCheckAll;
    this.recServerView = recServerView;
    this.tvCommit = tvCommit;
    this.tvError = tvError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityServerListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityServerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, a given parent only supplies layout params and the layout's
    // own root is returned. Attaching happens in the next step and requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_server_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityServerListBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    // id is reassigned before each lookup so that after a break it names the view that failed. For
    // example, a missing rec_server_view leaves id at R.id.rec_server_view after the first five
    // lookups succeed.
    missingId: {
      id = R.id.cb_all;
      CheckBox cbAll = ViewBindings.findChildViewById(rootView, id);
      if (cbAll == null) {
        break missingId;
      }

      id = R.id.cb_hb;
      CheckBox cbHb = ViewBindings.findChildViewById(rootView, id);
      if (cbHb == null) {
        break missingId;
      }

      id = R.id.et_server;
      EditText etServer = ViewBindings.findChildViewById(rootView, id);
      if (etServer == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ll_check_all;
      LinearLayout llCheckAll = ViewBindings.findChildViewById(rootView, id);
      if (llCheckAll == null) {
        break missingId;
      }

      id = R.id.rec_server_view;
      RecyclerView recServerView = ViewBindings.findChildViewById(rootView, id);
      if (recServerView == null) {
        break missingId;
      }

      id = R.id.tv_commit;
      TextView tvCommit = ViewBindings.findChildViewById(rootView, id);
      if (tvCommit == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new ActivityServerListBinding((LinearLayout) rootView, cbAll, cbHb, etServer, ivBack,
          llCheckAll, recServerView, tvCommit, tvError);
    }
    // The full resource name makes the message name the missing layout id instead of a bare
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
