/*
 * Supplies the rows of a dialog list whose entries are the ListEntry objects in the owner
 * ItemDialog's items. Each row is built in code on first use as a LinearLayout holding one
 * RelativeLayout, whose child 0 is an info icon and child 1 a title TextView. Reused rows are read
 * back by those child indexes, so the order of the addView calls must stay as it is. Every info
 * icon carries the entry summary as its tag and shares one InfoClickListener, which shows that
 * text.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.ralvofen.picturesprotectorlimited.R;

public final class ItemInfoAdapter extends BaseAdapter {
   /**
    * Used to build views and passed by the info listener as the dialog's host; padding resources
    * come from owner.activity instead.
    */
   Activity activity = null;
   final ItemDialog owner;

   /**
    * One instance serves every row's info icon; it reads the text from the clicked view's tag, not
    * from a position.
    */
   public View.OnClickListener infoClickListener =
            new InfoClickListener(this);

    public ItemInfoAdapter(ItemDialog owner, Activity activity) {
      super();
      this.owner = owner;
      this.activity = activity;
    }

   /**
    * Converts density-independent pixels for the current screen; for example 15 dp at density 2.0
    * gives 30.0, which callers truncate to int.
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
      return owner.items.size();
   }

   /**
    * @see android.widget.ListAdapter#getItem(int)
    */
   @Override
   public final Object getItem(final int position) {
      // Only an empty list is guarded; a position out of range on a non-empty list still throws
      // from List.get.
      return getCount() == 0 ? null : owner.items.get(position);
   }

   /**
    * @see android.widget.ListAdapter#getItemId(int)
    */
   @Override
   public final long getItemId(final int position) {
      // Throws NullPointerException on an empty list, since getItem then returns null.
      final ListEntry itm = (ListEntry) getItem(position);
      return itm.actionId;
   }

   @SuppressLint("NewApi")
   @Override
   public final View getView(final int position, View rowView, final ViewGroup parent) {
      final ListEntry itm = (ListEntry) getItem(position);
      LinearLayout root = null;
      final Resources res = owner.activity.getResources();

      // The row tree is built only when no view is offered for reuse; otherwise the recycled root
      // is cast and refreshed below.
      if(rowView == null) {
         // creates a LinearLayout as row of the ListView
         root = new LinearLayout(activity);
         root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
            AbsListView.LayoutParams.WRAP_CONTENT));
         root.setPadding((int) dpToPx(res, 15), 0, (int) dpToPx(res, 15), 0);
         root.setGravity(Gravity.CENTER_VERTICAL);
         // sets the background for the ListView rows
        if (PhotoCryptUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN) {
                      root.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.list_selector));

        } else {
                      root.setBackground(activity.getResources().getDrawable(R.drawable.list_selector));

        }
         rowView = root;

         // RelativeLayout for the "info" overlay and title of each dialog entry
         RelativeLayout rl = new RelativeLayout(activity);
         RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
         rl.setLayoutParams(layoutParams);
         root.addView(rl, 0);

         // creates a View. the icon on the right of each entry
         ImageView infoButtonView = new ImageView(activity);
         // The title's left-of rule below needs the icon to have an id.
         infoButtonView.setId(android.R.id.icon);
        infoButtonView.setImageResource(R.drawable.info_icon);
         RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
         rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
         // The icon size is set in raw pixels, not dp.
         rllp.height = 35;
         rllp.width = 35;
         rllp.addRule(RelativeLayout.CENTER_VERTICAL);
         infoButtonView.setLayoutParams(rllp);
         infoButtonView.setOnClickListener(infoClickListener);
         rl.addView(infoButtonView, 0);

         // creates the title of the Dialog entry
         TextView tv = new TextView(activity);
         rllp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
         rllp.addRule(RelativeLayout.LEFT_OF, infoButtonView.getId());
         rllp.addRule(RelativeLayout.CENTER_VERTICAL);
        tv.setLayoutParams(rllp);
         Resources.Theme theme = activity.getTheme();
         TypedValue value = new TypedValue();
         // The theme appearance applies only if the attribute resolves; the size and black color
         // set after it override its values either way.
         if (theme.resolveAttribute(android.R.attr.textAppearanceLargeInverse, value, true)) {
            tv.setTextAppearance(activity, value.resourceId);
         }
         tv.setCompoundDrawablePadding((int) dpToPx(res, 14));

         tv.setTextSize(15);
         tv.setTextColor(Color.BLACK);
         rl.addView(tv, 1);

      } else {
         root = (LinearLayout) rowView;
      }

      root.setTag(itm);
      RelativeLayout rl = (RelativeLayout) root.getChildAt(0);

      // with each row, sets the info tag and shows the info icon only if the Entry has an info description
      final ImageView iv = (ImageView) rl.getChildAt(0);
      // The tag is set on every bind, because a recycled icon still holds the previous entry's
      // summary.
      iv.setTag(itm.summary);
      if(itm.summary == null) {
         iv.setVisibility(View.GONE);
      } else {
         iv.setVisibility(View.VISIBLE);
      }

      // refreshes the title of the Dialog entry
      final TextView tv = (TextView) rl.getChildAt(1);
      tv.setText(itm.title);
      // The entry icon goes left of the title; a null icon clears any drawable left from a
      // previous entry.
      tv.setCompoundDrawablesWithIntrinsicBounds(itm.icon, null, null, null);

      return rowView;
   }
}
