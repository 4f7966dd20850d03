/*
 * Binds the dialog choice row layout to fields for its indicator image, its text and the root
 * LinearLayout. inflate delegates to bind. bind finds the two child views by id, reuses the root
 * as choiceItemRoot, and throws a NullPointerException naming the first id it cannot find.
 */
package com.lornerel.tv.databinding;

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

import com.lornerel.tv.R;

public final class ItemDialogChoiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView choiceIndicator;

  /**
   * Refers to the same LinearLayout as rootView.
   */
  @NonNull
  public final LinearLayout choiceItemRoot;

  @NonNull
  public final TextView choiceText;

  private ItemDialogChoiceBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView choiceIndicator, @NonNull LinearLayout choiceItemRoot,
      @NonNull TextView choiceText) {
    this.rootView = rootView;
    this.choiceIndicator = choiceIndicator;
    this.choiceItemRoot = choiceItemRoot;
    this.choiceText = choiceText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDialogChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDialogChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept separate from inflation: parent only shapes the root's layout params here.
    // addView below runs only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_dialog_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDialogChoiceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Because id is set before each lookup, a missing choiceText leaves id equal to
    // R.id.choiceText when control falls through to the throw.
    missingId: {
      id = R.id.choiceIndicator;
      ImageView choiceIndicator = ViewBindings.findChildViewById(rootView, id);
      if (choiceIndicator == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException at this cast.
      LinearLayout choiceItemRoot = (LinearLayout) rootView;

      id = R.id.choiceText;
      TextView choiceText = ViewBindings.findChildViewById(rootView, id);
      if (choiceText == null) {
        break missingId;
      }

      return new ItemDialogChoiceBinding((LinearLayout) rootView, choiceIndicator, choiceItemRoot,
          choiceText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
