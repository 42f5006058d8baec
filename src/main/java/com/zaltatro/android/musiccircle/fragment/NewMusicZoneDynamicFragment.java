/*
 * Composes and publishes a post, working on state inherited from MusicZoneDynamicFragment:
 * attachment, cachedBitmap, posting, circleSelector and imageAdapter. initViews reads the
 * visibility type from the arguments and wires a row that opens the visibility picker. Event-bus
 * handlers then update the visibility, the selected circle, the circle suggestions and the
 * attachment. publishDynamic passes everything to DynamicUploadManager, reports statistics and
 * closes the page. When a thumbnail bitmap is cached, that bitmap is first written to a PNG file
 * on an IO thread so its path can travel with the attachment. Selecting a circle forces visibility
 * back to "all" and blocks the picker.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.msgchat.sharesong.ShareSongEvent;
import com.zaltatro.android.app.player.comment.topic.model.TopicRequest;
import com.zaltatro.android.app.player.comment.topic.model.VisibilityLabel;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.musiccircle.CircleHolder;
import com.zaltatro.android.musiccircle.Utils.DynamicUploadManager;
import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.android.musiccircle.event.DynamicCircleGroup;
import com.zaltatro.android.musiccircle.event.DynamicCircleItem;
import com.zaltatro.android.musiccircle.event.PostingConfHolder;
import com.zaltatro.android.musiccircle.event.ResultHolder;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import java.io.File;
import java.io.FileOutputStream;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 发布动态的界面
 */
