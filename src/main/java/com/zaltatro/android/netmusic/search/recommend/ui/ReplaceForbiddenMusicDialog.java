/*
 * Dialog that offers replacements for the wrapped song, fetched by the song's album id. Showing it
 * starts an RxJava request on the io scheduler, and the result returns on the main thread. There
 * the first section of a parsed response is drawn as MV or song rows, or, when nothing usable
 * arrives or the request fails, as a single comment button. Every user action dismisses the
 * dialog, which cancels any pending request. It then notifies the optional ReplaceActionListener
 * and records a statistics event built from the wrapped song's fields; the claim link records its
 * event only when a listener is set.
 */
package com.zaltatro.android.netmusic.search.recommend.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import network.ApiResponse;

import com.zaltatro.android.common.dialog.CommonDialog;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.netmusic.search.recommend.data.RecommendRequest;
import com.zaltatro.android.netmusic.search.recommend.data.RecommendResult;
import com.zaltatro.common.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ReplaceForbiddenMusicDialog extends CommonDialog {
    private View rootView;
    private View closeButton;
    private LinearLayout dialogContent;
    private LinearLayout replaceContent;
    private View loadingLayout;
    private TextView claimView;
    private View tipsSubLayout;
    private TextView tipsSubText;

    /**
     * Optional; every handler checks it for null before calling it, so the dialog works without
     * one.
     */
    private ReplaceActionListener listener;
    /**
     * The pending replacement request, cancelled on dismiss or when a new load starts, so a late
     * response does not reach views of a closed dialog.
     */
    private Subscription subscription;
    /**
     * Gives the album id for the request and the fields sent with every statistics event.
     */
    private KGMusicWrapper music;

    public ReplaceForbiddenMusicDialog(Context context, KGMusicWrapper music) {
        super(context);
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.music = music;
        setContentView(R.layout.dialog_replace_forbidden_music_content);
        initViews();
    }

    private void initViews() {
        rootView = findViewById(R.id.root_view_layout);
        closeButton = findViewById(R.id.img_tips_close);
        dialogContent = (LinearLayout) findViewById(R.id.linear_layout_dialog_content);
        replaceContent = (LinearLayout) findViewById(R.id.linear_layout_replace_content);
        loadingLayout = findViewById(R.id.loading_layout);
        tipsSubLayout = findViewById(R.id.text_view_tips_sub_layout);
        tipsSubText = (TextView) findViewById(R.id.text_view_tips_sub);
        claimView = (TextView) findViewById(R.id.linear_layout_replace_claim);

        TextView tipsView = (TextView) findViewById(R.id.text_view_tips_main);
        // Adds 4dp of extra spacing between lines of the main tip, with the multiplier left at 1.
        tipsView.setLineSpacing(DisplayUtil.dpToPx(getContext(), 4f), 1f);

        // Stretches the root to the full screen width; the content card is then inset by the
        // margins below.
        rootView.getLayoutParams().width = DisplayUtils.getScreenWidth(getContext());

        // Each side gets 12.8% of the screen width, truncated to int; e.g. a 1080px screen gives
        // (int) 138.24 = 138px per side, leaving 804px for the card.
        int margin = (int) (DisplayUtils.getScreenWidth(getContext()) * 0.128);
        ((RelativeLayout.LayoutParams) dialogContent.getLayoutParams()).rightMargin = margin;
        ((RelativeLayout.LayoutParams) dialogContent.getLayoutParams()).leftMargin = margin;

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click tracking is wrapped so any Throwable it throws cannot stop the dismissal
                // and callbacks that follow; every handler here uses the same pattern.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                // Goes through this class's dismiss, so a request still in flight is cancelled
                // too.
                ReplaceForbiddenMusicDialog.this.dismiss();
                if (listener != null) {
                    listener.onDismissed();
                }
                // Reports the close with the wrapped song's fields and a fixed close label passed
                // to setAbsSvar3.
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.REPLACE_FORBIDDEN_MUSIC_CLICK)
                        .setFo(music.getFo())
                        .setSn(music.getSongName())
                        .setSh(music.getHash())
                        .setSt(String.valueOf(music.getPlaylistType()))
                        .setCustom("scid_albumid", String.valueOf(music.getAlbumId()))
                        .setAbsSvar3("关闭")
                );
            }
        });
        claimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                ReplaceForbiddenMusicDialog.this.dismiss();
                // Unlike the other handlers, the report below is also inside this check, so
                // nothing is reported without a listener.
                if (listener != null) {
                    listener.onReplaceRequested();
                    AbsFrameworkFragment mCurrentFragment = FragmentLauncher.getCurrentFragment();
                    // Stays 0 when no fragment is current; otherwise the page id comes from
                    // getThisPage.
                    int page = 0;
                    if (mCurrentFragment != null) {
                        page = mCurrentFragment.getThisPage();
                    }
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.REPLACE_FORBIDDEN_MUSIC_CLAIM)
                            .setFo(music.getFo())
                            .setSvar2(String.valueOf(page))
                            .setAbsSvar3(music.getSvar3()));
                }
            }
        });

        // mutate gives this drawable its own state, so the color filter does not tint other users
        // of the same resource.
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.group_arrow_right).mutate();
        // SRC_IN keeps the arrow's shape but fills it with the opaque colour.
        drawable.setColorFilter(0xFF058BE9, PorterDuff.Mode.SRC_IN);
        // setCompoundDrawables draws with the bounds already set, so the arrow is sized here to
        // 4.2 by 7.2 dp before being placed on the right of the claim text.
        drawable.setBounds(0, 0, DisplayUtil.dpToPx(getContext(), 4.2f), DisplayUtil.dpToPx(getContext(), 7.2f));
        claimView.setCompoundDrawables(null, null, drawable, null);
    }

    public void setListener(ReplaceActionListener listener) {
        this.listener = listener;
    }

    /**
     * Calls super.show rather than show, because the overridden show calls back into this method
     * and would otherwise recurse.
     */
    public void showAndLoad() {
        super.show();
        loadReplacement();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancelling here stops a response that arrives after dismissal from being delivered.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private void loadReplacement() {
        // Stays visible until the response or error handler hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        // Drops an earlier request so only one response can fill the rows.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Clears rows left from a previous load, since both the fallback and the row builders only
        // append.
        replaceContent.removeAllViews();
        // The fetch runs on the io scheduler and is observed on the main thread, because both
        // handlers change views.
        subscription = RecommendRequest.requestAlbumAudioReplace(music.getAlbumId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object apiResponse) {
                        // The subscriber is raw, so each item arrives as Object and is cast; an
                        // item of another type would throw ClassCastException here.
                        handleResponse((ApiResponse<String>) apiResponse);
                    }

                    @Override
                    public void onCompleted() {
                        if (DebugLog.enabled) DebugLog.d("ReplaceForbiddenMusicDialog", "ReplaceForbiddenMusicModel complete");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (DebugLog.enabled) DebugLog.d("ReplaceForbiddenMusicDialog", "ReplaceForbiddenMusicModel error happened");
                        loadingLayout.setVisibility(View.GONE);

                        // On failure the comment button is shown, and the report uses the action
                        // text for a null section, which is the same label the comment button
                        // reports.
                        showCommentFallback();
                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.REPLACE_FORBIDDEN_MUSIC_RESULT)
                                .setFo(music.getFo())
                                .setSn(music.getSongName())
                                .setSh(music.getHash())
                                .setSt(String.valueOf(music.getPlaylistType()))
                                .setCustom("scid_albumid", String.valueOf(music.getAlbumId()))
                                .setAbsSvar3(getActionText(null))
                        );

                    }

                    // Only the first section of a response with status 1 and at least one section
                    // is considered; a null body, null data, a null parse result, another status
                    // or an empty list all leave section null.
                    public void handleResponse(ApiResponse<String> responseBody) {
                        if (DebugLog.enabled)
                            DebugLog.d("ReplaceForbiddenMusicDialog", "ReplaceForbiddenMusicModel on next ");
                        loadingLayout.setVisibility(View.GONE);
                        
                        RecommendResult.RecommendSection section = null;
                        if (responseBody != null && responseBody.getData() != null) {
                            RecommendResult result = RecommendResult.parse(responseBody.getData(), music.getFo());
                            if (result != null
                                    && result.getStatus() == 1
                                    && result.getSections() != null
                                    && result.getSections().size() > 0) {
                                section = result.getSections().get(0);
                            }
                        }
                        // A section that fails isUsable also falls back to the comment button.
                        if (section != null && isUsable(section)) {
                            showResult(section);
                        } else {
                            showCommentFallback();
                        }

                        // Reports the outcome, labelled by getActionText for the chosen section,
                        // or by the comment label when none was found.
                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.REPLACE_FORBIDDEN_MUSIC_RESULT)
                                .setFo(music.getFo())
                                .setSn(music.getSongName())
                                .setSh(music.getHash())
                                .setSt(String.valueOf(music.getPlaylistType()))
                                .setCustom("scid_albumid", String.valueOf(music.getAlbumId()))
                                .setAbsSvar3(getActionText(section))
                        );

                    }
                });
    }


    /**
     * Accepts only types 1 to 6 whose matching list is non-empty: MV types need videos and song
     * types need songs. E.g. type 4 with two songs passes, type 2 with an empty video list fails,
     * and type 0 or 7 fails at once.
     */
    private boolean isUsable(RecommendResult.RecommendSection section) {
        if (section.getRecommendType() <= 0 || section.getRecommendType() >= 7) {
            return false;
        }
        if (isMvType(section)) {
            return section.getVideos() != null && section.getVideos().size() > 0;
        }
        if (isSongType(section)) {
            return section.getSongs() != null && section.getSongs().size() > 0;
        }
        return false;
    }

    /**
     * Types 1 and 2 both render MV rows.
     */
    private boolean isMvType(RecommendResult.RecommendSection section) {
        return section.getRecommendType() == 1 || section.getRecommendType() == 2;
    }

    /**
     * Types 3 to 6 all render song rows.
     */
    private boolean isSongType(RecommendResult.RecommendSection section) {
        return section.getRecommendType() == 3
                || section.getRecommendType() == 4
                || section.getRecommendType() == 5
                || section.getRecommendType() == 6;
    }

    /**
     * Maps a section type to the fixed label used in statistics; types 3, 4 and 5 share one label,
     * and null or an unknown type gives the label the comment fallback reports.
     */
    private String getActionText(RecommendResult.RecommendSection section) {
        if (section == null) {
            return "查看评论";
        }
        if (section.getRecommendType() == 1) {
            return "官方MV";
        }
        if (section.getRecommendType() == 2) {
            return "其他MV";
        }
        if (section.getRecommendType() == 3
                || section.getRecommendType() == 4
                || section.getRecommendType() == 5) {
            return "其他歌曲";
        }
        if (section.getRecommendType() == 6) {
            return "多人听歌曲";
        }
        return "查看评论";
    }

    /**
     * Picks the sub-tip shown above the rows; types 3 and 4 share a text, and null or an unknown
     * type gives an empty string.
     */
    private String getTipText(RecommendResult.RecommendSection section) {
        if (section == null) {
            return "";
        }
        if (section.getRecommendType() == 1) {
            return "官方原声MV，边看边听更赞哦！";
        }
        if (section.getRecommendType() == 2) {
            return "大部分人还会看相关视频，点开看看！";
        }
        if (section.getRecommendType() == 3
                || section.getRecommendType() == 4) {
            return "其他演唱版本也很棒哦！听听看！";
        }
        if (section.getRecommendType() == 5) {
            return "其他歌手版本也不错哦，听听看！";
        }
        if (section.getRecommendType() == 6) {
            return "以下歌曲也有很多人听";
        }
        return "";
    }

    /**
     * Both usable branches build one clickable row per item and pass the rows to
     * addRecommendViews; they differ only in row class, listener callback and the id appended to
     * the report label.
     */
    private void showResult(RecommendResult.RecommendSection section) {
        if (isMvType(section)) {
            setFallbackMode(false);
            String tipText = getTipText(section);
            // Shown for results; the comment fallback hides it again.
            tipsSubLayout.setVisibility(View.VISIBLE);
            tipsSubText.setText(tipText);
            List<BaseRecommendView> recommendViews = new ArrayList<>();
            for (final MV mv : section.getVideos()) {
                MVRecommendView recommendView = new MVRecommendView(getContext(), mv);
                recommendView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                        }
                        // Dismissing first cancels any pending request before the listener
                        // receives the MV.
                        ReplaceForbiddenMusicDialog.this.dismiss();
                        if (listener != null) {
                            listener.onMvSelected(mv);
                        }
                        // The label joins the action text and the MV's singer name with a colon.
                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.REPLACE_FORBIDDEN_MUSIC_CLICK)
                                .setFo(music.getFo())
                                .setSn(music.getSongName())
                                .setSh(music.getHash())
                                .setSt(String.valueOf(music.getPlaylistType()))
                                .setCustom("scid_albumid", String.valueOf(music.getAlbumId()))
                                .setAbsSvar3(getActionText(section) + ":" + mv.getSingerName())
                        );
                    }
                });
                recommendViews.add(recommendView);
            }
            addRecommendViews(recommendViews);
        } else if (isSongType(section)) {
            setFallbackMode(false);
            String tipText = getTipText(section);
            tipsSubLayout.setVisibility(View.VISIBLE);
            tipsSubText.setText(tipText);
            List<BaseRecommendView> recommendViews = new ArrayList<>();
            for (final KGSong song : section.getSongs()) {
                MusicRecommendView recommendView = new MusicRecommendView(getContext(), song);
                recommendView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                        }
                        // Same order as the MV rows: dismiss, then the callback, then the report.
                        ReplaceForbiddenMusicDialog.this.dismiss();
                        if (listener != null) {
                            listener.onSongSelected(song);
                        }
                        // For songs the label appends the song hash rather than a singer name.
                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.REPLACE_FORBIDDEN_MUSIC_CLICK)
                                .setFo(music.getFo())
                                .setSn(music.getSongName())
                                .setSh(music.getHash())
                                .setSt(String.valueOf(music.getPlaylistType()))
                                .setCustom("scid_albumid", String.valueOf(music.getAlbumId()))
                                .setAbsSvar3(getActionText(section) + ":" + song.getHash())
                        );
                    }
                });
                recommendViews.add(recommendView);
            }
            addRecommendViews(recommendViews);
        } else {
            // Any other type gets the comment button.
            showCommentFallback();
        }
    }

    /**
     * Hides the sub-tip and appends one CommentRecommendView to the content area; the empty string
     * given to it is never read.
     */
    private void showCommentFallback() {
        setFallbackMode(true);
        tipsSubLayout.setVisibility(View.GONE);
        // Made visible here because this path does not go through addRecommendViews, which is the
        // other place that shows the content area.
        replaceContent.setVisibility(View.VISIBLE);

        CommentRecommendView commentView = new CommentRecommendView(getContext(), "");
        // The handler is attached to the inner button rather than the row, so only the button
        // reacts to clicks.
        commentView.getKGCommonButtonComment().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                ReplaceForbiddenMusicDialog.this.dismiss();
                if (listener != null) {
                    listener.onCommentSelected();
                }
                // Reports the same fixed label that getActionText gives for a null section.
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.REPLACE_FORBIDDEN_MUSIC_CLICK)
                        .setFo(music.getFo())
                        .setSn(music.getSongName())
                        .setSh(music.getHash())
                        .setSt(String.valueOf(music.getPlaylistType()))
                        .setCustom("scid_albumid", String.valueOf(music.getAlbumId()))
                        .setAbsSvar3("查看评论")
                );
            }
        });

        replaceContent.addView(commentView);
    }

    private void setFallbackMode(boolean isFallbackMode) {
        // No mode-specific UI changes are applied.
    }

    /**
     * Fewer than three rows are added straight into the content area; three or more go inside a
     * ScrollView fixed at 159dp tall, so the dialog does not grow with the list.
     */
    private void addRecommendViews(List<BaseRecommendView> recommendViews) {
        replaceContent.setVisibility(View.VISIBLE);
        if (recommendViews.size() < 3) {
            for (int i = 0; i < recommendViews.size(); i++) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only the first row gets a 4dp top margin and only the last gets a 4dp bottom
                // margin; a single row gets both.
                if (i == 0) {
                    lp.topMargin = DisplayUtils.dpToPx(getContext(), 4f);
                }
                if (i == recommendViews.size() - 1) {
                    lp.bottomMargin = DisplayUtils.dpToPx(getContext(), 4f);
                }
                replaceContent.addView(recommendViews.get(i), lp);
            }
        } else {
            ScrollView scrollView = new ScrollView(getContext());
            scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getContext(), 159f)));
            // A ScrollView takes a single child, so the rows are stacked in one vertical
            // LinearLayout.
            LinearLayout contains = new LinearLayout(getContext());
            contains.setOrientation(LinearLayout.VERTICAL);
            scrollView.addView(contains);
            for (int i = 0; i < recommendViews.size(); i++) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (i == 0) {
                    lp.topMargin = DisplayUtils.dpToPx(getContext(), 4f);
                }
                if (i == recommendViews.size() - 1) {
                    lp.bottomMargin = DisplayUtils.dpToPx(getContext(), 4f);
                }
                contains.addView(recommendViews.get(i), lp);
            }
            replaceContent.addView(scrollView);
        }
        // The rounded background, with 6dp corners and black passed through getAlphaColor with
        // 0.02, is applied only when rows are added, never on the comment fallback.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(SkinColorUtils.getAlphaColor(0xFF000000, 0.02f));
        drawable.setCornerRadius(DisplayUtils.dpToPx(getContext(), 6f));
        replaceContent.setBackgroundDrawable(drawable);
    }

    @Override
    public void show() {
        // Every show, including one from outside the class, reloads the suggestions before
        // tracking.
        showAndLoad();

        try{
            // Tracking failures are swallowed so they cannot propagate out of show.
            DataCollector.getInstance().track(this);
        }catch (Throwable e){
        }
    }

    /**
     * Callbacks for each way the dialog closes; each is invoked after dismiss and only when a
     * listener is set.
     */
    public interface ReplaceActionListener {
        void onDismissed();
        void onSongSelected(KGSong song);
        void onMvSelected(MV mv);
        void onReplaceRequested();
        void onCommentSelected();
    }
}
