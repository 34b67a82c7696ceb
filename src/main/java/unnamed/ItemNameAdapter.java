package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.ralvofen.picturesprotectorlimited.R;

/**
 * Adapter of listview Items. Dialog with only a list of text
 *
 */
public final class ItemNameAdapter extends BaseAdapter {
   /**
    * Rows are single TextViews showing the item's title, its icon on the left and its
    * alternateIcon on the right.
    */
   private Context context = null;
   final ItemListController owner;

   public ItemNameAdapter(ItemListController owner, Context context) {
      super();
      this.owner = owner;
      this.context = context;
   }

   /**
    * Method to convert DP to PX to have the same dimension in different devices
    *
    * @param res resources to get the display metrics from
    * @param dp dp of pixel to convert
    * @return dimension in PX
    */
   private static final float dpToPx(final Resources res, final int dp) {
      return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
               res.getDisplayMetrics());
   }

   /**
    * @see android.widget.ListAdapter#getCount()
    */
   @Override
   public final int getCount() {
      return owner.items == null ? 0 : owner.items.size();
   }

   /**
    * @see android.widget.ListAdapter#getItem(int)
    */
   @Override
   public final Object getItem(final int position) {
      // Returns null when the list is empty or null; otherwise it returns the item at position.
      return getCount() == 0 ? null : owner.items.get(position);
   }

   /**
    * @see android.widget.ListAdapter#getItemId(int)
    */
   @Override
   public final long getItemId(final int position) {
      final DialogMenuItem itm = (DialogMenuItem) getItem(position);
      // The row id is the menu item's type, the same value DialogClickListener passes to its
      // listener.
      return itm.type;
   }

   /*
    * (non-Javadoc)
    * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
    */
   @Override
   public final View getView(final int position, View rowView, final ViewGroup parent) {
      final DialogMenuItem itm = (DialogMenuItem) getItem(position);
      TextView root = null;
      final Resources res = owner.activity.getResources();

      // The text appearance, padding and gravity are applied only when the row is created. Reused
      // rows keep them.
      if(rowView == null) {
         /*
          * we use a TextView as row of the ListView
          */
         root = new TextView(context);
         root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
            AbsListView.LayoutParams.WRAP_CONTENT));
         root.setPadding((int) dpToPx(res, 15), 0, (int) dpToPx(res, 15), 0);
         root.setGravity(Gravity.CENTER_VERTICAL);
         Resources.Theme theme = context.getTheme();
         TypedValue value = new TypedValue();
         if (theme.resolveAttribute(android.R.attr.textAppearanceLargeInverse, value, true)) {
            root.setTextAppearance(context, value.resourceId);
         }
         root.setCompoundDrawablePadding((int) dpToPx(res, 14));
         rowView = root;
      } else {
         root = (TextView) rowView;
      }

      root.setTag(itm);
      root.setText(itm.title);
      // Size and colour are set on every bind and after the text appearance, so they override
      // whatever that appearance specifies.
      root.setTextSize(15);
      root.setTextColor(Color.BLACK);

        root.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_selector));


        // Null icons clear any drawables left over from a reused row.
        root.setCompoundDrawablesWithIntrinsicBounds(itm.icon, null, itm.alternateIcon, null);
      return rowView;
   }
}
