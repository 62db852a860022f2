/*
 * Wraps the login screen's layout so its nine required child views can be read as typed final
 * fields. Both inflate overloads inflate the activity_login layout and pass it to bind, which also
 * accepts a view tree inflated elsewhere. bind looks up each child by id and throws a
 * NullPointerException naming the first id it cannot find. Only when all nine are present does it
 * cast the root to LinearLayout and call the private constructor.
 */
package dravero.osc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dravero.osc.R;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field is non-null on any instance, because bind constructs only after all
   * nine lookups succeed.
   */
  @NonNull
  public final CheckBox cbAutoLogin;

  @NonNull
  public final CheckBox cbRePassword;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etUsername;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvGw;

  @NonNull
  public final TextView tvLainxi;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvVersion;

  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbAutoLogin,
      @NonNull CheckBox cbRePassword, @NonNull EditText etPassword, @NonNull EditText etUsername,
      @NonNull TextView tvAppName, @NonNull TextView tvGw, @NonNull TextView tvLainxi,
      @NonNull TextView tvLogin, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.cbAutoLogin = cbAutoLogin;
    this.cbRePassword = cbRePassword;
    this.etPassword = etPassword;
    this.etUsername = etUsername;
    this.tvAppName = tvAppName;
    this.tvGw = tvGw;
    this.tvLainxi = tvLainxi;
    this.tvLogin = tvLogin;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the inflater returns the layout's own root rather than
    // the parent, and a given parent only supplies layout params. Passing attachToParent true with
    // a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    // id is set before each lookup, so a break leaves it holding the id that failed. For example,
    // if et_password is absent, the two checkbox lookups pass, id becomes R.id.et_password and the
    // error names it.
    missingId: {
      id = R.id.cb_auto_login;
      CheckBox cbAutoLogin = ViewBindings.findChildViewById(rootView, id);
      if (cbAutoLogin == null) {
        break missingId;
      }

      id = R.id.cb_re_password;
      CheckBox cbRePassword = ViewBindings.findChildViewById(rootView, id);
      if (cbRePassword == null) {
        break missingId;
      }

      id = R.id.et_password;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.et_username;
      EditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.tv_app_name;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.tv_gw;
      TextView tvGw = ViewBindings.findChildViewById(rootView, id);
      if (tvGw == null) {
        break missingId;
      }

      id = R.id.tv_lainxi;
      TextView tvLainxi = ViewBindings.findChildViewById(rootView, id);
      if (tvLainxi == null) {
        break missingId;
      }

      id = R.id.tv_login;
      TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvLogin == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, even when every
      // child was found.
      return new ActivityLoginBinding((LinearLayout) rootView, cbAutoLogin, cbRePassword,
          etPassword, etUsername, tvAppName, tvGw, tvLainxi, tvLogin, tvVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
