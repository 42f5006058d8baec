/*
 * Implements a share panel for a single comment. It stacks an icon row with two share-mode buttons
 * and a cover/poster preview, the current-song bar, and a header strip of comment actions built
 * from an Android Menu. isDefaultModule is first set from the comment's moduleCode and then
 * switched by the mode buttons. Each share override (WeChat, QQ, Qzone, Weibo, other) reads it:
 * when true, it copies the comment and sends a song share; otherwise it defers to the base dialog.
 * refreshViews drives setup by calling bindViews, then hiding the title, then rebuilding the
 * action menu. Two RxJava pipelines load the thumbnail and build the poster bitmap off the main
 * thread and apply them only while the dialog is showing.
 */
package com.zaltatro.framework.share.action;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.CommentLoginHelper;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentConfigPrefs;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.common.comment.helper.CommentShareCardBuilder;
import com.zaltatro.android.app.common.comment.helper.CommentTextEvents;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.request.ContributionApi;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.player.comment.data.AtUserTextUtil;
import com.zaltatro.android.app.player.comment.data.CommentConfig;
import com.zaltatro.android.app.player.comment.data.CommentShareHelper;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.error.CountersignErrors;
import com.zaltatro.android.share.countersign.request.CountersignRequest;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.share.ShareTextBuilder;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.sharev2.model.ShareParams;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DrawableUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.setting.comment.CommentSettingPrefs;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.share.common.ShortUrlFactory;
import com.zaltatro.framework.share.entity.ShareCmtContributeResult;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.link.ShareSender;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 评论分享面板
 */
public class CommentShareDialog extends BaseShareDialog {
    /**
     * Target for the card bitmap built by CommentShareCardBuilder in bindViews; it is set only
     * when the dialog is still showing.
     */
    protected ImageView posterView;
    protected TextView firstLabel;
    protected TextView secondLabel;

    protected View iconRow;
    protected View firstModeButton;
    protected View secondModeButton;
    protected ImageView firstModeIcon;
    protected ImageView secondModeIcon;
    protected View divider;

    protected Drawable normalBackground;
    protected Drawable selectedBackground;

    protected ImageView coverView;
    /**
     * Read by every share override to choose between the comment-specific song share and the base
     * behaviour; setComment, switchMode and bindViews all write it.
     */
    protected boolean isDefaultModule = true;

    protected LinearLayout menuContainer;
    protected View headerView;
    protected Menu menu;
    protected CommentEntity comment;
    /**
     * Held weakly so the dialog does not keep the helper alive; getCommentHelper returns null once
     * it has been collected or was never set.
     */
    protected WeakReference<CommentFollowManager> commentHelper;
    /**
     * Held weakly like commentHelper; when empty or collected, refreshMenu's click handler falls
     * back to handleMenuItem instead of forwarding the click.
     */
    protected WeakReference<CommentListCallback> menuListener;
    /**
     * Subscription of the poster-building pipeline, kept so onShareFinished can cancel it.
     */
    Subscription bitmapSubscription;


    public CommentShareDialog(ShareSong shareData) {
        super(shareData);
    }

    @Override
    public CommentEntity getComment() {
        return comment;
    }

    public void setMenuListener(CommentListCallback menuListener) {
        this.menuListener = new WeakReference<CommentListCallback>(menuListener);
    }

    public void setCommentHelper(CommentFollowManager commentHelper) {
        this.commentHelper = new WeakReference<CommentFollowManager>(commentHelper);
    }

    public CommentFollowManager getCommentHelper() {
        return commentHelper != null ? commentHelper.get() : null;
    }

    @Override
    protected List<ShareItem> createShareItems() {
        // Starts from the base channel list, drops the first type-6 entry and appends a copy-link
        // entry of type 12; a null list is passed through untouched.
        List<ShareItem> list = super.createShareItems();
        removeReportItem(list);
        if (list != null) {
            list.add(new ShareItem(com.zaltatro.common.R.drawable.comm_share_logo_link, "复制链接", 12));
        }
        return list;
    }

