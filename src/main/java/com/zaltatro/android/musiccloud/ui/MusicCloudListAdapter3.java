/*
 * Feeds the music cloud settings screen: each BaseCloudItem's type picks one of four view holders,
 * and setting rows get an ActionListener that routes switch-on requests back into this adapter.
 * Two of those requests open confirmation dialogs that are built once and reused; the third runs a
 * playlist query off the main thread. Each accepted path marks the CloudItem2 visible, writes the
 * matching MusicCloudManager setting and calls notifyDataSetChanged so the bound rows redraw with
 * the new check state. releaseSubscription cancels a pending query so its result callback no
 * longer runs.
 */
package com.zaltatro.android.musiccloud.ui;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccloud.MusicCloudChangedEvent;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.BaseCloudItem;
import com.zaltatro.android.musiccloud.bean.CloudItem2;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.scan.ScanUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MusicCloudListAdapter3
        extends AbstractKGRecyclerAdapter<BaseCloudItem> {
    private MessageDialog backupDialog;
    private DelegateFragment fragment;
    private LayoutInflater inflater;
    private MessageDialog trafficDialog;

    public MusicCloudListAdapter3(DelegateFragment fragment) {
        this.fragment = fragment;
        inflater = fragment.getLayoutInflater();
        // The HashMap initializer on the field runs before this body, so the map read from config
        // replaces it; the same map is handed to every LocalFolderViewHolder.
        competitorPaths = ScanUtil.getCompetitorPathsMapFromConfig();
    }

    private Subscription subscription;

    @Override
    public int getItemType(int position) {
        // The view type comes straight from the item, and must be one of the values handled in
        // onMakeViewHolder.
        return getItem(position).getType();
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup viewGroup, int viewType) {
        // Types 1 to 4 each have a holder; any other type yields null, which onBoundViewHolder
        // tolerates.
        switch (viewType){
            case 1:
                return new MusicCloudItemViewHolder(fragment, inflater.inflate(
                   R.layout.c1z, viewGroup, false), new MusicCloudItemViewHolder.ActionListener() {
                   @Override
                   public void onTrafficBackupRequested(CloudItem2 item) {
                      showTrafficDialog(item);
                   }

                   @Override
                   public void onBackupRequested(CloudItem2 item) {
                      showBackupDialog(item);
                   }

                   @Override
                   public void onSyncRequested(CloudItem2 item) {
                      backupPlaylist(item);
                   }
                });
            case 2:
                // Inflated without a parent, so the XML root's layout_ attributes are not applied
                // here, unlike types 1 and 3 which pass viewGroup with attachToRoot false.
                return new TipViewHolder(inflater.inflate(R.layout.c22, null));
            case 3:
                return new LocalFolderViewHolder(fragment, inflater.inflate(R.layout.c20, viewGroup, false), competitorPaths);
            case 4:
                return new PlaylistViewHolder(fragment, inflater.inflate(R.layout.c21, null));
        }
        return null;
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        // Skips the null holder produced for an unknown view type instead of failing on refresh.
        if (holder != null){
            holder.refresh(getItem(position), position);
        }
    }

    private Map<String, String> competitorPaths = new HashMap<>();

    private void showTrafficDialog(CloudItem2 cloudItem2){
        // Returns early while the dialog is on screen, so a repeated tap does not show it again.
        if (trafficDialog != null) {
            if (trafficDialog.isShowing()) {
                return;
            }
        }
        // Built only on first use and reused afterwards; only the click listener below is replaced
        // on each call.
        if (trafficDialog == null) {
            trafficDialog = new MessageDialog(fragment.getContext());
            trafficDialog.setTitleVisible(true);
            trafficDialog.setTitle("手机流量使用提示");
            trafficDialog.getTitleView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            trafficDialog.getmText().setGravity(Gravity.CENTER_HORIZONTAL);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(
               SkinManager2.getInstance()
                  .getColor(SkinColorType.HEADLINE_TEXT));
            SpannableString messageStr = new SpannableString("使用移动网络备份可能会导致超额流量，\n确认开启？");
            // Colors characters 13 to 16 of the message, the four characters 超额流量, with the skin's
            // headline color.
            messageStr.setSpan(colorSpan, 13, 17, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            trafficDialog.getmText().setText(messageStr);
            trafficDialog.setNegativeHint("取消");
            trafficDialog.setPositiveHint("开启流量备份");
            trafficDialog.getmText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            trafficDialog.setTitleTextSize(16.0F);
            trafficDialog.setTitleTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
        }
        // Re-attached on every call so the positive button always acts on the item passed in this
        // time.
        trafficDialog.setOnDialogClickListener(new DialogClickListener()
        {
           @Override
           public void onPositiveClick()
           {
              // Sets visible to true rather than toggling, saves setAutoResume(true), and
              // notifyDataSetChanged re-runs bindItem so the row appears checked.
              cloudItem2.setVisible(true);
              MusicCloudManager.getInstance().setAutoResume(cloudItem2.isVisible());
              notifyDataSetChanged();
           }

           @Override
           public void onNegativeClick()
           {

           }

           @Override
           public void onOptionClick(DialogOption option)
           {

           }
        });
        trafficDialog.showDialog();
    }

    private void showBackupDialog(CloudItem2 cloudItem2){
        if (backupDialog != null) {
            if (backupDialog.isShowing()) {
                return;
            }
        }
        if (backupDialog == null){
            backupDialog = new MessageDialog(fragment.getContext());
            backupDialog.setTitle("音乐包份额使用提示");
            backupDialog.setMessage(
               "网络收藏备份未下载的付费歌曲时，\n将自动使用当月音乐包下载份额。\n确认开启？");
            backupDialog.getmText().setGravity(Gravity.CENTER_HORIZONTAL);
            backupDialog.setNegativeHint("取消");
            backupDialog.setPositiveHint("开启备份");
            backupDialog.setOnDialogClickListener(new DialogClickListener()
            {
               @Override
               public void onPositiveClick()
               {
                  // The holder only asks for this dialog when the item was off, so the flip
                  // normally gives true and setOnlyCharging(true) is saved.
                  cloudItem2.setVisible(!cloudItem2.isVisible());
                  MusicCloudManager.getInstance().setOnlyCharging(cloudItem2.isVisible());
                  notifyDataSetChanged();
               }

               @Override
               public void onNegativeClick()
               {

               }

               @Override
               public void onOptionClick(DialogOption option)
               {

               }
            });
        }
        backupDialog.showDialog();
    }

    private void backupPlaylist(CloudItem2 cloudItem2)
    {
        // Cancels any earlier check so only the most recent tap delivers a result.
        RxUtils.unsubscribe(subscription);
        // The null item only triggers the chain so the database query in map runs on an IO thread.
        subscription = rx.Observable.just((Object) null)
           .subscribeOn(Schedulers.io())
           .map(new Func1<Object, Boolean>()
           {
              @Override
              public Boolean call(Object o)
              {
                 // True when the playlist query returns at least one entry, which is the condition
                 // for allowing background upload.
                 return CollectionUtils.isNotEmpty(
                    KGPlayListDao.queryPlaylists(2, true));
              }
           })
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(new Action1<Boolean>()
           {
              @Override
              public void call(Boolean aBoolean)
              {
                 // Runs on the main thread because of observeOn; on false the item is left
                 // unchanged, so the row stays unchecked and only a toast explains why.
                 if (aBoolean) {
                    cloudItem2.setVisible(true);
                    MusicCloudManager.getInstance().setBackgroundUpload(cloudItem2.isVisible());
                    EventBus.getDefault().post(new MusicCloudChangedEvent());
                    notifyDataSetChanged();
                 } else {
                    ToastUtils.showToast(fragment.getContext(), "请网络收藏同步完成再开启");
                 }
              }
           });
    }

    public void releaseSubscription()
    {
        // Stops a pending query so its callback will not touch the item or the fragment's context
        // after the owner is done.
        RxUtils.unsubscribe(subscription);
    }
}
