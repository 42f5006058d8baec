/*
 * Shows stories related to a song: a title bar, an optional related-topic banner, a create-new
 * bar, and the AlbumRelativeMusicStorySubFragment hosted inside a scrollable layout. The
 * fragment's own arguments (song mix id and display name) go both to that child, which loads the
 * list, and to loadRelatedStory, which fetches the banner topic. That fetch runs only when an
 * AlbumRefreshSignal arrives over EventBus, which is registered in onCreate and unregistered in
 * onDestroy. Picking images needs network, a logged-in user and storage permission; the pictures
 * become a new AlbumDraftManager draft, cropped on an IO thread before the edit preview opens.
 */
package com.zaltatro.android.albumsquare.square.content;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.albumsquare.AlbumDraftManager;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumImageEntry;
import com.zaltatro.android.albumsquare.square.entity.AlbumMusicAggregateConversationResponse;
import com.zaltatro.android.albumsquare.square.content.like.AlbumContentApi;
import com.zaltatro.android.albumsquare.square.event.AlbumRefreshSignal;
import com.zaltatro.android.albumsquare.square.util.AlbumScrollableHelper;
import com.zaltatro.android.albumsquare.square.util.AlbumSquareUtil;
import com.zaltatro.android.albumsquare.square.view.AlbumContentRoundFrameLayout;
import com.zaltatro.android.albumsquare.square.view.AlbumCreateNewView;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.gallery.filter.MinSizeFilter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 关联音乐的故事
 */
@FragmentId(546265381)
public class AlbumRelativeMusicStoryFragment extends AlbumContentSptFragment implements View.OnClickListener {
    private KtvScrollableLayout scrollLayout;
    private AlbumContentRoundFrameLayout topicLayout;
    private KGTransTextView topicNameText;
    private AlbumCreateNewView createNewView;
    private FrameLayout fragmentContainer;

    private FragmentManager childFragmentManager;
    private AlbumRelativeMusicStorySubFragment subFragment;

    private ViewTreeObserverRegister layoutObserver;