@com.zaltatro.common.base.FragmentId(id = 829478228)
@com.zaltatro.common.base.uiframe.FragmentConfig(value = 12)
public class NewMusicZoneDynamicFragment extends MusicZoneDynamicFragment {
    /**
     * Tapping this row opens the visibility picker; topicText beside it shows the label of the
     * current type.
     */
    private View topicContainer;
    private TextView topicText;
    /**
     * Visibility type sent as the last argument of every publish call. It starts from the
     * "key_type" argument, defaulting to "all", is replaced by VisibilityLabel events, and is
     * reset to "all" while a circle is selected.
     */
    private String contentType;
    /**
     * Set true when a ResultHolder picks a circle at any position other than 1, and false when
     * position 1 clears the selection. While true, the visibility row only shows a toast.
     */
    private boolean circleOnly = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ave, container, false);
        return rootView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Requires non-null arguments; a missing "key_type" falls back to "all".
        contentType = getArguments().getString("key_type", "all");
        activitiesContainer.setVisibility(View.GONE);
        topicContainer = findViewById(R.id.i91);
        topicContainer.setOnClickListener(new View.OnClickListener() {
            // Opens the permission picker with the current type and reports the click with its
            // label and entry tab name. With a circle selected it instead shows a toast saying
            // circle posts must be visible to everyone.
            public void handleClick(View v) {
                if (!circleOnly) {
                    NavigationUtils.startDynamicPermissionFragment(NewMusicZoneDynamicFragment.this, contentType);
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                                                                  EasyTraceKeys.CLICK_DYNAMIC_VISIBILITY)
                                                      .setSvar1(VisibilityLabel.toDisplayLabel(contentType))
                                                      .setFo(getFromTabName()));
                } else {
                    ToastUtils.show(v.getContext(), "发布到圈子的动态需要让所有人看到哦");
                }
            }
            @Override
            public void onClick(View v) {
                // Click tracking is wrapped so that any failure in data collection never stops
                // handleClick from running.
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    //empty
                }
                handleClick(v);
            }
        });
        topicText = (TextView) findViewById(R.id.i94);
        topicText.setText(VisibilityLabel.toDisplayLabel(contentType));
    }

    @Override
    protected void publishDynamic() {
        // Guards against double submission. The flag is set before any asynchronous work and is
        // not cleared here, because the page finishes at the end of this method.
        if (posting) {
            return;
        }
        posting = true;
        // A cached bitmap exists only when a flag 2 or 3 attachment returned a thumbnail
        // synchronously. In that case publishing waits for the file save; otherwise it happens
        // right away in the else branch.
        if (null != cachedBitmap) {
            // The first observeOn moves the file write in map onto an IO thread, and the second
            // brings handleResult back to the main thread for the publish call.
            rx.Observable.just(cachedBitmap)
                .observeOn(Schedulers.io())
                .map(new Func1<Bitmap, String>() {
                    @Override
                    public String call(Bitmap bitmap) {
                        return saveBitmapToFile(bitmap);
                    }

                    public String saveBitmapToFile(Bitmap bitmap) {
                        try {
                            // Missing parent directories of the share path are created before the
                            // stream is opened.
                            String path = CommentUtils.getShareFilePath(".png");

                            File file = new File(path);
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            FileOutputStream os = new FileOutputStream(file);
                            // PNG is lossless, so the quality value 100 has no effect on the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                            os.close();
                            return path;
                        } catch (Exception e) {
                            // Any exception yields null, which handleResult then stores as the
                            // attachment detail.
                            return null;
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Action1<String>() {
                      @Override
                      public void call(String s) {
                          handleResult(s);
                      }

                      public void handleResult(java.lang.String s) {
                          if (attachment != null) {
                              // The local file path replaces the image URL that the loader
                              // callback may have stored in detail.
                              attachment.detail = s;
                          }
                          String pageSourceKey = getArguments().getString("PAGE_SOURCE_KEY", "");
                          // The second-to-last "from" argument is 13 for a retweet; otherwise it
                          // is the "from_" argument, or 0 if there are no arguments.
                          DynamicUploadManager.getInstance().publishWithSource(songNameView.getText().toString()
                              , attachment
                              , imageAdapter.getImages()
                              , pageSourceKey
                              , circleSelector == null ? null : circleSelector.getCurrentCircle()
                              , activitiesView.getSelectedCircleActivity()
                              , retweetEntity
                              , retweetEntity != null
                              , retweetEntity != null ? 13 : getArguments() != null ? getArguments().getInt("from_") : 0
                              , contentType);

                          // The bitmap is dropped once the post has been handed to the upload
                          // manager.
                          cachedBitmap = null;
                      }
                  }, new Action1<Throwable>() {
                      @Override
                      public void call(Throwable throwable) {
                          handleError(throwable);
                      }

                      public void handleError(Throwable throwable) {

                      }
                  });
        }
        else{
            // Same publish call as the bitmap path, made synchronously, with the attachment detail
            // left as it is.
            String pageSourceKey = getArguments().getString("PAGE_SOURCE_KEY", "");
            DynamicUploadManager.getInstance().publishWithSource(songNameView.getText().toString()
                , attachment
                , imageAdapter.getImages()
                , pageSourceKey
                , circleSelector == null ? null : circleSelector.getCurrentCircle()
                , activitiesView.getSelectedCircleActivity()
                , retweetEntity
                , retweetEntity != null
                , retweetEntity != null ? 13 : getArguments() != null ? getArguments().getInt("from_") : 0
                , contentType);
        }
        // In the bitmap path this report, the toasts and finish all run before the save completes.
        // The subscriber later reads this fragment's fields and arguments.
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                                                      EasyTraceKeys.PUBLISH_DYNAMIC)
                                          .setSvar1(VisibilityLabel.toDisplayLabel(contentType))
                                          .setFo(getFromTabName()));
        // The success toast appears only when a playlist or MV is being shared.
        if (playlist != null || mv != null) {
            showToast("分享成功");
        }
        // A "from_" value of 4 also calls ShareUtils.signShareMission.
        if (getArguments() != null && getArguments().getInt("from_") == 4) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("jamylog", "MusicZoneDynamicFragment: 分享成功");
            }
            ShareUtils.signShareMission();
        }
        finish();
    }

    @Override
    public void onEventMainThread(ResultHolder resultHolder) {
        // Code 1 carries a DynamicCircleItem. Position 1 clears the selection and allows any
        // visibility. Any other position, for example 3, selects that item's circle and sets
        // circleOnly. refreshTopicText runs for every code.
        if (resultHolder.getCode() == 1) {
            DynamicCircleItem dynamicCircleItem = (DynamicCircleItem) resultHolder.getPayload();
            if(dynamicCircleItem.getPosition() == 1){
                circleSelector.clearSelection();
                refreshActivities();
                circleOnly = false;
            }else{
                circleSelector.selectCircle(dynamicCircleItem.getCircle());
                refreshActivities();
                circleOnly = true;
            }
        }
        refreshTopicText();
    }

    /**
     * Does nothing when the type is already "all". Otherwise it forces "all" only while a circle
     * is selected, so "fans" plus a selected circle becomes "all".
     */
    private void refreshTopicText(){
        if("all".equals(contentType)){
            return;
        }
        if(circleOnly){
            contentType = "all";
            topicText.setText(VisibilityLabel.toDisplayLabel(contentType));
        }
    }

    @Override
    public void onEventMainThread(DynamicCircleGroup group) {
        // Results are applied only for the keyword last searched and only when non-empty. Replies
        // to an older keyword, and empty lists, leave the selector's names unchanged.
        if (TextUtils.equals(group.getTitle(), lastKeyword) && !CollectionUtils.isEmpty(group.getCircles())) {
            circleSelector.setCircleNames(group.getCircles());
        }
    }

    /**
     * Sets the type chosen in the picker without consulting circleOnly.
     */
    public void onEventMainThread(VisibilityLabel event) {
        contentType = event.getLabel();
        topicText.setText(VisibilityLabel.toDisplayLabel(contentType));
    }

    @Override
    public void onEventMainThread(TopicRequest topicEvent) {
        // The attachment is replaced and the view updated only when the payload equals this
        // fragment's hashCode, meaning the request came from this instance; a request from
        // another instance keeps the current attachment.
        if (topicEvent != null && hashCode() == (int) topicEvent.getPayload()) {
            attachment = topicEvent;
            addMediaLayout.setVisibility(View.GONE);
            attachmentLayout.setVisibility(View.VISIBLE);
            tagNameView.setText(attachment.header);
            indicatorView.setText(attachment.pack);
            tagIconView.setImageResource(R.drawable.ckf);
            // The play icon shows for flag 6 or any flag below 4. The icon size is 80x45 dp for
            // flag 6 and 70x70 dp for every other flag.
            playIconView.setVisibility(attachment.getFlags() == 6 || attachment.getFlags() < 4 ? View.VISIBLE : View.GONE);
            int width = DisplayUtils.dpToPx(attachment.getFlags() == 6 ? 80 : 70); //mv宽幅16：9
            int height = DisplayUtils.dpToPx(attachment.getFlags() == 6 ? 45 : 70);
            tagIconView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            // For flags below 4, the play icon becomes a 23 dp badge in the bottom-right corner
            // with 4 dp margins.
            if(attachment.getFlags() < 4){
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)playIconView.getLayoutParams();
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                params.rightMargin = DisplayUtils.dpToPx(4);
                params.bottomMargin = DisplayUtils.dpToPx(4);
                params.width = DisplayUtils.dpToPx(23);
                params.height = DisplayUtils.dpToPx(23);
                playIconView.setLayoutParams(params);
                playIconView.setImageResource(R.drawable.e0f);
            }
            // The error or placeholder image is the small favourites-list icon when the shared
            // playlist is named "我喜欢", and f07 otherwise.
            int placeId = playlist != null && "我喜欢".equals(playlist.getListName())  ?
                com.zaltatro.common.R.drawable.kg_ucenter_my_fav_list_default_icon_small : R.drawable.f07;
            // Flags 2 and 3 go through the async loader. A bitmap returned at once is shown and
            // cached for publishDynamic to save. The callback later shows the loaded bitmap and
            // records its URL as the detail. Other flags load detail through Glide.
            if (attachment.getFlags() == 2 || attachment.getFlags() == 3) {
                tagIconView.setImageResource(placeId);
                Bitmap defaultThumbnail = getImageLoader().loadImage(attachment.content, attachment.title, new AsyncImageLoader.ImageLoadCallback(){
                    @Override
                    public void imageLoaded(Bitmap bmp, String imageUrl) {
                        if (bmp != null) {
                            tagIconView.setImageBitmap(bmp);
                        }
                        if (attachment != null) {
                            attachment.detail = imageUrl;
                        }
                    }
                });
                if (defaultThumbnail != null) {
                    tagIconView.setImageBitmap(defaultThumbnail);
                    cachedBitmap = defaultThumbnail;
                }
            } else {
                com.bumptech.glide.Glide.with(this).load(DisplayUtils.buildImageUrl(getContext(), attachment.detail, 3, false))
                    .placeholder(R.drawable.ckf).error(placeId).into(tagIconView);
            }
            // The name stays empty for any flag outside 2 to 6.
            String pageName = "";
            switch (attachment.getFlags()){
                case 2:
                    pageName = "选择最近播放";
                    break;
                case 3:
                    pageName = "选择歌曲";
                    break;
                case 4:
                    pageName = "选择专辑";
                    break;
                case 5:
                    pageName = "选择歌单";
                    break;
                case 6:
                    pageName = "传入视频";
                    break;
            }

            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.DYNAMIC_ATTACH_CONTENT)
                .setFt(pageName)
                .setFo(fromSource));
            updatePostButton();
        } else if (attachment == null) {
            addMediaLayout.setVisibility(View.VISIBLE);
            attachmentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取从哪里进入具体哪个页面
     */
    public String getFromTabName(){
        // Maps PAGE_FROM 1 to 3 to tab names. Any other value, including a missing key (read as
        // 0), gives "". Arguments must be non-null.
        String fo = "";
        int pageFrom = getArguments().getInt("PAGE_FROM");
        switch(pageFrom){
            case 1:
                fo = "我的-动态tab";
                break;
            case 2:
                fo = "我的-圈子tab";
                break;
            case 3:
                fo = "个人主页";
                break;
            default:
                fo = "";
                break;
        }
        return fo;
    }

    @Override
    public void onEventMainThread(final CircleHolder holder) {
        // Selects the circle without touching circleOnly or the visibility type, unlike the
        // ResultHolder path.
        circleSelector.selectCircle(holder.getCircle());
        refreshActivities();
    }

    @Override
    public void onEventMainThread(PostingConfHolder event) {
        applyPostingConf(event.getPostingConf());
    }

    @Override
    public void onEventMainThread(ShareSongEvent event) {

    }
}
