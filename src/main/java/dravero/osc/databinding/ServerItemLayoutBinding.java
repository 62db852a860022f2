/*
 * Binds server_item_layout, which has a check image and two text views. inflate leaves the root
 * detached unless attachToParent is true, and bind resolves checkbox, then tv_server_name, then
 * tv_server_status. Any child that is missing stops the search at that ID and throws with the ID's
 * resource name.
 */
package dravero.osc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dravero.osc.R;

/**
 * Holds the three views of the server_item_layout layout, found once in bind.
 */
public final class ServerItemLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView checkbox;

  @NonNull
  public final TextView tvServerName;

  @NonNull
  public final TextView tvServerStatus;

  private ServerItemLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView checkbox,
      @NonNull TextView tvServerName, @NonNull TextView tvServerStatus) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.tvServerName = tvServerName;
    this.tvServerStatus = tvServerStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServerItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServerItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching lets list adapters pass their container and
    // attach later. If attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.server_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServerItemLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID of the lookup in progress, so a break reports exactly that view.
    missingId: {
      id = R.id.checkbox;
      ImageView checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.tv_server_name;
      TextView tvServerName = ViewBindings.findChildViewById(rootView, id);
      if (tvServerName == null) {
        break missingId;
      }

      id = R.id.tv_server_status;
      TextView tvServerStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvServerStatus == null) {
        break missingId;
      }

      // This cast assumes the root is a LinearLayout.
      return new ServerItemLayoutBinding((LinearLayout) rootView, checkbox, tvServerName,
          tvServerStatus);
    }
    // For example, if only tv_server_status is absent, the first two lookups succeed and the
    // message ends in id/tv_server_status.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
