// Stand-in for androidx.databinding:viewbinding's ViewBinding, which no registry here serves.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A generated binding: the root view of the layout it holds. */
public interface ViewBinding {
  @NonNull
  View getRoot();
}
