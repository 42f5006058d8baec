/*
 * Builds a recommendation list whose displayed order can differ from the data order. setDataList,
 * setSpecialCover and setOneShot each rebuild displayList from dataList. When there are at least
 * three items, a special cover replaces the third item, and a one-shot ad replaces the item at its
 * 1-based sequence. If that item is a daily-recommend video, it stays in place and is flagged
 * instead. The view type comes from each item and selects the holder. Types 0 and 3 post a task
 * that measures an image's window rectangle and passes it to the one-shot crop callback.
 */
package com.zaltatro.android.app.tabting.kuqun.special.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.android.app.tabting.RecommendFollowHelper;
import com.zaltatro.android.app.tabting.xrec.data.item.DiscoveryRecEntity;
import com.zaltatro.android.app.tabting.xrec.data.item.LivePlayEntity;
import com.zaltatro.android.app.tabting.xrec.data.item.OneShotAdEntity;
import com.zaltatro.android.app.tabting.xrec.data.item.RecDailyRecEntity;
import com.zaltatro.android.app.tabting.xrec.data.item.RecItem;
import com.zaltatro.android.app.tabting.xrec.data.item.RecPlayListEntity;
import com.zaltatro.android.app.tabting.recommend.special.GuessSpecialRecManager;
import com.zaltatro.android.app.tabting.feed.viewholder.ImageUrlListener;
import com.zaltatro.android.app.tabting.card.viewholder.special.CoverCardViewHolder;
import com.zaltatro.android.app.tabting.card.viewholder.special.OneShotAdViewHolder;
import com.zaltatro.android.app.tabting.card.viewholder.special.PlaylistCardViewHolder;
import com.zaltatro.android.app.tabting.card.viewholder.special.SpecialSingerViewHolder;
import com.zaltatro.android.app.tabting.card.viewholder.special.VideoCoverViewHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.splash.oneshot.OneShotCropCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SpecialRecommendAdapter extends KGRecyclerView.Adapter {
    /**
     * dataList keeps items in the order given to setDataList. displayList is always rebuilt from
     * it, never edited directly by callers.
     */
    private List<RecItem> dataList; //原始数据列表
    private List<RecItem> displayList;  //展示数据列表
    private Context context;
    private DelegateFragment fragment;
    /**
     * Holds the third data item that was taken out for the special cover, or null when nothing was
     * replaced. It is cleared on every rebuild.
     */
    public RecItem removedItem; //被替换掉的卡片
    private ImageUrlListener itemListener;
    private int mode;
    private LivePlayEntity specialCover;
    private OneShotAdEntity oneShotItem;
    /**
     * true when the one-shot slot holds a RecDailyRecEntity. In that case the video card carries
     * the one-shot instead of being replaced.
     */
    private boolean oneShotPending=false;
    /**
     * Set by the first posted crop task that runs. Nothing in this class clears it, so cover or
     * one-shot views created after that run post no task.
     */
    private boolean oneShotPosted=false;
    private OneShotCropCallback oneShotCallback;


    public void setItemListener(ImageUrlListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public SpecialRecommendAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        displayList = new ArrayList<>();
        dataList = new ArrayList<>();
    }

    public List<RecItem> getDataList() {
        return dataList;
    }

    /**
     * 获取列表中的全部专题id数组
     */
    public List<String> getSpecialIds() {
        List<String> list = null;
        final List<RecItem> dataList = getDataList();
        if (dataList != null && dataList.size() > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                RecItem dispatchKgBean = dataList.get(i);
                if (dispatchKgBean.getItemType() == 1) {
                    list.add(((RecPlayListEntity) dispatchKgBean).getDisplayId());
                }
            }
        }
        return list;
    }

    /**
     * A null or empty list keeps the previous data. The display list is still rebuilt, for example
     * to apply a cover set since then.
     */
    public void setDataList(List<RecItem> list) {
        if (list != null && !list.isEmpty()) {
            dataList.clear();
            dataList.addAll(list);
        }

        refreshDisplayList();
    }

    /**
     * Each rebuild starts again from dataList and only changes displayList. It does not call
     * notifyDataSetChanged.
     */
    private void refreshDisplayList(){
        displayList.clear();
        displayList.addAll(dataList);
        removedItem = null;
        oneShotPending=false;
        // Replacements happen only when there are three or more items and a cover or one-shot is
        // present. Otherwise the else branch runs, which includes lists shorter than three.
        if (displayList.size()>=3&&(specialCover!=null||oneShotItem!=null)){
            // The cover goes to index 2 unless the one-shot's sequence is 3, which is the same
            // index. In that case index 2 is kept for the ad, and removedItem stays null.
            if (!(oneShotItem!=null&&oneShotItem.sequence==3) && specialCover!=null) {
                RecItem targetEntity = displayList.remove(2);
                removedItem = targetEntity;
                if (targetEntity!=null&&targetEntity instanceof RecPlayListEntity) {
                    handleSpecialCover((RecPlayListEntity) targetEntity);
                }
                displayList.add(2, specialCover);
            }
            // sequence is 1-based, so sequence 5 targets index 4. It is applied only when that
            // index is inside the rebuilt list.
            if (oneShotItem!=null && oneShotItem.sequence - 1 < displayList.size()) {
                int sequence=oneShotItem.sequence - 1;
                RecItem videoItem=displayList.remove(sequence);
                // A daily video is put back in its slot and flagged pending. Any other item is
                // swapped for the ad, which keeps the replaced item through setReplaceListEntity.
                if (videoItem instanceof RecDailyRecEntity){
                    displayList.add(sequence,videoItem);
                    oneShotPending=true;
                }else {
                    displayList.add(sequence, oneShotItem);
                    oneShotItem.setReplaceListEntity(videoItem);
                }
            }
        }else{
            // With no cover in mode 1, the manager's stored cover special id is cleared.
            if (specialCover == null&&mode==1) {
                GuessSpecialRecManager.getInstance().clearCoverSpecialId();
            }
        }
    }

    /**
     * Records the replaced playlist's display id as a cover id only if it has not been entered
     * yet. Saving runs on an Rx io-scheduler thread instead of the calling thread.
     */
    private void handleSpecialCover(RecPlayListEntity entity){
        if (GuessSpecialRecManager.getInstance().isHasEnterSpecialId(entity.getDisplayId())) {
            if (DebugLog.enabled) {
                DebugLog.i("GuessSpecialRecManager", "handleSpecialCover hasEnter specialId: " + entity.getDisplayId());
            }
        } else {
            if (DebugLog.enabled) {
                DebugLog.i("GuessSpecialRecManager", "handleSpecialCover hasNoEnter specialId: " + entity.getDisplayId());
            }
            //底下那条还没进过,入
            GuessSpecialRecManager.getInstance().putCoverSpecialId(entity.getDisplayId(), false);
            //做个持久化
            Observable.just("").subscribeOn(Schedulers.io()).subscribe(
                    new Action1<String>() {
                        @Override
                        public void call(String s) {
                            GuessSpecialRecManager.getInstance().saveCoverSpecialId();
                        }
                    });
        }
    }

    /**
     * Stores the cover and rebuilds displayList at once. Passing null removes the cover on the
     * next rebuild.
     */
    public void setSpecialCover(LivePlayEntity entity){
        specialCover=entity;
        refreshDisplayList();
    }

    /**
     * Stores the ad and its crop callback, then rebuilds the display list.
     */
    public void setOneShot(OneShotAdEntity entity, OneShotCropCallback callback){
        oneShotItem=entity;
        oneShotCallback=callback;
        refreshDisplayList();
    }

    /**
     * 获取itemType
     */
    @Override
    public int getItemType(int position) {
        // The view type is the item's own type. In onMakeViewHolder, 0 maps to a video cover, 1 to
        // singer, 2 to cover card, 3 to one-shot ad and 4 to 12 to playlist card. Any other type
        // yields a null holder.
        return getItem(position).getItemType();
    }

    /**
     * 获取指定位置的展示数据
     */
    private RecItem getItem(int position) {
        // There is no bounds check here, so position must be below getCount().
        return displayList.get(position);
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        KGRecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                View coverView=LayoutInflater.from(context).inflate(R.layout.blm, null);
                // A task is posted only when the video in the one-shot slot carries the ad. post
                // runs it after layout, so the image has its window position and size.
                if (!oneShotPosted&&oneShotPending){
                    coverView.post(new Runnable() {
                        @Override
                        public void run() {
                            oneShotPosted=true;
                            ImageView imageView= (ImageView) coverView.findViewById(R.id.jxa);
                            Rect cropRect=computeViewRect(imageView);
                            if (oneShotCallback!=null){
                                oneShotCallback.adjustCropRect(imageView,cropRect);
                            }
                        }
                    });
                }
                viewHolder = new VideoCoverViewHolder(coverView,fragment);
                break;
            case 1:
                viewHolder = new SpecialSingerViewHolder(LayoutInflater.from(context).inflate(R.layout.bma,null),fragment,mode,itemListener);
                break;
            case 2:
                viewHolder = new CoverCardViewHolder(LayoutInflater.from(context).inflate(R.layout.blw,null),fragment);
                break;
            case 3:
                // The one-shot card is built in code through OneShotView and not inflated from a
                // parent.
                View oneShotView=new OneShotView(context);
                // A task is posted for each one-shot view created before the first task has run.
                if (!oneShotPosted){
                    oneShotView.post(new Runnable() {
                        @Override
                        public void run() {
                            oneShotPosted=true;
                            ImageView imageView= (ImageView) oneShotView.findViewById(R.id.jz4);
                            Rect cropRect=computeViewRect(imageView);
                            if (oneShotCallback!=null){
                                oneShotCallback.adjustCropRect(imageView,cropRect);
                            }
                        }
                    });
                }
                viewHolder = new OneShotAdViewHolder(oneShotView,fragment);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                viewHolder = new PlaylistCardViewHolder(LayoutInflater.from(context).inflate(R.layout.bma,null),fragment,mode);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    /**
     * Returns the image's bounds in window coordinates. For example, location (0,300) with size
     * 1080x600 gives left 0, top 300, right 1080 and bottom 900.
     */
    private Rect computeViewRect(ImageView imageView){
        //获取view在窗口中的位置
        int[] location = new int[2];
        imageView.getLocationInWindow(location);
        DebugLog.i("RecPlayListAdapter",String.format(Locale.CHINA,"%d--->x坐标,%d--->y坐标",location[0],location[1]));

        Rect rect=new Rect();
        rect.top=location[1];
        rect.left=location[0];;
        rect.right=rect.left+imageView.getWidth();
        rect.bottom=rect.top+imageView.getHeight();
        DebugLog.i("RecPlayListAdapter",String.format(Locale.CHINA,"%d--->宽,%d--->高",imageView.getWidth(),imageView.getHeight()));

        DebugLog.i("RecPlayListAdapter","mRect:"+rect.toString());
        return rect;
    }

    /**
     * A LinearLayout that inflates its layout into itself. Its focus overrides only defer to the
     * superclass.
     */
    static public class OneShotView extends LinearLayout{

        public OneShotView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.bm5,this,true);
        }

        @Override
        protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        }

        @Override
        public void onWindowFocusChanged(boolean hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        RecItem item = getItem(position);
        if (holder != null) {
            //在这里根据ViewType进行绑定
            if (holder instanceof PlaylistCardViewHolder && item instanceof DiscoveryRecEntity) {
                ((PlaylistCardViewHolder) holder).bind((DiscoveryRecEntity) item,position);
            } else if (holder instanceof CoverCardViewHolder && item instanceof LivePlayEntity){
                ((CoverCardViewHolder) holder).bindData((LivePlayEntity) item);
            } else if (holder instanceof VideoCoverViewHolder && item instanceof RecDailyRecEntity){
                RecDailyRecEntity entity= (RecDailyRecEntity) item;
                // Copies the current pending flag onto the daily video each time it is bound.
                entity.recPosHaveOneShot=oneShotPending;
                ((VideoCoverViewHolder) holder).bindData(entity);
            } else if (holder instanceof SpecialSingerViewHolder && item instanceof RecPlayListEntity){
                ((SpecialSingerViewHolder) holder).bind((RecPlayListEntity) item,position);
            } else if (holder instanceof OneShotAdViewHolder && item instanceof OneShotAdEntity) {
                ((OneShotAdViewHolder) holder).bindAd((OneShotAdEntity) item);
            }

            // Position 2 is the slot the cover takes. The media flag is false only when a cover
            // card is showing a LivePlayEntity there.
            if (position==2) {
                boolean hasFirstLoadMedia = !(holder instanceof CoverCardViewHolder) || !(item instanceof LivePlayEntity);
                RecommendFollowHelper.apmEndLoadViews(hasFirstLoadMedia);
            }
        }
    }

    @Override
    public int getCount() {
        // Counts displayList, which can differ from dataList only by swapped items, never in
        // length.
        return displayList.size();
    }

}