    /**
     * Removes only the first item whose type is 6. The break right after the removal also keeps
     * the loop from reading past the list, which shrank by one.
     */
    public void removeReportItem(List<ShareItem> list) {
        if (list == null) return;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ShareItem item = list.get(i);
            if (item.getType() == 6) {
                list.remove(i);
                break;
            }
        }
    }

    public CommentListCallback getMenuListener() {
        return menuListener != null ? menuListener.get() : null;
    }

    @Override
    public boolean handleChannelClick(final ShareItem item) {
        // Opens the retweet flow with the song's remixId and the current comment before the normal
        // channel handling runs.
        MusicCircleHelper.openCommentRetweet(shareData.remixId, comment);
        return super.handleChannelClick(item);
    }

    /**
     * The comment must be non-null because its moduleCode is read at once; the match against the
     * fixed code ignores case.
     */
    public void setComment(CommentEntity comment) {
        this.comment = comment;
        // isDefaultModule is true only when the comment's moduleCode matches the fixed code.
        isDefaultModule = "fc4be23b4e972707f36b8a828a93ba8a".equalsIgnoreCase(comment.moduleCode);
    }

    public View getHeaderView() {
        // Lazily inflated once. createContentView calls this so headerView exists before
        // wrapContainer and refreshViews use it.
        if (headerView == null) {
            headerView = createHeaderView();
        }
        return headerView;
    }

    /**
     * Keeps a reference to the inner LinearLayout that refreshMenu later fills with one inflated
     * view per menu item.
     */
    protected View createHeaderView() {
        View commentHeaderView = View.inflate(getContext(), R.layout.gf, null);
        menuContainer = (LinearLayout) commentHeaderView.findViewById(R.id.f7n);
        return commentHeaderView;
    }

    public View getIconRow() {
        if (iconRow == null) {
            iconRow = createIconRow();
        }
        return iconRow;
    }

    /**
     * Caches the cover and poster ImageViews from the inflated row; bindViews looks up the
     * remaining views later on the same row.
     */
    protected View createIconRow() {
        View row = View.inflate(getContext(), R.layout.gg, null);
        coverView = (ImageView) row.findViewById(R.id.f7u);
        posterView = (ImageView) row.findViewById(R.id.f7p);
        return row;
    }

    /**
     * Builds the two icon backgrounds that switchMode swaps. The normal one is created with a 1dp
     * width argument and the primary text colour at 20% alpha; the selected one is a two-layer
     * drawable.
     */
    protected void initBackgrounds() {
        int strokeWidth = DisplayUtils.dp2px(1);
        normalBackground = DrawableUtils.createDrawable(1, Color.WHITE, Color.WHITE
                , SkinManager2.getInstance().getColor(SkinColorType.TAB), strokeWidth
                , SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), 0.2f));
        Drawable[] ld = new Drawable[2];
        ld[0] = DrawableUtils.createDrawable(1, Color.WHITE, Color.WHITE
                , SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT), 0
                , 0);
        ld[1] = getContext().getResources().getDrawable(com.zaltatro.common.R.drawable.kg_comment_share_mode_selected);
        LayerDrawable layerDrawable = new LayerDrawable(ld);
        int offset = DisplayUtils.dp2px(2);
        // Insets the selected-state drawable by 2dp on all four sides so the headline-coloured
        // base layer shows around it as a frame.
        layerDrawable.setLayerInset(1, offset, offset, offset, offset);
        selectedBackground = layerDrawable;
    }

    /**
     * Gives the selected background to exactly one mode icon and the normal one to the other.
     * Calling it with true marks the first button and makes the share overrides use the
     * default-module path.
     */
    protected void switchMode(boolean defaultModule) {
        isDefaultModule = defaultModule;
        if (defaultModule) {
            firstModeIcon.setBackground(selectedBackground);
            secondModeIcon.setBackground(normalBackground);
        } else {
            secondModeIcon.setBackground(selectedBackground);
            firstModeIcon.setBackground(normalBackground);
        }
    }

    protected void bindViews() {
        divider = iconRow.findViewById(R.id.f7q);
        // The divider is shown only while the new comment share panel mode is enabled; copyComment
        // turns that setting off.
        PlayerUtils.setViewsVisible(SettingPreferences.getInstance().isCommentSharePanelModeNew(), divider);
        firstModeButton = iconRow.findViewById(R.id.f7o);
        secondModeButton = iconRow.findViewById(R.id.f7t);
        firstModeIcon = (ImageView) iconRow.findViewById(R.id.f7r);
        secondModeIcon = (ImageView) iconRow.findViewById(R.id.f7v);
        firstLabel = (TextView) iconRow.findViewById(R.id.f7s);
        secondLabel = (TextView) iconRow.findViewById(R.id.f7w);
        // Must run before switchMode, which only assigns the drawables built here.
        initBackgrounds();
        // Every bind resets the panel to the first mode, so the value setComment derived from
        // moduleCode is overwritten here whenever refreshViews runs with an icon row.
        switchMode(true);
        firstModeButton.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                switchMode(true);
            }

            @Override
            public void onClick(View view) {
                // Click tracking is wrapped in a catch-all, so a failure in the collector never
                // stops the mode switch below.
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                handleClick(view);
            }
        });
        secondModeButton.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                switchMode(false);
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                handleClick(view);
            }
        });
        // Shows the thumbnail, then reloads it once the contribution data has arrived
        thumbnailSubscription = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String routePath) {
                        // First stage, on an IO thread: loads a bitmap using an empty route and
                        // the argument 6.
                        return loadBitmap(routePath, 6);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Bitmap, Observable<ShareCmtContributeResult>>() {
                    @Override
                    public Observable<ShareCmtContributeResult> call(Bitmap bitmap) {
                        // Back on the main thread, the first bitmap is shown at once; the
                        // contribution request is then issued on IO, keyed by shareData.lyricsUrl
                        // parsed as a long.
                        showThumbnail(bitmap);
                        return new ContributionApi()
                                .fetchContribution(NumberParser2.parseLong(shareData.lyricsUrl))
                                .subscribeOn(Schedulers.io());
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<ShareCmtContributeResult, Observable<Bitmap>>() {
                    @Override
                    public Observable<Bitmap> call(ShareCmtContributeResult cmtContributeResult) {
                        // Only a successful result with non-null data is stored and triggers a
                        // second bitmap load. Any other result emits null, which showThumbnail
                        // ignores, so the first thumbnail stays.
                        if (cmtContributeResult != null && cmtContributeResult.isOk() && cmtContributeResult.getData() != null) {
                            contributeData = cmtContributeResult.getData();
                            return Observable.just(loadBitmap("", 6));
                        }
                        return Observable.just((Bitmap) null);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        // Final stage on the main thread; errors anywhere in the chain go to the
                        // second Action1 and are only printed.
                        showThumbnailAction(bitmap);
                    }

                    public void showThumbnailAction(Bitmap bitmap) {
                        showThumbnail(bitmap);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        logError(throwable);
                    }

                    public void logError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        // Independent second pipeline. It builds the share-card poster from the song data, cover
        // and background on IO and delivers it to the main thread.
        bitmapSubscription = Observable.just("")
                .map(new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String routePath) {
                        return buildCardBitmap(routePath);
                    }

                    public Bitmap buildCardBitmap(String routePath) {
                        return new CommentShareCardBuilder(getContext())
                                .setShareSong(shareData)
                                .setCoverBitmap(getCoverBitmap())
                                .setBackgroundBitmap(getBackgroundBitmap())
                                .buildBitmap();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap posterBitmap) {
                        applyPosterBitmap(posterBitmap);
                    }

                    public void applyPosterBitmap(Bitmap posterBitmap) {
                        // Skips a null bitmap or a dismissed dialog. Exceptions and
                        // OutOfMemoryError from setting the image are logged rather than
                        // propagated.
                        if (posterBitmap != null && dialog != null && dialog.isShowing()) {
                            try {
                                posterView.setImageBitmap(posterBitmap);
                            } catch (Exception e) {
                                DebugLog.e(e);
                            } catch (OutOfMemoryError err) {
                                DebugLog.e(err);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        logError(throwable);
                    }

                    public void logError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    private void showThumbnail(Bitmap bitmap) {
        // Same guard as the poster: nothing is set for a null bitmap or when the dialog is absent
        // or hidden, and both exceptions and OutOfMemoryError are logged.
        if (bitmap != null && dialog != null && dialog.isShowing())
            try {
                coverView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                coverView.setImageBitmap(bitmap);
            } catch (Exception e) {
                DebugLog.e(e);
                DebugLog.d("getThumbnail", "Exception " + e.toString());
            } catch (OutOfMemoryError err) {
                DebugLog.d("getThumbnail", "OutOfMemoryError " + err.toString());
                DebugLog.e(err);
            }
    }

    /**
     * Hides the shared title view inside the dialog; refreshViews calls this only after the dialog
     * exists.
     */
    protected void hideShareTitle() {
        if (dialog != null)
            PlayerUtils.hideViews(dialog.findViewById(com.zaltatro.common.R.id.share_title));
    }

    @Override
    protected View createContentView() {
        // Vertical layout holding the icon row and then the current-song view. The header is only
        // created here; wrapContainer inserts it into the container.
        LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(lp);
        layout.addView(getIconRow());
        layout.addView(inflateCurrentSongView());
        getHeaderView();
        return layout;
    }

    @Override
    protected View inflateCurrentSongView() {
        View currentSongView = super.inflateCurrentSongView();
        // Shrinks the current-song bar to 43dp high with 12-size title text for this panel.
        currentSongBar.setBarHeight(DisplayUtils.dp2px(43));
        currentSongBar.setTitleTextSize(12);
        return currentSongView;
    }

    @Override
    protected ViewGroup wrapContainer() {
        ViewGroup container = super.wrapContainer();
        // Detaches the header from whatever parent holds it, then inserts it at index 1 of the
        // base container, because a view cannot be added while it still has a parent.
        ViewGroup parent = (ViewGroup) headerView.getParent();
        parent.removeView(headerView);
        container.addView(headerView, 1);
        return container;
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();
        if (iconRow != null) {
            bindViews();
        }
        if (dialog != null) {
            hideShareTitle();
        }
        if (headerView != null) {
            refreshMenu();
        }
    }

    @Override
    public void trackShow() {
        super.trackShow();
        // The page label depends on shareVersion. For example, 1 gives the home-feed label and 3
        // or 4 the comment-detail label; 2 or any unmatched value keeps the comment-list default.
        EasyTraceTask xm = new EasyTraceTask(EasyTraceKeys.COMMENT_SHARE_SHOW);
        String text = "评论列表页";
        switch (shareData.shareVersion) {
            case 1:
                text = "首页瀑布流";
                break;
            case 2:
                text = "评论列表页";
                break;
            case 4:
            case 3:
                text = "评论详情页";
                break;
        }
        xm.setSvar1(text);
        StatisticsReporter.report(xm);
        // Starts the share picture download; showFirstUseDialog later checks for that picture with
        // hasSharePic.
        CommentShareHelper.downloadSharePic();
    }

    protected void addMenuItems(Menu menu, boolean showCopy, boolean showDel, boolean showSticky, boolean showFollow) {
        // Copy is offered only when the comment config allows the button. Item order values run 0
        // to 4, so the menu lists copy, delete/report, extra delete, sticky, follow.
        if (CommentConfig.canDisplayButton()) {
            menu.add(Menu.NONE, R.id.vl, 0, com.zaltatro.common.R.string.kg_song_comment_copy)
                    .setIcon(R.drawable.fg6);
        }
        int delTitle = com.zaltatro.common.R.string.kg_song_comment_delete;
        // When showCopy is true, a single delete item takes order 1. Otherwise a report item takes
        // that slot, and a delete item may follow at order 2.
        if (showCopy) {
            menu.add(Menu.NONE, R.id.vm, 1, com.zaltatro.common.R.string.kg_song_comment_delete)
                    .setIcon(R.drawable.fg7);
        } else {
            menu.add(Menu.NONE, R.id.vs, 1, com.zaltatro.common.R.string.kg_song_comment_report)
                    .setIcon(R.drawable.fg8);
            // With shareVersion 4 this extra delete item uses the remove title; with any other
            // version it uses the delete title.
            if (showDel) {
                menu.add(Menu.NONE, R.id.vm, 2,
                        shareData.shareVersion == 4 ? com.zaltatro.common.R.string.kg_song_comment_remove : delTitle)
                        .setIcon(R.drawable.fg7);
            }
        }
        if (showSticky) {
            menu.add(Menu.NONE, R.id.vu, 3, com.zaltatro.common.R.string.kg_song_comment_sticky)
                    .setIcon(R.drawable.dvb);
        }
        if (showFollow) {
            // Followed state is looked up only with a valid logged-in user, a live helper and a
            // comment; if any is missing, the item shows the follow title and icon.
            boolean followed = (!UserPrefs.hasValidUser() || getCommentHelper() == null || comment == null) ? false : getCommentHelper().isFollowed(comment.userId);
            menu.add(Menu.NONE, R.id.vp, 4,
                    followed ? com.zaltatro.common.R.string.kg_song_comment_followed : com.zaltatro.common.R.string.kg_song_comment_follow)
                    .setIcon(followed ? R.drawable.dv_ : R.drawable.dv9);
        }
    }

    protected void bindMenuItemView(View view, MenuItem item) {
        ((TextView) view.findViewById(R.id.jap)).setText(item.getTitle());
        SkinBasicTransIconBtn imageView = (SkinBasicTransIconBtn) view.findViewById(R.id.jao);
        // Every item icon gets the same background of black at 2% alpha in place of the layout
        // default.
        Drawable bg = DrawableUtils.createDrawable(1, Color.WHITE, Color.WHITE
                , SkinColorUtils.withAlpha(Color.BLACK, 0.02f), 0
                , 0);
        imageView.setBackground(bg);
        imageView.setImageDrawable(item.getIcon());
    }

    protected void refreshMenu() {
        boolean showSticky;
        boolean showDel;
        boolean showCopy;
        boolean showFollow;
        boolean isHomeFeed = shareData.shareVersion == 1;
        // Menu is rebuilt from scratch on each refresh, so the field always reflects the latest
        // permissions; findCopyItem searches this instance.
        menu = DisplayUtils.createMenu(KGApplication.getContext());
        boolean selfComment = CommentUtils.isSelfComment(comment);
        boolean canDelComment = comment != null && comment.canDelReply;
        boolean adminDel = comment != null && comment.canShowAdminDel();
        boolean adminTop = comment != null && comment.canShowAdminTop();
        // Home feed (shareVersion 1) suppresses sticky, delete and follow. For example, a
        // home-feed comment gets only copy (if allowed) plus the delete-or-report item.
        showSticky = adminTop && !isHomeFeed;
        showCopy = (canDelComment || adminDel) && !isHomeFeed;
        showFollow = !isHomeFeed && (!selfComment);
        // Argument order matters. selfComment lands in the slot that picks between delete and
        // report, and showCopy (delete-reply or admin-delete rights) lands in the slot that adds
        // the extra delete item.
        addMenuItems(menu, selfComment, showCopy, showSticky, showFollow);
        if (menuContainer != null) {
            // Clearing first keeps repeated refreshes from stacking duplicate item views.
            menuContainer.removeAllViews();
        }
        for (int i = 0; i < menu.size(); ++i) {
            final MenuItem menuItem = menu.getItem(i);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.bah, null, false);
            bindMenuItemView(view, menuItem);
            if (menuContainer != null) menuContainer.addView(view);
            view.setTag(comment);
            view.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View view) {
                    // With a live listener the click is forwarded with position 0 and the dialog
                    // closes. Without one, only copy and report are handled locally, and other
                    // item ids do nothing.
                    if (getMenuListener() != null) {
                        getMenuListener().onMenuItemClick(menuItem, 0, view);
                        dismissDialog();
                    } else {
                        handleMenuItem(menuItem);
                    }
                }

                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable e) {
                    }
                    handleClick(view);
                }
            });
        }
    }

    public boolean checkLoginBeforeAction(Integer messageId, String action){
        return CommentLoginHelper.checkNeedLogin(getContext(),messageId,action);
    }

    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void handleMenuItem(MenuItem menuItem) {
        // Handles only the copy and report ids; the remaining menu ids have no local action.
        int itemId = menuItem.getItemId();
        if (itemId == R.id.vl) {
            StatisticsReporter.report(EasyTraceEvent.COMMENT_COPY_CLICK);
            // When the copy config forbids copying (canCopy 0) and supplies a how-to page, that
            // page opens in place of the copy and the dialog closes.
            if (CommentConfigPrefs.getInstance().getCopyConfig() != null
                    && CommentConfigPrefs.getInstance().getCopyConfig().getCanCopy() == 0
                    && !TextUtils.isEmpty(CommentConfigPrefs.getInstance().getCopyConfig().getH5HowTo())) {
                KugouWebUtils.openWebFragment("", CommentConfigPrefs.getInstance().getCopyConfig().getH5HowTo(), false);
                dismissDialog();
                return;
            }
            // Copy result toasts arrive on the main thread after the dialog has already been
            // dismissed below, so they use the global application context.
            CommentUtils.copyCommentObservable(comment)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String message) {
                            onCopySuccess(message);
                        }

                        public void onCopySuccess(String message) {
                            ToastUtils.showGlobal(KGCommonApplication.getContext(), "内容复制成功");
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onCopyFailure(throwable);
                        }

                        public void onCopyFailure(Throwable throwable) {
                            throwable.printStackTrace();
                            ToastUtils.showGlobal(KGCommonApplication.getContext(), "内容复制失败");
                        }
                    });
            dismissDialog();
        } else if (itemId == R.id.vs) {
            StatisticsReporter.report(EasyTraceEvent.COMMENT_REPORT_CLICK);
            // A true result means login is still required, so the report is abandoned without
            // dismissing the dialog.
            if(checkLoginBeforeAction(com.zaltatro.common.R.string.comment_login_before_reporting,"其他")){
                return;
            }
            // A comment with an empty id cannot be reported; the user is told and the dialog
            // closes.
            if (TextUtils.isEmpty(comment.id)){
                ToastUtils.show(getContext(),"该评论暂不支持此操作");
                dismissDialog();
                return;
            }
            // mixid is parsed to a long and passed as the hash argument, and an empty moduleCode
            // falls back to the same fixed code that setComment compares against.
            long hashcode = NumberParser2.parseLong(comment.mixid);
            String moduleCode = comment.moduleCode;
            if (TextUtils.isEmpty(moduleCode)){
                moduleCode = "fc4be23b4e972707f36b8a828a93ba8a";
            }
            CommentUtils.openCommentPage(null
                    , comment
                    , moduleCode
                    , "report"
                    , hashcode);
            dismissDialog();
        }
    }


    protected MenuItem findCopyItem() {
        if (headerView != null) {
            // Returns null when the header was never created or no item carries the copy id.
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getItemId() == R.id.vl)
                    return menu.getItem(i);
            }
        }
        return null;
    }

    protected void copyComment() {
        // Any default-module share turns off the new panel mode setting before the copy is
        // attempted.
        SettingPreferences.getInstance().disableCommentSharePanelModeNew();
        if (getMenuListener() != null && findCopyItem() != null) {
            View view = new View(getContext());
            view.setTag(comment);
            // Copy is routed through the menu listener with a throwaway view tagged with the
            // comment, and copyWithToast is cleared first so this copy runs without the usual
            // toast.
            comment.copyWithToast = false;
            getMenuListener().onMenuItemClick(findCopyItem(), 0, view);
        }
    }

    @Override
    protected boolean canShare(ShareItem item, boolean toFriend) {
        // In the default module this sends a direct song share instead of the base flow; the final
        // argument to shareSongDirect is true for moments and false for a friend.
        if (isDefaultModule) {
            // Only the moments target can be held back by the first-use dialog. Returning false
            // stops this attempt, and the dialog re-triggers the share with type 1 when dismissed.
            if (!toFriend && showFirstUseDialog(1)) {
                return false;
            }
            trackShare(toFriend ? "微信好友" : "微信朋友圈", "歌曲");
            copyComment();
            // Runs only after tracking and copyComment, so the comment text is copied by the time
            // the WeChat share opens.
            getWxApi().shareSongDirect(item.shareParams, getActivity(), !toFriend, shareData);
            return true;
        }
        return super.canShare(item, toFriend);
    }

    @Override
    public boolean shareToQq(ShareItem item) {
        // Unlike WeChat and Qzone, the QQ friend share never waits for the first-use dialog.
        if (isDefaultModule) {
            trackShare("QQ好友", "歌曲");
            copyComment();
            getQqCallback().shareSong(item.shareParams, shareData);
            return true;
        }
        return super.shareToQq(item);
    }

    @Override
    public boolean shareToQzone(ShareItem item) {
        if (isDefaultModule) {
            // Same gate as the moments share, but with type 3 passed back to onShareItemSelected
            // after the dialog closes.
            if (showFirstUseDialog(3)) {
                return false;
            }
            trackShare("QQ空间", "歌曲");
            copyComment();
            // Qzone receives a song URL tagged with the qzone channel; no image is passed.
            getExtraCallback().shareToQzone(ShareTextBuilder.buildSongShareUrl(shareData, "qzone"), null);
            return true;
        }
        return super.shareToQzone(item);
    }

    @Override
    public boolean shareToWeibo(ShareItem method) {
        if (isDefaultModule) {
            trackShare("新浪微博", "歌曲");
            copyComment();
            // Posts the track name with the comment's formatted content and a weibo-tagged song
            // URL; comment must be non-null here.
            getWeiboCallback().shareContent(getContext(), shareData.trackName, comment.getContent().getContentFormatted(),
                    null, ShareTextBuilder.buildSongShareUrl(shareData, "weibo"));
            return true;
        }
        return super.shareToWeibo(method);
    }

    @Override
    public boolean shareToOther(ShareItem method) {
        if (isDefaultModule) {
            trackShare("其他", "歌曲");
            copyComment();
            final ShareParams shareParams = method.shareParams;
            try {
                // success is set before the short-URL share and cleared if it throws, so callers
                // reading shareParams see the outcome.
                shareParams.success = true;
                ShortUrlFactory.shareWithShortUrl(getContext()
                        , new CountersignRequest(shareData.hashValue, shareData.fileName, shareData, shareData.mixId)
                                .setSubtitle(shareData.shareSubtitle)
                                .setListenCount(shareData.listenCount)
                                .setShareCount(shareData.shareCount)
                                .setDownloadCount(shareData.downloadCount)
                        , ShareTextBuilder.buildSongShareUrl(shareData, "wechat"));

            } catch (Exception e) {
                shareParams.success = false;
                // An unavailable-countersign error and any other failure show different toasts,
                // both posted to the UI thread.
                if (e instanceof CountersignErrors.NotAvailable) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(getContext(), R.string.c1l);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(getContext(), com.zaltatro.common.R.string.share_this_song_is_not_available_so_far);
                        }
                    });
                }
            }
            // Returns true in the default module even when the share failed, so the base handler
            // is not run as well.
            return true;
        }
        return super.shareToOther(method);
    }

    @Override
    public boolean copyLink(ShareItem method) {
        trackShare("复制链接", "歌曲");
        // A result code of 0 means a short link was produced; any other code only shows the
        // failure toast.
        ShareSender.ShareSendResult result = ShortUrlFactory.createShareResult(shareData, "link");
        if (result.code == 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(comment.getContent().getContentFormatted());
            // Adds a quoted reply only when it is not hidden and both the reply user name and
            // reply content are non-empty; mentions in the reply are replaced with names first.
            if (!comment.replyHidden && !TextUtils.isEmpty(comment.replyUserName) && !TextUtils.isEmpty(comment.replyContent)) {
                String atlist = AtUserTextUtil.replaceAtWithName(comment.replyContent, comment.getContent().getAtlist());
                builder.append(" //@").append(comment.replyUserName).append(": ").append(atlist);
            }
            // Builds the text in order: comment content, optional reply, optional copy text, then
            // a newline, an invitation line and the URL in square brackets.
            String copyText = CommentUtils.buildCopyText(comment);
            if (!TextUtils.isEmpty(copyText)) builder.append(copyText);
            builder.append("\n").append("点击这里，和我一起听歌看评论吧~");
            builder.append("[").append(result.url).append("]");

            ClipboardManager clipboardManager = (ClipboardManager) KGCommonApplication.getContext().getSystemService(Activity.CLIPBOARD_SERVICE);
            CommentTextEvents events = new CommentTextEvents();
            events.parse(builder.toString());
            CharSequence text = events.getText();
            // Copies the text parsed by CommentTextEvents, and falls back to the raw built string
            // when parsing yields no text.
            clipboardManager.setPrimaryClip(ClipData.newPlainText("songcomment", text != null ? text.toString() : builder.toString()));
            ToastUtils.show(getContext(), "复制链接成功");
        } else {
            ToastUtils.show(getContext(), "复制链接失败");
        }
        // The base copyLink runs whether or not the link was built.
        return super.copyLink(method);
    }

    protected boolean showFirstUseDialog(final int type) {
        // Shown at most once: only when the preference says it has not been shown and a share
        // picture exists; otherwise false lets the share go ahead.
        if (!CommentSettingPrefs.getInstance().isCommentShareFirstDialogShown()
                && CommentShareHelper.hasSharePic()) {
            // Posted to the handler, so the caller returns true and cancels the current share
            // before the dialog appears.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ShareImageDialog dialog = new ShareImageDialog(getActivity());
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Closing the image dialog resumes the share by re-selecting the same
                            // item type; since the flag is already set by then, the second pass
                            // goes straight through.
                            onShareItemSelected(type);
                        }
                    });
                    dialog.show();
                    // Marked right after show, so even a dismissed dialog will not appear again.
                    CommentSettingPrefs.getInstance().markCommentShareFirstDialogShown();
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void onShareFinished() {
        super.onShareFinished();
        // Cancels the poster-building subscription so its bitmap is not applied after the share
        // has finished.
        RxUtils.unsubscribeAll(bitmapSubscription);
    }
}
