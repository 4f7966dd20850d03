/*
 * Binds the category reorder row layout to fields for its name, order number, reorder icon and
 * root container. Inflating through either overload ends in bind. bind finds three child views by
 * id, uses the root itself as itemContainer, and throws a NullPointerException naming the first id
 * it cannot find.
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

public final class ItemReorderCategoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView categoryName;

  /**
   * Same LinearLayout object that getRoot returns.
   */
  @NonNull
  public final LinearLayout itemContainer;

  @NonNull
  public final TextView orderNumber;

  @NonNull
  public final ImageView reorderIcon;

  private ItemReorderCategoryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView categoryName, @NonNull LinearLayout itemContainer,
      @NonNull TextView orderNumber, @NonNull ImageView reorderIcon) {
    this.rootView = rootView;
    this.categoryName = categoryName;
    this.itemContainer = itemContainer;
    this.orderNumber = orderNumber;
    this.reorderIcon = reorderIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReorderCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root's layout_ attributes are ignored and the caller attaches the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReorderCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_reorder_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReorderCategoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups stop at the first miss. For example, with categoryName present but orderNumber
    // absent, reorderIcon is never searched and the message names R.id.orderNumber.
    missingId: {
      id = R.id.categoryName;
      TextView categoryName = ViewBindings.findChildViewById(rootView, id);
      if (categoryName == null) {
        break missingId;
      }

      // This is a cast without an id check; a different root type throws ClassCastException after
      // categoryName has already been found.
      LinearLayout itemContainer = (LinearLayout) rootView;

      id = R.id.orderNumber;
      TextView orderNumber = ViewBindings.findChildViewById(rootView, id);
      if (orderNumber == null) {
        break missingId;
      }

      id = R.id.reorderIcon;
      ImageView reorderIcon = ViewBindings.findChildViewById(rootView, id);
      if (reorderIcon == null) {
        break missingId;
      }

      return new ItemReorderCategoryBinding((LinearLayout) rootView, categoryName, itemContainer,
          orderNumber, reorderIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
