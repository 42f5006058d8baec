package com.zaltatro.android.mymusic.playlist.copyright;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.android.common.dialog.CommonDialog;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.netmusic.search.recommend.ui.BaseRecommendView;
import com.zaltatro.android.netmusic.search.recommend.ui.MVRecommendView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.musicfees.ui.event.ForbiddenMusicEvent;
import com.zaltatro.framework.mymusic.CloudPlaylistPrefs;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Each action reads the listener only when it is clicked, so setListener may be called any time
 * before then; with a null listener a click just dismisses the dialog.
 */
public class CopyrightDialog extends CommonDialog {
    private View headerView;
    private View backView;
    private LinearLayout contentLayout;
    private View loadingView;
    private TextView tipView;
    private LinearLayout recommendContainer;
    private TextView searchMoreView;
    private TextView replaceAllView;

    /**
     * The recommended replacement song, written on the io thread by setReplaceMusic; it stays null
     * unless the response's musicMap is non-empty.
     */
    private KGMusic music;
    private CloudMusicItem replaceMusic;

    /**
     * Result of queryExistingMixIds for the recommended song's id in this playlist; it is passed
     * to every song card, and whether it is non-empty becomes the boolean given to
     * onReplaceVersion.
     */
    private HashMap<Long,Long> replacementIds;
    private CopyrightDialogListener listener;
    /**
     * The pending load; release unsubscribes it so a late result does not reach the views after
     * the dialog closes.
     */
    private Subscription subscription;
    /**
     * Tag sent with every click report; it starts at the comment-only value and resolveTip
     * rewrites it.
     */
    private String recommendTag = "只有评论";
    /**
     * Four ids joined by commas, filled only for types 3 and 4 and sent as svar2 of the replace
     * click.
     */
    private String replaceInfo = "";
    private KGMusicWrapper musicWrapper;
    /**
     * Key for the forbidden count in CloudPlaylistPrefs, and the position stamped onto the
     * recommended song.
     */
    private int position;
    /**
     * Code sent as svar1 of the show report; it is 2 until resolveTip runs.
     */
    private int recommendCode = 2;

    public CopyrightDialog(Context context, KGMusicWrapper musicWrapper, int position) {
        super(context);
        // Android requires window features to be requested before content is set, so this must
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.musicWrapper = musicWrapper;
        this.position = position;
        setContentView(com.zaltatro.common.R.layout.dialog_replace_forbidden_cloudmusic_content);
        initViews();
    }

