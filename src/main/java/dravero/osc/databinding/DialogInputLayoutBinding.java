/*
 * Binds dialog_input_layout in the same way. inflate produces a detached tree, adds it to parent
 * only when attachToParent is set, and passes it to bind. bind requires the EditText and then the
 * title TextView, in that order, and throws a NullPointerException naming the first ID it cannot
 * find.
 */
package dravero.osc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dravero.osc.R;

/**
 * Holds the two views of the dialog_input_layout layout, found once in bind.
 */
public final class DialogInputLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etQhTime;

  @NonNull
  public final TextView tvDiaTitle;

  private DialogInputLayoutBinding(@NonNull LinearLayout rootView, @NonNull EditText etQhTime,
      @NonNull TextView tvDiaTitle) {
    this.rootView = rootView;
    this.etQhTime = etQhTime;
    this.tvDiaTitle = tvDiaTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInputLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInputLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params without being attached here. A true attachToParent with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_input_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInputLayoutBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves with id still holding the ID that was not found.
    missingId: {
      id = R.id.et_qh_time;
      EditText etQhTime = ViewBindings.findChildViewById(rootView, id);
      if (etQhTime == null) {
        break missingId;
      }

      id = R.id.tv_dia_title;
      TextView tvDiaTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDiaTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws.
      return new DialogInputLayoutBinding((LinearLayout) rootView, etQhTime, tvDiaTitle);
    }
    // For example, a missing et_qh_time gives a message ending in id/et_qh_time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
