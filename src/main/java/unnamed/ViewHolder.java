/*
 * Caches the child views of one inflated tree_list_item row for TreeListAdapter, which stores it
 * on the row under the tree___viewholder tag and reads it back for recycled rows. Each getter
 * looks up its view by id on the first call and returns the cached view afterwards, so
 * findViewById runs once per child per row.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralvofen.picturesprotectorlimited.R;

final class ViewHolder {
   final TreeListAdapter adapter;
   private ImageView iconView = null;
   private ImageView arrowView = null;
   private ImageView checkView = null;
   private TextView labelView = null;
   private View spacerView;
   private View rowView;

   public ViewHolder(TreeListAdapter parentAdapter, View item) {
      this.adapter = parentAdapter;
      this.rowView = item;
   }

   public final View getSpacerView() {
      // If the id is absent, findViewById returns null, so the lookup repeats on every call and
      // the caller gets null.
      if (this.spacerView == null) {
         this.spacerView = this.rowView.findViewById(R.id.tree_element_spacer);
      }
      return this.spacerView;
   }

   public final ImageView getArrowView() {
      if (this.arrowView == null) {
         this.arrowView = (ImageView) this.rowView.findViewById(R.id.tree_element_arrow);
      }
      return this.arrowView;
   }

   public final ImageView getIconView() {
      if (this.iconView == null) {
         this.iconView = (ImageView) this.rowView.findViewById(R.id.tree_element_icon);
      }
      return this.iconView;
   }

   public final TextView getLabelView() {
      if (this.labelView == null) {
         this.labelView = (TextView) this.rowView.findViewById(R.id.tree_element_text);
      }
      return this.labelView;
   }

   public final ImageView getCheckView() {
      if (this.checkView == null) {
         this.checkView = (ImageView) this.rowView.findViewById(R.id.tree_element_checkbox);
      }
      return this.checkView;
   }
}