    /**
     * Last topic passed to showTopic, or null; the banner click opens it.
     */
    private AlbumContentEntity topicEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive refresh signals; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.cl,container,false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound first, and the child fragment created before initScrollLayout, which
        // hands subFragment to the scroll helper.
        bindViews();
        initTitle();
        initChildFragment();
        initScrollLayout();
    }

    @Override
    public void onClick(View v) {

    }

    private void initTitle() {
        // Title delegates must be enabled and initialised before getTitleDelegate is used below.
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle((CharSequence) "相关音乐故事");
        getTitleDelegate().refreshStyle();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setRightButtonVisible(false);
        // mutate() gives this back icon its own drawable state, so the color filter does not tint
        // other users of the same drawable resource.
        getTitleDelegate().getBackIcon().getDrawable().mutate().setColorFilter(SkinManager2.getColorFilter(getResources().getColor(R.color.az)));
        getTitleDelegate().setTitleTextColor(Color.BLACK);
        getTitleDelegate().setDividerVisible(false);
        getTitleDelegate().setTitleBarColor(Color.WHITE);
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View view) {
                finish();
            }
        });
    }

    private void loadFromArguments() {
        if (getArguments() != null) {
            // Missing keys fall back to 0 and an empty name; with no arguments at all nothing is
            // loaded and the banner keeps its current state.
            loadRelatedStory(getArguments().getLong("key_song_mixid", 0L),
                    getArguments().getString("key_display_name", ""));
        }
    }

    private void bindViews() {
        scrollLayout = (KtvScrollableLayout) findViewById(R.id.ery);
        topicLayout = (AlbumContentRoundFrameLayout) findViewById(R.id.es7);
        topicNameText = (KGTransTextView) findViewById(R.id.es8);
        fragmentContainer = (FrameLayout) findViewById(R.id.ex7);
        createNewView = (AlbumCreateNewView) findViewById(R.id.es0);
        createNewView.setOnFunctionClick(new AlbumCreateNewView.OnFunctionClickListener() {
            @Override
            public void onCreateClick() {
                // The create callback only reports a statistic; opening pages is left to the other
                // two callbacks.
                StatisticsReporter.report(EasyTraceKeys.ALBUM_CREATE_NEW_CLICK);
            }

            @Override
            public void onAlbumClick() {
                pickImages();
            }

            @Override
            public void onCloseClick() {
                // Opening the draft page requires a logged-in user; otherwise login opens instead.
                if (!UserPrefs.hasValidUser()) {
                    NavigationUtils.startLoginFragment(getContext(), "其他");
                    return;
                }
                startFragment(AlbumContentDraftFragment.class, null);
            }
        });
        topicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Data collection failures are swallowed so the click still proceeds.
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable e) {
                }
                // First the app's own offline mode shows the offline dialog via broadcast, then
                // real connectivity is checked and a toast shown if absent.
                if (!UserPrefs.isNetworkReady()) {
                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.show_offline_dialog"));
                    return;
                }
                if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.show(getActivity(), R.string.c2a);
                    return;
                }
                StatisticsReporter.report(EasyTraceKeys.ALBUM_RELATED_TOPIC_CLICK);
                if (topicEntity != null) {
                    // Marks the shared topicEntity with type 3 before handing it to the topic
                    // page; the change stays on the stored object.
                    topicEntity.setNewTopicType(3);
                    AlbumContentMainFragment.startWithEntity(AlbumRelativeMusicStoryFragment.this, topicEntity);
                }
            }
        });
    }

    private void initChildFragment() {
        // An existing child instance is reused across view recreation, while its arguments are
        // refreshed from this fragment each time.
        if (subFragment == null) {
            subFragment = new AlbumRelativeMusicStorySubFragment();
        }
        subFragment.setArguments(getArguments());
        childFragmentManager = getChildFragmentManager();
        try {
            FragmentTransaction childTransaction = childFragmentManager.beginTransaction();
            // replace keeps one child in the container when the view is rebuilt; a failing commit
            // is logged and the screen opens without the list.
            childTransaction.replace(R.id.ex7, subFragment).commit();
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    private void initScrollLayout() {
        scrollLayout.setHelper(new AlbumScrollableHelper());
        scrollLayout.getHelper().setCurrentScrollableContainer(subFragment);
        // The header scrolls at most 60dp, converted to pixels, e.g. 180px on a density-3 screen.
        scrollLayout.setMaxY(DisplayUtil.dip2px(getContext(), 60.0F), true);
    }

    private void showTopic(AlbumContentEntity topic) {
        topicEntity = topic;
        // A null topic or one with an empty name hides the banner; the value is still stored in
        // topicEntity.
        if (topic == null || TextUtils.isEmpty(topic.getNewTopicName())) {
            topicLayout.setVisibility(View.GONE);
        } else {
            topicNameText.setText(getString(R.string.gc, topic.getNewTopicName()));
            topicLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every AlbumRefreshSignal delivered on the main thread reloads the banner topic from the
     * arguments.
     */
    public void onEventMainThread(AlbumRefreshSignal event) {
        if (event == null) return;
        loadFromArguments();
    }

    @Override
    String getPageName() {
        return null;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The light status bar is applied on both resume paths, onFragmentResume and onResume.
        StatusBarUtils.setLightStatusBar(getActivity(), true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (layoutObserver != null) {
            layoutObserver.destroy();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatusBarUtils.setLightStatusBar(getActivity(), true);
    }


    /**
     * 选择图片
     */
    private void pickImages() {
        // Checks run in order: offline mode, then login, then the storage permission request.
        if (!UserPrefs.isNetworkReady()) {
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.show_offline_dialog"));
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startLoginFragment(getActivity(), "分享");
            return;
        }
        KGPermission.with(this).runtime()
                .permission(ImageUploadHelper.storagePermissions)
                .rationale(KGCommonRational.newInstance(getActivity(), "允许使用您的存储权限？",
                        "用于从您的相册中选择照片。\n可在手机设置->应用管理->权限中取消授予酷狗音乐该权限"))
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Stay duration is reported before the picker opens and reportOnPause
                        // cleared so that leaving is not reported again; onActivityResult turns it
                        // back on.
                        reportStayDuration();
                        reportOnPause = false;
                        // Up to 9 JPEG or PNG images passing the minimum-size filter; request code
                        // 11 is the one onActivityResult matches.
                        ImagePickerBuilder.from(AlbumRelativeMusicStoryFragment.this)
                                .withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG)
                                .addFilter(MinSizeFilter.create()).withMediaType(1)
                                .withLimit(9).start(11);
                    }
                }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {

            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 相册选图返回
        if (requestCode == 11 && resultCode == -1 && data != null) {
            // Pause reporting is turned back on and skipNextPauseReport set before leaving for the
            // preview.
            reportOnPause = true;
            skipNextPauseReport = true;
            List<ChatImageItem> imageItems = (List<ChatImageItem>) data.getSerializableExtra("key_send_multi_images");
            final List<AlbumImageEntry> imageEntries = new ArrayList<>(imageItems.size());
            ArrayList<Uri> uris = new ArrayList<>();
            List<String> paths = new ArrayList<>();
            for (int i = 0; i < imageItems.size(); i++) {
                paths.add(imageItems.get(i).getPath());
            }
            for (ChatImageItem image : imageItems) {
                uris.add(Uri.parse(image.getPath()));
                // Each picked image becomes an AlbumImageEntry in the order the picker returned.
                imageEntries.add(new AlbumImageEntry(image));
            }
            // A fresh draft is created first so the path label and image entries go into it rather
            // than into an earlier draft.
            AlbumDraftManager.getInstance().createNewDraft();
            AlbumDraftManager.getInstance().setDraftPath("相关故事聚合页发布");
            AlbumDraftManager.getInstance().setImageEntries(imageEntries);
            showProgressDialog();
            Subscription subscription = Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    // The crop settings are computed from the first image only and applied to
                    // every image, then each crop is rendered starting at index 0.
                    AlbumDraftManager.getInstance().applyConfigToAll(AlbumSquareUtil.computeCropConfig(getContext(), imageEntries.get(0)));
                    AlbumDraftManager.getInstance().renderCropBitmapsFrom(0);
                    // The emitted value only signals completion; the subscriber ignores it.
                    subscriber.onNext(this);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            dismissProgressDialog();
                            // The preview opens with no arguments and reads the images from the
                            // AlbumDraftManager draft.
                            startFragment(AlbumContentEditPreviewFragment.class,null);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On failure the error is logged and the dialog closed; no preview is opened.
                            dismissProgressDialog();
                            DebugLog.e(throwable);
                            if (DebugLog.isDebug()) {
                                DebugLog.log("kellylog", throwable.getMessage());
                            }
                        }
                    });
            SubscriptionManager2.getInstance().add(subscription);
        }
    }

    /**
     * 加载相关的音乐故事
     */
    private void loadRelatedStory(long songMixId, String displayName) {
        // Success needs status 1 and non-null data; the data is tagged "topic" before showing. Any
        // other response or an error hides the banner.
        AlbumContentApi.getTopicsForSong(songMixId, displayName).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AlbumMusicAggregateConversationResponse>() {
            @Override
            public void call(AlbumMusicAggregateConversationResponse response) {
                if (response != null && response.getData() != null && response.getStatus() == 1) {
                    response.getData().setType("topic");
                    showTopic(response.getData());
                } else {
                    showTopic(null);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                showTopic(null);
            }
        });
    }
}
