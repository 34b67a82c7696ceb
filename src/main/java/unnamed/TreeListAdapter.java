/*
 * Shows a flat list of StorageItem objects as an indented tree with icons, strike-through labels
 * and check views; depth relative to the first item sets the indentation. Every row and its
 * clickable children share one TreeItemClickListener and are tagged with their position, so the
 * listener can find the item, change it and call notifyDataSetChanged to rebind all rows. The
 * enabled flag, set at construction or through setItemsEnabled, is applied to each row and label
 * on every bind.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import br.com.ralvofen.picturesprotectorlimited.R;

public final class TreeListAdapter extends BaseAdapter {
   /**
    * The very list passed to the constructor, also read and changed by the click listener; entries
    * are StorageItem objects in display order.
    */
   List items = new ArrayList();
   private LayoutInflater inflater;
   private boolean enabled;
   private boolean showCheckBoxes;
   /**
    * Depth of the first item at construction; rows at that depth get no spacer or arrow. It stays
    * 0 for an empty list and is not updated when the list changes later.
    */
   private int baseLevel = 0;
   private View.OnClickListener itemClickListener = new TreeItemClickListener(this);

   public TreeListAdapter(List itemslist, Context context, boolean enabled) {
      if (itemslist == null) {
         itemslist = new ArrayList();
      }

      this.items = itemslist;
      this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.enabled = enabled;
      this.showCheckBoxes = true;
      if (!itemslist.isEmpty()) {
         this.baseLevel = ((StorageItem) itemslist.get(0)).depth;
      }

   }

   public final void setItemsEnabled(boolean en) {
      this.enabled = en;
      this.notifyDataSetChanged();
   }

   public final int getCount() {
      return this.items == null ? 0 : this.items.size();
   }

   public final Object getItem(int position) {
      return this.getCount() == 0 ? null : this.items.get(position);
   }

   public final long getItemId(int position) {
      // Ids are positions, so an id does not follow its item if the list order changes.
      return position;
   }

   public final View getView(int position, View rowView, ViewGroup parent) {
      StorageItem item = (StorageItem) this.items.get(position);
      ViewHolder holder;
      // Only a new row is inflated; a reused row is bound below to the item it shows now.
      if (rowView == null) {
         rowView = this.inflater.inflate(R.layout.tree_list_item, parent, false);
         holder = new ViewHolder(this, rowView);
         rowView.setTag(R.id.tree___viewholder, holder);
      } else {
         holder = (ViewHolder) rowView.getTag(R.id.tree___viewholder);
      }

      // Position tags are reset on every bind, since a recycled row and its children would
      // otherwise send the listener to the item they showed before.
      rowView.setTag(R.id.tree_element_id, Integer.valueOf(position));
      rowView.setOnClickListener(this.itemClickListener);
      holder.getLabelView().setTag(R.id.tree_element_id, Integer.valueOf(position));
      holder.getLabelView().setOnClickListener(this.itemClickListener);
      holder.getLabelView().setText(item.name);
      if (item.expanded) {
         // Expanded items are drawn struck through.
         holder.getLabelView().setPaintFlags(holder.getLabelView().getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
      } else {
         // Clearing the flag matters for a recycled label that was struck through for an earlier
         // item.
         holder.getLabelView().setPaintFlags(holder.getLabelView().getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
      }

      switch (item.type) {
         // Icons by type: -1 folder, 2 image file, 3 SD card, 4 empty folder. Types 0, 1 and
         // any other value get the layout's default icon, the folder.
         case -1:
         case 0:
         case 1:
         default:
            holder.getIconView().setImageResource(R.drawable.folder_icon);
            break;
         case 2:
            holder.getIconView().setImageResource(R.drawable.image_file_icon);
            break;
         case 3:
            holder.getIconView().setImageResource(R.drawable.sdcard_icon);
            break;
         case 4:
            holder.getIconView().setImageResource(R.drawable.empty_folder_icon);
      }

      // For example baseLevel 1 and depth 3 give level 2 and a left margin of (2 - 1) * 20 = 20
      // pixels; level 1 gets margin 0 but still shows the spacer and arrow.
      int level = item.depth - this.baseLevel;
      if (level > 0) {
         // The spacer is 1 pixel wide and 0 high, so only its left margin makes the indent.
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, 0);
         params.leftMargin = (level - 1) * 20;
         holder.getSpacerView().setLayoutParams(params);
         holder.getSpacerView().setVisibility(View.VISIBLE);
         holder.getArrowView().setVisibility(View.VISIBLE);
         holder.getArrowView().setTag(R.id.tree_element_id, Integer.valueOf(position));
         holder.getArrowView().setOnClickListener(this.itemClickListener);
      } else {
         holder.getSpacerView().setVisibility(View.GONE);
         holder.getArrowView().setVisibility(View.GONE);
      }

      if (this.showCheckBoxes) {
         holder.getCheckView().setVisibility(View.VISIBLE);
         holder.getCheckView().setTag(R.id.tree_element_id, Integer.valueOf(position));
         holder.getCheckView().setOnClickListener(this.itemClickListener);
         holder.getCheckView().setSelected(item.checked);
         PhotoCryptUtils.setViewEnabled(holder.getCheckView(),this.enabled);
      } else {
         holder.getCheckView().setVisibility(View.GONE);
      }

      PhotoCryptUtils.setViewEnabled(holder.getLabelView(),this.enabled);

      // Row state follows the flag on every bind, so setItemsEnabled takes effect through its
      // notifyDataSetChanged call.
      rowView.setEnabled(this.enabled);
      rowView.setClickable(this.enabled);
      return rowView;
   }
}