    /**
     * Binds the views, makes the header as wide as the screen, and gives the content side margins
     * of 12.8% of the screen width. For example, a 1080 px screen gives (int)(1080 * 0.128) = 138
     * px on each side.
     */
    private void initViews() {
        headerView = findViewById(com.zaltatro.android.remix.R.id.das);
        backView = findViewById(com.zaltatro.android.remix.R.id.fg2);
        contentLayout = (LinearLayout) findViewById(com.zaltatro.android.remix.R.id.fib);
        recommendContainer = (LinearLayout) findViewById(com.zaltatro.common.R.id.linear_layout_recommend_content);
        loadingView = findViewById(com.zaltatro.android.remix.R.id.c6v);

        tipView = (TextView) findViewById(com.zaltatro.android.remix.R.id.fid);
        searchMoreView = (TextView) findViewById(com.zaltatro.android.remix.R.id.fig);
        searchMoreView.setText("搜索看看更多");
        TextView highlightView = (TextView) findViewById(com.zaltatro.android.remix.R.id.fic);
        highlightView.setLineSpacing(DisplayUtil.dip2px(getContext(), 4.0f), 1.0f);

        replaceAllView = (TextView) findViewById(com.zaltatro.common.R.id.tv_replace_all);
        replaceAllView.setText("替换全部无版权");

        headerView.getLayoutParams().width = DisplayUtils.getScreenWidth(getContext());
        int margin = (int) (DisplayUtils.getScreenWidth(getContext()) * 0.128);
        ((RelativeLayout.LayoutParams) contentLayout.getLayoutParams()).rightMargin = margin;
        ((RelativeLayout.LayoutParams) contentLayout.getLayoutParams()).leftMargin = margin;

        // Close dismisses and then calls onClose, without the checkAvailable guard the other
        // buttons use.
        backView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClose();
                }
            }

            @Override
            public void onClick(View view) {
                // Recording is wrapped so that a failure in data collection never blocks the click
                // action.
                try {
                    DataCollector.getInstance().recordClick(view);
                } catch (Throwable e) {
                }
                handleClick(view);
            }
        });

        searchMoreView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                // When checkAvailable returns false the click does nothing and the dialog stays
                // open.
                if (!DisplayUtils.checkAvailable(getContext())) {
                    return;
                }
                dismiss();
                // Reports with the current recommendTag, so the tag reflects whichever branch
                // resolveTip last chose.
                reportClick("搜索看看更多", "", recommendTag);
                if (listener != null) {
                    listener.onSearchMore();
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().recordClick(view);
                } catch (Throwable e) {
                }
                handleClick(view);
            }
        });
    }

    public void setListener(CopyrightDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Every public show goes through showAndLoad, so showing always starts a load; the show is
     * recorded afterwards.
     */
    @Override
    public void show() {
        showAndLoad();
        try {
            DataCollector.getInstance().recordShow(this);
        } catch (Throwable e) {
        }
    }
    /**
     * Each call starts a new load and replaces subscription.
     */
    public void showAndLoad() {
        super.show();
        loadCopyrightData();
    }

    /**
     * Closes without recording a dismiss and cancels the pending load, so handleResult never
     * touches views after close.
     */
    public void release() {
        super.dismiss();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Every button path dismisses through here, so each one records a dismiss and then cancels the
     * load.
     */
    @Override
    public void dismiss() {

        try {
            DataCollector.getInstance().recordDismiss(this);
        } catch (Throwable e) {
        }
        release();
    }

    /**
     * Observable.just(null) only triggers the chain: subscribeOn moves the map's database and
     * network work to an io thread, and observeOn delivers the result to the main thread.
     */
    private void loadCopyrightData() {
        loadingView.setVisibility(View.VISIBLE);
        subscription = Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, CopyrightResponse>() {
                    @Override
                    public CopyrightResponse call(Object o) {
                        PlaylistCopyrightApi api = new PlaylistCopyrightApi();
                        // A null wrapper, or no cloud item found, emits null, and the result
                        // handler then shows the comment button.
                        if (musicWrapper != null) {
                            int playlistId = musicWrapper.getPlaylistId();
                            int fileId = musicWrapper.getKgMusic().getFileId();
                            // queryCloudItems takes a list of file ids, so the single id is
                            // wrapped in a one-element list.
                            ArrayList<Integer> fileIds = new ArrayList<>(1);
                            fileIds.add(fileId);
                            List<CloudMusicItem> list;
                            list = new ArrayList<>();
                            list = PlaylistSongDao.queryCloudItems(playlistId, fileIds, musicWrapper.getSourcePath() + "/无版权弹窗");
                            // Only the first matching cloud item is used.
                            if(list != null && list.size() > 0){
                                CopyrightResponse resp = api.fetchRecommendSong(list.get(0));
                                if(resp != null && CollectionUtils.isNotEmpty(resp.getMusicMap())){
                                    // These field writes finish before the response is emitted, so
                                    // the main-thread handlers that run after observeOn see them.
                                    setReplaceMusic(list.get(0), resp.getMusicMap().get(0));//设置替换歌曲
                                    ArrayList<Long> dstIds = new ArrayList<>();
                                    // music here is the recommended song just set by
                                    // setReplaceMusic, so its id is the one checked in the
                                    // playlist.
                                    dstIds.add(music.getMusicId());
                                    replacementIds = PlaylistSongDao.queryExistingMixIds(playlistId, dstIds);
                                }
                                // The response is returned even when musicMap is empty;
                                // handleResult decides what to show.
                                return resp;
                            }
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CopyrightResponse>() {
                    @Override
                    public void call(CopyrightResponse copyrightResponse) {
                        handleResult(copyrightResponse);
                    }

                    // The response counts as usable only when status is 1 and data is present;
                    // anything else, including null, falls back to the comment button.
                    private void handleResult(CopyrightResponse copyrightResponse) {
                        loadingView.setVisibility(View.GONE);
                        if (copyrightResponse == null || copyrightResponse.getStatus() != 1 || copyrightResponse.getData() == null) {
                            showCommentButton();
                            return;
                        }
                        if (hasDisplayableData(copyrightResponse)) {
                            showRecommendList(copyrightResponse);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    // Any exception in the io work, such as from the database or the API, ends
                    // here with the same fallback.
                    private void handleError(Throwable throwable) {
                        loadingView.setVisibility(View.GONE);
                        showCommentButton();
                    }
                });
    }

    /**
     * Accepts types 1 to 6 only: MV types need a non-null MV, and song types need a non-empty
     * list. For example, type 5 with an empty list gives false, and type 7 is rejected at once.
     */
    private boolean hasDisplayableData(CopyrightResponse copyrightResponse) {
        boolean result = false;
        if (copyrightResponse.getType() > 0 && copyrightResponse.getType() < 7) {
            if (isMvType(copyrightResponse)) {
                result = (copyrightResponse.getData().getMv() != null);
            } else if (isCloudMusicType(copyrightResponse)) {
                result = (copyrightResponse.getData().getMusicList() != null && copyrightResponse.getData().getMusicList().size() > 0);
            }
        }
        return result;
    }

    /**
     * The right margin shrinks from 24 to 14 when a button sits alongside the search-more button;
     * the other three margins stay fixed.
     */
    private void adjustSearchMoreMargin(boolean isCommentButton) {
        int rightMargin = isCommentButton ? 14 : 24;
        ViewUtils.setMargins(searchMoreView, 24, rightMargin, 24, 28);
    }

    private boolean isMvType(CopyrightResponse copyrightResponse) {
        int type = copyrightResponse.getType();
        return type == 1 || type == 2;
    }

    private boolean isCloudMusicType(CopyrightResponse copyrightResponse) {
        int type = copyrightResponse.getType();
        return type == 3 || type == 4 || type == 5 || type == 6;
    }

    /**
     * Maps the type to the tip text and also sets recommendCode and recommendTag, so it must run
     * before reportShow or reportClick. Codes by type: 1→6, 2→7, 3/4→1, 5→4, 6→5.
     */
    private String resolveTip(CopyrightResponse copyrightResponse) {
        if (copyrightResponse == null) {
            recommendCode = 2;
            recommendTag = "只有评论";
            return "";
        }
        if (copyrightResponse.getType() == 1) {
            recommendCode = 6;
            recommendTag = "推荐官方MV";
            return "官方原声MV，边看边听更赞哦";
        } else if (copyrightResponse.getType() == 2) {
            recommendCode = 7;
            recommendTag = "推荐相关视频";
            return "为你推荐，大家还会看的相关视频";
        } else if (copyrightResponse.getType() == 3 || copyrightResponse.getType() == 4) {
            recommendCode = 1;
            // Needs replaceMusic and music to be set, which the load does only when musicMap was
            // non-empty. The order is cloud id, file id, music id, source.
            replaceInfo = replaceMusic.getCloudId() + "," + replaceMusic.getFileId() + "," + music.getMusicId() + "," + music.getSource();
            recommendTag = "有替换版本";
            return "匹配到一个更优质版本";
        } else if (copyrightResponse.getType() == 5) {
            recommendCode = 4;
            recommendTag = "推荐翻唱";
            return "为你推荐，以下歌曲也有很多人听";
        } else if (copyrightResponse.getType() == 6) {
            recommendCode = 5;
            recommendTag = "推荐歌手其它歌曲";
            return "为你推荐，以下歌曲也有很多人听";
        } else {
            recommendCode = 6;
            recommendTag = "只有评论";
            return "";
        }
    }

    /**
     * resolveTip runs before reportShow in both branches so that the reported code matches the
     * list shown.
     */
    private void showRecommendList(CopyrightResponse copyrightResponse) {
        if (isMvType(copyrightResponse)) {
            adjustSearchMoreMargin(false);
            final String tip = resolveTip(copyrightResponse);
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(tip);

            List<BaseRecommendView> viewList = new ArrayList<>();
            final MV mv = copyrightResponse.getData().getMv();
            final MVRecommendView mvRecommendView = new MVRecommendView(getContext(), mv);
            mvRecommendView.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if (!DisplayUtils.checkAvailable(getContext())) {
                        return;
                    }
                    dismiss();
                    if (listener != null) {
                        listener.onMvClick(mv);
                    }
                }

                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().recordClick(view);
                    } catch (Throwable e) {
                    }
                    handleClick(view);
                }
            });
            viewList.add(mvRecommendView);
            addRecommendViews(viewList);
            reportShow(String.valueOf(recommendCode));
        } else if (isCloudMusicType(copyrightResponse)) {
            adjustSearchMoreMargin(false);
            final String tip = resolveTip(copyrightResponse);
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(tip);

            List<BaseRecommendView> viewList = new ArrayList<>();
            // The loop variable hides the field music, so each card's click passes that card's
            // song and not the replacement.
            for (final KGMusic music : copyrightResponse.getData().getMusicList()) {
                // Every card gets the response type and replacementIds, so it can render relative
                // to what the playlist already holds.
                CloudMusicRecommendView musicRecommendView = new CloudMusicRecommendView(getContext(), music, copyrightResponse.getType(), replacementIds);
                musicRecommendView.setOnClickListener(new View.OnClickListener() {
                    public void handleClick(View v) {
                        if (!DisplayUtils.checkAvailable(getContext())) {
                            return;
                        }
                        dismiss();
                        if (listener != null) {
                            listener.onMusicClick(music);
                        }
                    }

                    @Override
                    public void onClick(View view) {
                        try {
                            DataCollector.getInstance().recordClick(view);
                        } catch (Throwable e) {
                        }
                        handleClick(view);
                    }
                });
                viewList.add(musicRecommendView);
            }
            addRecommendViews(viewList);
            reportShow(String.valueOf(recommendCode));

            // Adds the replace buttons only for types 3 and 4; other song types show just the
            // list.
            showReplaceVersionButton(copyrightResponse);

        } else {
            showCommentButton();
        }
    }

    /**
     * Fallback view: it hides the tip and shows one comment button. It reports recommendCode as it
     * stands, which is 2 unless resolveTip ran.
     */
    private void showCommentButton() {
        adjustSearchMoreMargin(true);
        tipView.setVisibility(View.GONE);
        recommendContainer.setVisibility(View.VISIBLE);
        StringRecommendView StringRecommendView = new StringRecommendView(getContext(), "查看歌曲评论");
        StringRecommendView.getKGCommonButtonComment().setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (!DisplayUtils.checkAvailable(getContext())) {
                    return;
                }
                dismiss();
                reportClick("查看歌曲评论", "", recommendTag);
                if (listener != null) {
                    listener.onCommentClick();
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().recordClick(view);
                } catch (Throwable e) {
                }
                handleClick(view);
            }
        });
        recommendContainer.addView(StringRecommendView);
        reportShow(String.valueOf(recommendCode));
    }

    /**
     * Posts a ForbiddenMusicEvent on every call. A forbidden count of 1 or less hides "replace
     * all"; for example, a count of 3 shows it and wires its click.
     */
    private void updateReplaceAllButton() {
        int forbiddenCount = CloudPlaylistPrefs.getInstance().getForbiddenCount(position);
        EventBus.getDefault().post(new ForbiddenMusicEvent());
        if (forbiddenCount <= 1) {
            replaceAllView.setVisibility(View.GONE);
        } else {
            replaceAllView.setVisibility(View.VISIBLE);
            replaceAllView.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if (!DisplayUtils.checkAvailable(getContext())) {
                        return;
                    }
                    dismiss();
                    reportClick("替换全部无版权", "", recommendTag);
                    if (listener != null) {
                        listener.onReplaceAll();
                    }
                }

                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().recordClick(view);
                    } catch (Throwable e) {
                    }
                    handleClick(view);
                }
            });
        }
    }

    /**
     * Runs only for types 3 and 4. It adds a 20dp spacer and the "replace with this version"
     * button, narrows the search-more margin and updates the "replace all" button.
     */
    private void showReplaceVersionButton(CopyrightResponse copyrightResponse) {
        if (copyrightResponse == null) {
            return;
        }
        if (copyrightResponse.getType() == 3 || copyrightResponse.getType() == 4) {
            LinearLayout buttonLayout = (LinearLayout) findViewById(com.zaltatro.android.remix.R.id.fif);
            buttonLayout.setVisibility(View.VISIBLE);
            StringRecommendView StringRecommendView = new StringRecommendView(getContext(), "替换为这个版本");
            StringRecommendView.getKGCommonButtonComment().setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if (!DisplayUtils.checkAvailable(getContext())) {
                        return;
                    }
                    // Reports before dismissing, using the replaceInfo that resolveTip built.
                    reportClick("替换为这个版本", replaceInfo, recommendTag);
                    dismiss();
                    if (listener != null) {
                        // Attaches the recommended song to the playlist item before handing it
                        // over; this is skipped when there is no listener.
                        replaceMusic.setTargetMusic(music);

                        // The flag is true when queryExistingMixIds found the recommended song
                        // already in this playlist.
                        listener.onReplaceVersion(replaceMusic, CollectionUtils.isNotEmpty(replacementIds));
                    }
                }

                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().recordClick(view);
                    } catch (Throwable e) {
                    }
                    handleClick(view);
                }
            });

            View view = new View(getContext());
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dpToPx(20.0f)));
            buttonLayout.addView(view);
            buttonLayout.addView(StringRecommendView);

            adjustSearchMoreMargin(true);
            updateReplaceAllButton();
        }

    }

    /**
     * Fewer than 3 cards are added directly. With 3 or more, they go inside a ScrollView 159dp
     * high. The first card gets a 4dp top margin and the last a 4dp bottom margin, so a single
     * card gets both.
     */
    private void addRecommendViews(List<BaseRecommendView> viewList) {
        recommendContainer.setVisibility(View.VISIBLE);
        if (viewList.size() < 3) {
            for (int i = 0; i < viewList.size(); i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i == 0) {
                    params.topMargin = DisplayUtils.dipToPx(getContext(), 4.0f);
                }
                if (i == viewList.size() - 1) {
                    params.bottomMargin = DisplayUtils.dipToPx(getContext(), 4.0f);
                }
                recommendContainer.addView(viewList.get(i), params);
            }
        } else {
            ScrollView scrollView = new ScrollView(getContext());
            scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(getContext(), 159.0f)));
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            scrollView.addView(linearLayout);
            for (int i = 0; i < viewList.size(); i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i == 0) {
                    params.topMargin = DisplayUtils.dipToPx(getContext(), 4.0f);
                }
                if (i == viewList.size() - 1) {
                    params.bottomMargin = DisplayUtils.dipToPx(getContext(), 4.0f);
                }
                linearLayout.addView(viewList.get(i), params);
            }
            recommendContainer.addView(scrollView);
        }
        // Container background: black at 2% alpha with 6dp rounded corners.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(SkinColorUtils.withAlpha(Color.BLACK, 0.02f));
        drawable.setCornerRadius(DisplayUtils.dipToPx(getContext(), 6.0f));
        recommendContainer.setBackgroundDrawable(drawable);
    }

    /**
     * 设置替换歌曲
     */
    public void setReplaceMusic(Object encryptMusic, Object replaceMusic) {
        // The second argument becomes the recommended song in music, and the first becomes
        // replaceMusic; each cast throws ClassCastException for any other type.
        this.music = (KGMusic) replaceMusic;
        this.music.setPosition(position);
        this.replaceMusic = (CloudMusicItem)encryptMusic;

        // The position is stamped before refreshState runs.
        this.music.refreshState();
    }

    /**
     * Click event 16023 carrying the button label in svar1, extra info in svar2 and the current
     * recommendation tag.
     */
    private void reportClick(String svar1, String svar2, String tag) {
        EasyTraceEvent event = new EasyTraceEvent(16023, "无版权弹窗", "点击", tag);
        StatisticsReporter.submit(new EasyTraceTask(event)
                .setSvar1(svar1)
                .setSvar2(svar2)
        );
    }

    /**
     * Show event 15925 with fixed labels; svar1 carries recommendCode as a string.
     */
    private void reportShow(String svar1) {
        EasyTraceEvent event = new EasyTraceEvent(15925, "网络收藏主态", "点击", "无版权歌曲");
        StatisticsReporter.submit(new EasyTraceTask(event)
                .setSvar1(svar1)
        );
    }

    /**
     * Every callback runs after the dialog has already been dismissed.
     */
    public interface CopyrightDialogListener {

        void onClose();

        void onSearchMore();

        void onCommentClick();

        void onMvClick(MV mv);

        void onMusicClick(KGMusic music);

        /**
         * isCloudType is the non-emptiness of replacementIds, not a check of the item itself.
         */
        void onReplaceVersion(CloudMusicItem encryptMusic, boolean isCloudType);

        void onReplaceAll();
    }
}
