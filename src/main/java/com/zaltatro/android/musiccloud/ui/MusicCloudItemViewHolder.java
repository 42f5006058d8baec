/*
 * Binds one settings row of the music cloud list, a checkable skinned layout with a title and an
 * optional subtitle, and turns taps on that row into setting changes. bindItem fills the views and
 * stores the CloudItem2 as the layout's tag, and the click listener reads the item back from that
 * tag, so a row must be bound before it can be clicked. The item's sort order picks which
 * MusicCloudManager setting the row controls. Switching a setting off happens here at once, while
 * switching on for orders 2 to 4 is handed to the ActionListener, which decides whether the item
 * becomes visible.
 */
package com.zaltatro.android.musiccloud.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.android.musiccloud.MusicCloudChangedEvent;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.CloudItem2;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.tencent.kcsdk.R;

import de.greenrobot.event.EventBus;

public class MusicCloudItemViewHolder
   extends KGRecyclerView.ViewHolder
{
   private TextView subtitleView;
   private TextView titleView;
   private KGSlideMenuSkinLayout contentLayout;
   private DelegateFragment fragment;
   private ActionListener actionListener;

   /**
    * Generic entry point the recycler adapter calls; it casts data to CloudItem2, so binding a row
    * of any other type here would throw ClassCastException.
    */
   @Override
   public void refresh(Object data, int position)
   {
      bindItem((CloudItem2) data, position);
   }

   /**
    * Callbacks for switching a setting on when that takes more than a flip; each receives the
    * tapped item and is itself responsible for marking it visible and saving the setting.
    */
   public interface ActionListener
   {
      void onTrafficBackupRequested(CloudItem2 item);

      void onSyncRequested(CloudItem2 item);

      void onBackupRequested(CloudItem2 item);
   }

   public MusicCloudItemViewHolder(DelegateFragment fragment, View itemView, ActionListener actionListener)
   {
      super(itemView);
      this.fragment = fragment;
      titleView = itemView.findViewById(R.id.title);
      contentLayout = itemView.findViewById(com.zaltatro.android.remix.R.id.drz);
      // clickListener is a field initializer, which runs after super() and before this constructor
      // body, so it is already non-null when attached here.
      contentLayout.setOnClickListener(clickListener);
      subtitleView = itemView.findViewById(com.zaltatro.android.remix.R.id.g9l);
      this.actionListener = actionListener;
   }

   private View.OnClickListener clickListener = new View.OnClickListener()
   {
      public void handleClick(View v){
         CloudItem2 cloudItem2 = (CloudItem2) contentLayout.getTag();
         // The state before the tap: order 1 simply inverts it, while orders 2 to 4 act directly
         // only when it was on.
         boolean oldVisible = cloudItem2.isVisible();
         switch (cloudItem2.getSortOrder()){
            // Example: an unchecked row (visible false) is tapped, becomes visible true,
            // setWifiOnly(true) is saved, a MusicCloudChangedEvent is posted and the row shows
            // checked.
            case 1:
               cloudItem2.setVisible(!oldVisible);
               MusicCloudManager.getInstance().setWifiOnly(cloudItem2.isVisible());
               EventBus.getDefault().post(new MusicCloudChangedEvent());
               contentLayout.setChecked(cloudItem2.isVisible());
               break;
            case 2:
               if (oldVisible){
                  cloudItem2.setVisible(false);
                  MusicCloudManager.getInstance().setBackgroundUpload(cloudItem2.isVisible());
                  EventBus.getDefault().post(new MusicCloudChangedEvent());
                  contentLayout.setChecked(cloudItem2.isVisible());
               } else {
                  // Turning on is delegated, so the row stays unchecked here until the listener
                  // marks the item visible and the list is redrawn.
                  actionListener.onSyncRequested(cloudItem2);
               }
               break;
            case 3:
               if (oldVisible){
                  cloudItem2.setVisible(false);
                  contentLayout.setChecked(false);
                  MusicCloudManager.getInstance().setAutoResume(
                     cloudItem2.isVisible());
               }else {
                  actionListener.onTrafficBackupRequested(cloudItem2);
               }
               break;
            case 4:
               if (oldVisible){
                  cloudItem2.setVisible(false);
                  contentLayout.setChecked(false);
                  MusicCloudManager.getInstance().setOnlyCharging(
                     cloudItem2.isVisible());
                  // The subtitle is hidden only on this switch-off path; a later bindItem shows it
                  // again if the item's subtitle is non-empty.
                  subtitleView.setVisibility(View.GONE);
               }else {
                  actionListener.onBackupRequested(cloudItem2);
               }
               break;
         }
         // Repaints the skin after whichever case ran, so the drawn state matches any setChecked
         // call above.
         contentLayout.updateSkin();
      }

      @Override
      public void onClick(View v)
      {
         // Tracking is wrapped so any failure there can never stop the click from being handled.
         try { DataCollector.getInstance().trackClick(v); } catch (Throwable ignored){}
         handleClick(v);
      }
   };

   public void bindItem(CloudItem2 cloudItem2, int position)
   {
      // Lets the base holder record the item and position before the views are filled.
      super.refresh(cloudItem2, position);
      titleView.setText(cloudItem2.getTitle());

      // TextUtils.isEmpty covers both null and "", so a row without a subtitle takes no space.
      subtitleView.setVisibility(TextUtils.isEmpty(cloudItem2.getSubtitle()) ?
         View.GONE : View.VISIBLE);
      subtitleView.setText(cloudItem2.getSubtitle());
      contentLayout.setChecked(cloudItem2.isVisible());
      contentLayout.setSpecialPagePaletteEnable(true);
      contentLayout.setVisibility(View.VISIBLE);
      contentLayout.updateSkin();
      // Set last so the click handler always finds the item most recently bound to this recycled
      // holder.
      contentLayout.setTag(cloudItem2);
   }
}
