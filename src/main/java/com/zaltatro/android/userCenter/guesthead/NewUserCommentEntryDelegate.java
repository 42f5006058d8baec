/*
 * Shows a horizontal row of up to ten of a user's comments on a profile page, each card showing
 * the media the comment belongs to. loadLocalData shows a cached copy first, read and parsed on an
 * I/O thread. loadData fetches from the network, cancels that cache read if it is still pending,
 * stores the loader's next-page key under the same cache key, and asks ContributionApi for the
 * contribution score shown in the title bar. Both paths end in setResult, which either fills
 * GuestCommentAdapter or shows the empty state. The adapter picks one of two view holders per
 * module code, and both share CommentViewHolder's text, like, reply and click handling. A
 * broadcast receiver rebinds every card on playback or favourite changes until release unregisters
 * it.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.widget.CmtNickNameSpan;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.helper.CommentTextEvents;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.request.ContributionApi;
import com.zaltatro.android.app.common.comment.widget.CommentExpandableTextView;
import com.zaltatro.android.app.common.comment.widget.ExpandableTextViewReplyLayout;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.player.comment.CommentDetailFragment;
import com.zaltatro.android.app.player.comment.CommentMediaJumpEntity;
import com.zaltatro.android.app.player.comment.CommentMusicPlayer;
import com.zaltatro.android.app.player.comment.data.CommentStatUtil;
import com.zaltatro.android.app.player.comment.data.CommentUrlUtil;
import com.zaltatro.android.app.player.comment.emoji.EmojiHelper;
import com.zaltatro.android.app.player.comment.event.CommentPostedEvent;
import com.zaltatro.android.app.player.comment.request.ModuleCommentProtocol;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.musiccircle.FavoriteClickListener;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.Utils.DynamicActionUtils;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.mymusic.localmusic.staticclass.StaticBroadcastReceiver;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.utils.UserTagDrawables;
import com.zaltatro.android.userCenter.newest.widget.UserCenterFunctionTextView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareCmtContributeResult;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Owns the broadcast receiver, the cache subscription and the adapter. The constructor wires the
 * title bar, the adapter and the scroll reporting, so a caller only needs loadLocalData or
 * loadData to fill the row and release to tear it down.
 */
public class NewUserCommentEntryDelegate extends BaseGuestHeadDelegate {

    /**
     * Non-null only while registered. registerReceiver checks it so it never registers twice, and
     * unregisterReceiver sets it back to null so a later registration can run again.
     */
    private StaticBroadcastReceiver staticBroadcastReceiver;
    /**
     * Kept so that onFetched in loadData can cancel a cache read still in flight; otherwise a late
     * cached result could overwrite the fresher network result.
     */
    private Subscription loadLocalSubscription;
    /**
     * Host fragment used for navigation, toasts, Glide requests, the MV downloader and the music
     * player.
     */
    DelegateFragment delegateFragment;

    /**
     * Built with the user id given to the constructor. It parses cached JSON, fetches comments and
     * supplies the next-page key that loadData caches.
     */
    private GuestCommentLoader dataModel;

    /**
     * Only checked for emptiness in loadLocalContribute, which also replaces it with "我" when the
     * page belongs to the signed-in user.
     */
    private String nickName = null;
    /**
     * One array handed to every ExpandableTextViewReplyLayout.bindContent call in bindReplyText,
     * always together with index 0.
     */
    private SparseBooleanArray mCollapsedStatus;
    /**
     * Supplies the like, liked and reply icons read by bindLike and bindReplyCount; onShow asks it
     * to refresh for the current skin.
     */
    private UserTagDrawables userCenterBaseResProvider;
    /**
     * Optional; while null, the title's more button only reports the click.
     */
    private CommentEntryPrepareListener mCommentEntryPrepareListener = null;
    /**
     * getCmtCommonUtils creates a new instance if this field is found null.
     */
    protected CommentUtils mCmtCommentUtils = null;
    /**
     * Holds both card kinds, not only video ones. It is created once in the constructor and never
     * replaced, so the receiver and the update methods can refresh it in place.
     */
    private GuestCommentAdapter guestCommentItemVideoAdapter;
    /**
     * Matches the same five actions that registerReceiver adds to the filter. Any match calls
     * notifyDataSetChanged, which rebinds every card, so play-state icons and favourite marks are
     * read again.
     */
    private StaticBroadcastReceiver.Listener receiverCall = new StaticBroadcastReceiver.Listener() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (("com.zaltatro.android.music.playstatechanged".equals(action)
                    || "android.intent.action.cloudmusic.success".equals(action)
                    || "com.zaltatro.android.add_net_fav_success".equals(action)
                    || "com.zaltatro.android.update_audio_list".equals(action)
                    || "com.zaltatro.android.update_fav_btn_state".equals(action))) {

                if (guestCommentItemVideoAdapter != null)
                    guestCommentItemVideoAdapter.notifyDataSetChanged();

            }
        }
    };

    /**
     * The adapter, utils and skin drawables are created before registerReceiver runs, so a
     * broadcast that arrives right after registration finds an adapter to refresh. No data is
     * loaded here; that waits for loadLocalData or loadData.
     */
    public NewUserCommentEntryDelegate(DelegateFragment delegateFragment, long userId, String nickName) {
        super(delegateFragment.getContext(), R.layout.bg5, userId);
        this.delegateFragment = delegateFragment;
        // The loader keeps this id; setmUserId later changes mUserId only.
        this.dataModel = new GuestCommentLoader(userId);
        this.nickName = nickName;
        this.mCollapsedStatus = new SparseBooleanArray();

        guestCommentItemVideoAdapter = new GuestCommentAdapter();
        kgRecyclerView.setAdapter(guestCommentItemVideoAdapter);
        mCmtCommentUtils = new CommentUtils();
        userCenterBaseResProvider = new UserTagDrawables();

        itemTitleView.setCmtContributeVisible(false);
        // Clicking the contribution label opens the user's comment web page. mUserId is read at
        // click time, so the page follows any later setmUserId.
        itemTitleView.setTvCmtContributeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click tracking sits in a catch-all block, so an error thrown by the collector
                // cannot stop the click from being handled; the same pattern repeats in every
                // listener below.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                // canOperate gates both the statistic and the page; when it returns false nothing
                // is reported or opened.
                if (MusicZoneUtils.canOperate(v.getContext(), true)) {
                    StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.CLICK_CMT_CONTRIBUTE).
                            setSvar1("我的音乐评论"));
                    KugouWebUtils.openWebFragment("", CommentUrlUtil.getUserCommentUrl(mUserId));
                }
            }
        });
        // The label starts hidden. loadLocalContribute and getContributeInfo show it when there
        // is a usable value.
        itemTitleView.setCmtContributeVisible(false);
        // The more button forwards to mCommentEntryPrepareListener when one is set and always
        // reports the click, marked "客态" or "主态" from guestMode along with the user id.
        initTitle("评论", "更多", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                if (mCommentEntryPrepareListener != null) {
                    mCommentEntryPrepareListener.onMoreClick();
                }
                StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.CLICK_MORE).
                        setFt("音乐tab各栏目点击更多-评论").
                        setSvar1(guestMode ? "客态" : "主态").
                        setSvar2(mUserId + ""));
            }
        });
        // Registered last, once the adapter that the receiver refreshes already exists.
        registerReceiver();
        kgRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Only a list that can still scroll in at least one horizontal direction
                        // is reported; a row whose cards all fit on screen produces no slide
                        // event.
                        if (kgRecyclerView.canScrollHorizontally(1) || kgRecyclerView.canScrollHorizontally(-1)) {
                            // just() reads the last visible position right away, when scrolling
                            // stops, and delaySubscription only postpones the report by one
                            // second. For example, stopping with item 6 as the last visible card
                            // reports "6" a second later, even if the row has moved again by then.
                            Observable.just(layoutManager.findLastVisibleItemPosition())
                                    .delaySubscription(1000, TimeUnit.MILLISECONDS)
                                    .subscribe(new Action1<Integer>() {
                                        public void onScrollStop(Integer lastPosition) {
                                            StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.SLIDE).
                                                    setFt("音乐tab滑动-评论").setIvarr2(lastPosition + "").
                                                    setSvar1(guestMode ? "客态" : "主态").
                                                    setSvar2(mUserId + ""));

                                        }

                                        @Override
                                        public void call(Integer integer) {
                                            onScrollStop(integer);
                                        }
                                    });
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Returns the shared CommentUtils, creating one when the field is null; bindLongContent uses
     * it to build the nickname span.
     */
    private CommentUtils getCmtCommonUtils() {
        if (mCmtCommentUtils == null) {
            mCmtCommentUtils = new CommentUtils();
        }

        return mCmtCommentUtils;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Clicks, reports and the same-user checks in bind and onContentClick all read mUserId, so
     * they switch to the new id at once.
     */
    public void setmUserId(long mUserId) {
        this.mUserId = mUserId;
    }


    /**
     * Stores the id and nickname first, so getContributeInfo and later clicks use the new values,
     * then runs the network load.
     */
    public void loadData(long mUserId, String nickName) {
        setmUserId(mUserId);
        setNickName(nickName);
        loadData(mUserId);
    }

    /**
     * Shows the cached comments for this id before the network load. It returns at once when
     * isGuest(mUserId) is true, so those ids never read the cache and never replace mUserId here.
     */
    public void loadLocalData(long mUserId) {
        if (isGuest(mUserId)) return;
        setmUserId(mUserId);
        // observeOn(Schedulers.io()) comes before map, so the preference read and the JSON parsing
        // run on an I/O thread; the result comes back on the main thread before any view is
        // touched.
        loadLocalSubscription = Observable.just(mUserId)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, CommentResult>() {
                    public CommentResult readCached(Long mUserId) {
                        // Reads the value that loadData stores under the same group and key; for
                        // example, user 42 uses the key "42-data".
                        String json = getPreferenceValue("UserCenterComment", mUserId + "-data");
                        // An empty stored value returns null without calling the parser.
                        if (!TextUtils.isEmpty(json)) {
                            return dataModel.parseComments(json);
                        }
                        return null;
                    }

                    @Override
                    public CommentResult call(Long o) {
                        return readCached(o);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentResult>() {
                    // Only a cache that has comments touches the UI. An empty cache leaves the
                    // view as it is, so the network result decides between the list and the empty
                    // state.
                    public void onCachedLoaded(CommentResult data) {
                        if (GuestCommentLoader.hasComments(data)) {
                            // The cached contribution score is applied along with the cached
                            // comments, so both appear together.
                            loadLocalContribute(mUserId);
                            setResult(data);
                        }
                    }

                    @Override
                    public void call(CommentResult commentResult) {
                        onCachedLoaded(commentResult);
                    }
                }, new Action1<Throwable>() {
                    // Errors are swallowed; a broken cache only means the row waits for loadData.
                    public void onCacheError(Throwable e) {
                    }

                    @Override
                    public void call(Throwable throwable) {
                        onCacheError(throwable);
                    }
                });
    }

    /**
     * Shows the contribution score cached by getContributeInfo; the local nickName holds that
     * stored score string. Nothing changes unless both the stored value and this.nickName are
     * non-empty. Example: a stored "12" shows "评论贡献值:12", while "0" or "abc" (the parse error is
     * logged and val stays 0) hides the label.
     */
    public void loadLocalContribute(long mUserId) {
        String nickName = getPreferenceValue("UserCenterComment", mUserId + "-contribution_val");
        if (!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(this.nickName)) {
            // On the signed-in user's own page the field becomes "我"; it stays non-empty, so the
            // check below still passes.
            if (UserPrefs.getValidUserId() == mUserId) {
                this.nickName = "我";
            }
            int val = 0;
            try {
                val = Integer.parseInt(nickName);
            } catch (NumberFormatException e) {
                DebugLog.e(e);
            }
            if (!TextUtils.isEmpty(this.nickName) && val > 0) {
                itemTitleView.setTvCmtContributeText("评论贡献值:" + val);
                itemTitleView.setCmtContributeVisible(true);
            } else {
                itemTitleView.setCmtContributeVisible(false);
            }
        }
    }
    @Override
    public void loadData(long mUserId) {
        Observable.just(mUserId)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, CommentResult>() {
                    public CommentResult fetchAndCache(Long uid) {
                        CommentResult ret = dataModel.fetchComments();
                        if (GuestCommentLoader.hasComments(ret)) {
                            // Stores the loader's next-page key under "<uid>-data", the same key
                            // that loadLocalData reads and parses back into a CommentResult.
                            reportAsync("UserCenterComment", uid + "-data", dataModel.getNextPageKey());
                        }
                        return ret;
                    }

                    @Override
                    public CommentResult call(Long o) {
                        return fetchAndCache(o);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentResult>() {
                    public void onFetched(CommentResult data) {
                        // Cancels a cache read still in flight so it cannot overwrite this result;
                        // if the read already finished, this does nothing.
                        SubscriptionUtils.unsubscribe(loadLocalSubscription);
                        // The score is requested on every fetch, even when the fetch returned no
                        // comments.
                        getContributeInfo(mUserId);
                        // Unlike the cache path, an empty result is applied here and shows the
                        // empty state.
                        setResult(data);
                    }

                    @Override
                    public void call(CommentResult commentResult) {
                        onFetched(commentResult);
                    }
                });
    }

    /**
     * The one place where data reaches the UI for both the cache and the network paths. With
     * comments, it shows the tip text, replaces the adapter list and calls loadResult; otherwise
     * it calls loadEmpty.
     */
    private void setResult(CommentResult data) {
        if (GuestCommentLoader.hasComments(data)) {
            itemTitleView.setTipStr(data.tipText);
            itemTitleView.setTipVisible(true);
            guestCommentItemVideoAdapter.setComments(data.comments);
            loadResult(2, true, true);
        } else {
            loadEmpty(2);
        }
    }

    /**
     * Fetches the score on an I/O thread and applies it on the main thread. The label is shown
     * only when the root view is visible and every level of the response, down to a non-empty val,
     * is present; for example, val "35" shows "评论贡献值:35".
     */
    public void getContributeInfo(long mUserId) {
        new ContributionApi().fetchContribution(mUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ShareCmtContributeResult>() {
            public void onContributeResult(ShareCmtContributeResult result) {
                if (PlayerUtils.isViewVisible(rootView) && result != null && result.isOk() && result.getData() != null &&
                        result.getData().getContribution() != null && !TextUtils.isEmpty(result.getData().getContribution().getVal())) {
                    String val = result.getData().getContribution().getVal();
                    itemTitleView.setTvCmtContributeText("评论贡献值:" + val);
                    itemTitleView.setCmtContributeVisible(true);
                    // Only the signed-in user's own score is cached, under
                    // "<id>-contribution_val", for loadLocalContribute to show on the next cached
                    // load.
                    if (UserPrefs.getValidUserId() == mUserId) {
                        reportAsync("UserCenterComment", UserPrefs.getValidUserId() + "-contribution_val", val + "");
                    }
                } else {
                    // An unusable response or a hidden view writes an empty value for the
                    // signed-in user, so loadLocalContribute skips its cached label after that.
                    if (UserPrefs.getValidUserId() == mUserId) {
                        reportAsync("UserCenterComment", UserPrefs.getValidUserId() + "-contribution_val", "");
                    }
                    itemTitleView.setCmtContributeVisible(false);
                }
            }

            @Override
            public void call(ShareCmtContributeResult shareCmtContributeResult) {
                onContributeResult(shareCmtContributeResult);
            }
        }, new Action1<Throwable>() {
            // Network errors leave the label as it was, including any value set from the cache.
            public void onContributeError(Throwable e) {
            }

            @Override
            public void call(Throwable throwable) {
                onContributeError(throwable);
            }
        });
    }

    /**
     * Reveals the a_s view in this card when the layout has one; if findViewById finds nothing,
     * the call does nothing.
     */
    public void showDivider() {
        View petDividerLayout = getRootView().findViewById(R.id.a_s);
        if (petDividerLayout != null) {
            petDividerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding the more click.
     */
    public void setCommentEntryPrepareListener(CommentEntryPrepareListener l) {
        mCommentEntryPrepareListener = l;
    }


    @Override
    public void release() {
        super.release();
        unregisterReceiver();
    }

    private void unregisterReceiver() {
        if (staticBroadcastReceiver != null) {
            BroadcastHelper.unregisterReceiver(staticBroadcastReceiver);
            staticBroadcastReceiver = null;
        }
    }

    /**
     * A second call while registered does nothing. The five actions here are matched again in
     * receiverCall, so adding an action means changing both places.
     */
    private void registerReceiver() {
        if (staticBroadcastReceiver == null) {
            staticBroadcastReceiver = new StaticBroadcastReceiver(receiverCall);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.zaltatro.android.music.playstatechanged");
            intentFilter.addAction("com.zaltatro.android.add_net_fav_success");
            intentFilter.addAction("android.intent.action.cloudmusic.success");
            intentFilter.addAction("com.zaltatro.android.update_fav_btn_state");
            intentFilter.addAction("com.zaltatro.android.update_audio_list");
            BroadcastHelper.registerReceiver(staticBroadcastReceiver, intentFilter);
        }

    }

    @Override
    public void onShow() {
        super.onShow();
        if (guestCommentItemVideoAdapter != null)
            guestCommentItemVideoAdapter.notifyDataSetChanged();
        if (userCenterBaseResProvider != null) {
            userCenterBaseResProvider.updateSkin();
        }
    }

    /**
     * Keeps its own copy of the comments and exposes at most ten of them as cards.
     */
    class GuestCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Never null. setComments copies into it, and updateCommentLikeStatus and
         * updateCommentReplyCount change its entries in place.
         */
        private List<CommentEntity> comments = new ArrayList<>();

        /**
         * A null list is ignored and the current cards stay; otherwise the contents are replaced,
         * not appended to.
         */
        void setComments(List<CommentEntity> comments) {
            if (comments != null) {
                this.comments.clear();
                this.comments.addAll(comments);
                notifyDataSetChanged();
            }
        }

        public List<CommentEntity> getComments() {
            return comments;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 inflates az6 for MusicCommentViewHolder; every other type inflates az5 for
            // BannerCommentViewHolder.
            if (viewType == 1) {
                return new MusicCommentViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.az6, parent, false));
            } else {
                return new BannerCommentViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.az5, parent, false));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 goes to the module code that onMusicInfoClick sends to CommentMusicPlayer and
            // that updatePlayState checks. Every other code, including null, gets the banner card.
            if ("fc4be23b4e972707f36b8a828a93ba8a".equals(getComment(position).moduleCode)) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Dispatches on the holder class; both subclasses extend CommentViewHolder and
            // override bind.
            if (holder instanceof BannerCommentViewHolder) {
                ((BannerCommentViewHolder) holder).bind(getComment(position));
            } else if (holder instanceof MusicCommentViewHolder) {
                ((MusicCommentViewHolder) holder).bind(getComment(position));
            }
        }

        private CommentEntity getComment(int position) {
            return comments.get(position);
        }

        @Override
        public int getItemCount() {
            // Caps the card count at ten: 14 comments show 10, and 3 show 3. Positions stay below
            // this count, so getComment never reads past the list.
            int total = comments.size();
            if (total <= 10) {
                return total;
            }
            return 10;
        }

        /**
         * Binding shared by both card kinds: comment text, like and reply buttons, and click
         * routing. The listeners made per holder read the current entity from view tags, so a
         * rebind only has to swap the tags.
         */
        class CommentViewHolder extends RecyclerView.ViewHolder {
            /**
             * In dp; it is added to the card height in the constructor.
             */
            final int padding = 40;
            UserCenterFunctionTextView likeButton;
            UserCenterFunctionTextView replyButton;
            View emptyContentView;
            ExpandableTextViewReplyLayout replyLayout;
            CommentExpandableTextView contentView;
            View musicInfoView;
            LinearLayout actionLayout;
            View replyEntry;
            View bottomDivider;
            TextView bannerText;
            View bannerIcon;
            RoundedImageView coverImage;
            ImageView playStateIcon;
            View coverMask;
            /**
             * Created once per holder. The entity comes from musicInfoView's tag at click time,
             * and only CommentEntityWithMusicInfo reaches onMusicInfoClick.
             */
            View.OnClickListener musicInfoClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    if (v.getTag() instanceof CommentEntityWithMusicInfo) {
                        onMusicInfoClick((CommentEntityWithMusicInfo) v.getTag());
                    }
                }
            };
            View.OnClickListener likeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    if (!(v.getTag() instanceof CommentEntity)) {
                        return;
                    }
                    // Runs before the report and the request, with a 500 ms window passed to
                    // preventRepeatClick.
                    DisplayUtils.preventRepeatClick(v, 500);
                    final CommentEntity item = (CommentEntity) v.getTag();
                    // The click is reported before the canOperate check, so it is counted even
                    // when the like is refused.
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.CLICK_LIKE)
                            .setSvar1(item.buildItemExposeFormatedData(true))
                            .setSty(CommentStatUtil.getSongTypeLabel(item.moduleCode))
                            .setFo("个人空间/音乐/评论卡片"));

                    if (!MusicZoneUtils.canOperate(delegateFragment.getActivity(), true)) {
                        return;
                    }
                    // The request runs on an I/O thread, and the result is handled on the main
                    // thread, where the views are changed.
                    Observable.just((CommentEntityWithMusicInfo) item)
                            .subscribeOn(Schedulers.io())
                            .map(new Func1<CommentEntityWithMusicInfo, CommentResult>() {
                                @Override
                                public CommentResult call(CommentEntityWithMusicInfo item) {
                                    String moduleCode = item.moduleCode;
                                    // The module code that onMusicInfoClick treats as MV playback
                                    // is sent as "mvcomment" for this request; other codes pass
                                    // through unchanged.
                                    if ("db3664c219a6e350b00ab08d7f723a79".equals(moduleCode)) {
                                        moduleCode = "mvcomment";
                                    }
                                    ModuleCommentProtocol protocol = new ModuleCommentProtocol(moduleCode);
                                    protocol.setMixSongId(item.mixid);
                                    protocol.setReturnServer(item.cmtdreturnserver);
                                    return protocol.requestWithChildrenId(item.objectId, item.childrenId);
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<CommentResult>() {
                                @Override
                                public void call(CommentResult result) {
                                    onLikeResult(result);
                                }

                                public void onLikeResult(CommentResult result) {
                                    // On failure or a null result nothing changes; the count and
                                    // the icon move only after the request reports success.
                                    if (delegateFragment != null && result != null && result.isSuccess()) {
                                        // A null praise is 0 and not liked, as bind shows it.
                                        if (item.praise == null) {
                                            item.praise = new CommentEntity.Praise();
                                        }
                                        // Flips whatever state the item had: liked with a count of
                                        // 5 becomes unliked with 4, and unliked with 4 becomes
                                        // liked with 5. The entity object itself is changed, so
                                        // the adapter list keeps the new state for later rebinds.
                                        if (item.praise.liked) {
                                            item.praise.count--;
                                            item.praise.liked = false;
                                            delegateFragment.showToast("已取消点赞");
                                        } else {
                                            item.praise.count++;
                                            item.praise.liked = true;
                                            delegateFragment.showToast("已点赞");
                                        }
                                        // Rebinds only this holder's like button, then posts the
                                        // changed entity as a CommentPostedEvent on the default
                                        // EventBus.
                                        bindLike(item.praise.count, item.praise.liked);
                                        EventBus.getDefault().post(new CommentPostedEvent(item));
                                    }
                                }
                            });
                }
            };

            /**
             * Finds the views once per holder and fixes the card size: width getBigWidth() and
             * height 0.514 of that width plus 40 dp. For example, a width of 600 px gives 308 px
             * plus the pixel size of 40 dp.
             */
            CommentViewHolder(View itemView) {
                super(itemView);
                emptyContentView = itemView.findViewById(R.id.il3);
                replyLayout = (ExpandableTextViewReplyLayout) itemView.findViewById(R.id.gkn);
                contentView = (CommentExpandableTextView) itemView.findViewById(R.id.e0f);
                musicInfoView = itemView.findViewById(R.id.gkp);
                bannerText = (TextView) itemView.findViewById(R.id.gkt);
                bannerIcon = itemView.findViewById(R.id.gkq);
                coverImage = (RoundedImageView) itemView.findViewById(R.id.gkr);
                coverMask = itemView.findViewById(R.id.il2);
                playStateIcon = (ImageView) itemView.findViewById(R.id.gks);
                contentView.setMaxLines(2);
                contentView.setState(2);
                replyLayout.setMaxLines(2);
                itemView.setLayoutParams(new RecyclerView.LayoutParams(getBigWidth(),
                        (int) (getBigWidth() * 0.514f) + DisplayUtils.dp2px(padding)));
                // musicInfoView gets a rounded, skin-tinted GradientDrawable; applySkin recolours
                // it later, which works only because it stays a GradientDrawable.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(DisplayUtils.dp2px(4));
                drawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET, 0.05f));
                musicInfoView.setBackground(drawable);

                // A separate rounded drawable with 30% black is used for the cover mask, which is
                // shown together with the play-state icon.
                drawable = new GradientDrawable();
                drawable.setCornerRadius(DisplayUtils.dp2px(4));
                drawable.setColor(SkinColorUtils.withAlpha(0xFF000000, 0.3f));
                coverMask.setBackground(drawable);

                bottomDivider = itemView.findViewById(R.id.im7);
                // The bottom divider is hidden for every card.
                PlayerUtils.setViewsVisible(false, bottomDivider);

                actionLayout = (LinearLayout) itemView.findViewById(R.id.im5);
                replyEntry = itemView.findViewById(R.id.im4);
                likeButton = (UserCenterFunctionTextView) itemView.findViewById(R.id.h1v);
                replyButton = (UserCenterFunctionTextView) itemView.findViewById(R.id.dz0);
            }

            /**
             * Used for short comments. bindContent also gets mCollapsedStatus, index 0 and the
             * entity, and taps on an image inside the reply layout are sent to onContentClick just
             * like a tap on the text.
             */
            private void bindReplyText(CommentEntity model, ExpandableTextViewReplyLayout replyLayout) {
                String replyUserName = "@" + model.nickname + ": ";
                // For nickname "abc" this yields " //@abc: ", which is passed both into
                // buildContentSpan and to bindContent.
                String replyCmtContent = " //" + replyUserName;
                replyLayout.bindContent(CommentUtils.buildContentSpan(model, replyLayout.getContentView(), replyCmtContent),
                        mCollapsedStatus, 0, replyCmtContent, null,
                        model, new ExpandableTextViewReplyLayout.OnImageClickListener() {
                            @Override
                            public void onImageClick(CommentContentEntity.ImagesBean imageData) {
                                onContentClick(model);
                            }
                        });
            }

            /**
             * Used for long comments. When a nickname span exists, a one-character "1" is put in
             * front of the emoji-parsed text and the span covers index 0 to 1, so it sits on that
             * character. Without a span, the parsed text is used as it is.
             */
            private void bindLongContent(CommentEntity model) {
                CmtNickNameSpan span = getCmtCommonUtils().getNickNameSpan(model);
                SpannableString spannableString;
                if (span != null) {
                    spannableString = new SpannableString("1"
                            + EmojiHelper.parseEmoji(KGApplication.getContext(),
                            replyLayout.getContentView(), model.getContent().getContentFormatted()));
                    spannableString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannableString = new SpannableString(EmojiHelper
                            .parseEmoji(KGApplication.getContext(), replyLayout.getContentView(),
                                    model.getContent().getContentFormatted()));
                }
                contentView.setContent(spannableString);
            }

            /**
             * Both subclasses call this first, then add their own media views on top.
             */
            protected void bind(CommentEntity entity) {
                // An empty comment shows the empty-content view and skips all text binding.
                if (TextUtils.isEmpty(entity.getContentStr())) {
                    PlayerUtils.hideViews(replyLayout);
                    PlayerUtils.showViews(emptyContentView);
                } else {
                    // Line limits and state are set again on every bind because holders are
                    // recycled between entities.
                    contentView.setMaxLines(2);
                    replyLayout.setMaxLines(2);
                    PlayerUtils.hideViews(emptyContentView);
                    PlayerUtils.showViews(replyLayout);
                    if (entity.isLongComment()) {
                        bindLongContent(entity);
                    } else {
                        bindReplyText(entity, replyLayout);
                    }
                    contentView.setState(2);
                    contentView.setOnContentClickListener(new ContentClickListener(entity));
                    contentView.setOnContentUserNameClickListener(new CommentExpandableTextView.OnUserNameClickListener() {
                        @Override
                        public void onUserNameClick(long authort_id, String nickName) {
                            // Tapping the name of the page's own user does nothing; any other
                            // author opens that author's profile.
                            if (authort_id != mUserId) {
                                CommentUtils.openUserInfo(authort_id, nickName);
                            }
                        }
                    });
                }
                // The click handler reads the entity from this tag, so it always acts on the
                // entity bound last.
                itemView.setTag(entity);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                        }
                        if (v.getTag() instanceof CommentEntity) {
                            onContentClick((CommentEntity) v.getTag());
                        }
                    }
                });
                musicInfoView.setTag(entity);
                musicInfoView.setOnClickListener(musicInfoClickListener);

                // The action buttons always show, and the reply entry always stays hidden.
                PlayerUtils.showViews(actionLayout);
                PlayerUtils.hideViews(replyEntry);

                bindLike(entity.praise != null ? entity.praise.count : 0,
                        entity.praise != null && entity.praise.liked);
                bindReplyCount(entity.replyCount);
                replyButton.setTag(entity);
                replyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                        }
                        if (v.getTag() instanceof CommentEntity) {
                            CommentEntity item = (CommentEntity) v.getTag();
                            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.CLICK_REPLY)
                                    .setSvar1(item.buildItemExposeFormatedData(true))
                                    .setSty(CommentStatUtil.getSongTypeLabel(item.moduleCode))
                                    .setFo("个人空间/音乐/评论卡片"));

                            onContentClick((CommentEntity) v.getTag());
                        }
                    }
                });
                likeButton.setTag(entity);
                likeButton.setOnClickListener(likeClickListener);
            }


            /**
             * A count of zero or less shows the plain "回复" label; positive counts go through
             * CountFormatter. The icon and the content description are the same in both cases.
             */
            protected void bindReplyCount(int count) {
                if (count <= 0) {
                    replyButton.setText("回复");
                } else {
                    replyButton.setText(CountFormatter.formatCount(count));
                }
                replyButton.setCompoundDrawables(userCenterBaseResProvider.primaryIcon, null, null, null);
                replyButton.setContentDescription("回复");
            }

            /**
             * A praise count of zero or less shows "赞"; positive counts go through CountFormatter.
             * The icon, the content description and the selected state all follow like, so a liked
             * item shows lightIconSelected and reads "取消点赞".
             */
            protected void bindLike(int praise, boolean like) {
                if (praise <= 0) {
                    likeButton.setText("赞");
                } else {
                    likeButton.setText(CountFormatter.formatCount(praise));
                }
                likeButton.setCompoundDrawables(like ? userCenterBaseResProvider.lightIconSelected
                        : userCenterBaseResProvider.lightIcon, null, null, null);
                likeButton.setContentDescription(like ? "取消点赞" : "赞");
                likeButton.setSelect(like);

            }

            /**
             * Re-tints the banner text and the rounded backgrounds for the current skin. The item
             * background becomes white for the default and simple skins and BOLD_LINE otherwise,
             * and this applies only when itemView's background is a GradientDrawable.
             */
            protected void applySkin() {
                bannerText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT, 0.9f));
                if (musicInfoView.getBackground() instanceof GradientDrawable) {
                    ((GradientDrawable) musicInfoView.getBackground())
                            .setColor(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET, 0.05f));
                }


                if (itemView != null && itemView.getBackground() != null &&
                        itemView.getBackground() instanceof GradientDrawable) {
                    GradientDrawable gradientDrawable = (GradientDrawable) itemView.getBackground();
                    if (SkinUtils.isDefaultSkin() || SkinUtils.isSimpleSkin()) {
                        gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
                    } else {
                        gradientDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
                    }
                }
            }

            /**
             * Opens the media the comment belongs to. It returns early when canOperate refuses,
             * when the module code is null or when the media name is empty. Codes that match no
             * case are still reported but open nothing.
             */
            void onMusicInfoClick(CommentEntityWithMusicInfo musicInfoLabel) {
                if (!MusicStoreUtils.canOperate(delegateFragment.getContext())) {
                    return;
                }
                if (musicInfoLabel.moduleCode == null) {
                    return;
                }
                if (TextUtils.isEmpty(musicInfoLabel.special_child_name)) {
                    return;
                }
                // Reported before the switch, so the click is recorded even when an album id of 0
                // or an empty id or hash leads to nothing being opened.
                StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.CLICK_MUSIC_INFO).
                        setSvar1(guestMode ? "客态" : "主态").
                        setSvar2(mUserId + "").
                        setAbsSvar3("评论").
                        setSh(musicInfoLabel.music != null ? musicInfoLabel.music.getHash() : "").
                        setScidAlbumid(musicInfoLabel.music != null ? String.valueOf(musicInfoLabel.music.getMixId()) : "").
                        setFo("音乐tab"));
                switch (musicInfoLabel.moduleCode) {
                    case "fc4be23b4e972707f36b8a828a93ba8a":
                        // Falls back to "/个人评论页" when the fragment has no source path.
                        String sourcePath = delegateFragment.getSourcePath();
                        if (TextUtils.isEmpty(sourcePath)) {
                            sourcePath = "/个人评论页";
                        }
                        CommentMusicPlayer.playCommentMusicAt(delegateFragment, musicInfoLabel, false, sourcePath);
                        break;
                    case "94f1792ced1df89aa68a7939eaf2efca":
                        long albumId = musicInfoLabel.getAlbumId();
                        // An id of 0 or less opens nothing; the id is cast to int for the bundle.
                        if (albumId > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("albumid", (int) albumId);
                            bundle.putString("imageurl", musicInfoLabel.getCoverThumbnail());
                            delegateFragment.startFragment(AlbumDetailFragment.class, bundle);
                        }
                        break;
                    case "ca53b96fe5a1d9c22d71c8f522ef7c4f":
                        String specialChildId = musicInfoLabel.getSpecialChildId();
                        if (!TextUtils.isEmpty(specialChildId)) {
                            Bundle bundle = new Bundle();
                            // A numeric id is stored as the int "specialid"; any other id is
                            // stored as the string "global_collection_id".
                            if (StringUtils.isNumeric(specialChildId)) {
                                bundle.putInt("specialid", NumberParser2.parseInt(specialChildId));
                            } else {
                                bundle.putString("global_collection_id", specialChildId);
                            }
                            bundle.putInt("source_type", 3);
                            bundle.putInt("list_type", 2);
                            delegateFragment.startFragment(SpecialDetailFragment.class, bundle);
                        }
                        break;
                    case "db3664c219a6e350b00ab08d7f723a79":
                        // An empty hash opens nothing. The source value is "主态" when the page's
                        // user is the signed-in user and "客态" otherwise.
                        String mvHash = musicInfoLabel.hash;
                        if (!TextUtils.isEmpty(mvHash)) {
                            MV mvDownload = new MV("用户评论");
                            mvDownload.setSingerName(mvHash);
                            mvDownload.setGenre(musicInfoLabel.special_child_name);
                            MvBatchDownloader mvbatchdownloader = new MvBatchDownloader(delegateFragment);
                            mvDownload.setSourceNameValue((mUserId == UserPrefs.getValidUserId()) ? "主态" : "客态");
                            mvbatchdownloader.setPlayDirectly(true);
                            mvbatchdownloader.play(mvDownload, 0);
                        }
                        break;
                }

            }

            /**
             * Handles taps on a card's text, its reply button or the whole card. A long comment
             * with a link opens that page and stops there. Otherwise only a
             * CommentEntityWithMusicInfo with a media name goes further: the MV code plays the MV,
             * and every other code opens CommentDetailFragment.
             */
            void onContentClick(CommentEntity entity) {
                if (!MusicStoreUtils.canOperate(context)) return;
                if (entity.isLongComment() && !TextUtils.isEmpty(entity.link)) {
                    CommentUtils.openWebPage(delegateFragment, entity.link);
                    return;
                }
                if (entity instanceof CommentEntityWithMusicInfo) {
                    CommentEntityWithMusicInfo mMusicInfoLabel = (CommentEntityWithMusicInfo) entity;
                    if (TextUtils.isEmpty(mMusicInfoLabel.special_child_name)) {
                        return;
                    }
                    if ("db3664c219a6e350b00ab08d7f723a79".equals(entity.moduleCode)) {
                        MV mvDownload = new MV("用户评论");
                        mvDownload.setSingerName(entity.hash);
                        mvDownload.setGenre(entity.special_child_name);
                        mvDownload.setSourceNameValue((mUserId != UserPrefs.getValidUserId()) ? "客态" : "主态");
                        MvBatchDownloader mvbatchdownloader = new MvBatchDownloader(delegateFragment);
                        mvbatchdownloader.setPlayDirectly(true);
                        mvbatchdownloader.play(mvDownload, 0);
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // The song code passes a CommentMediaJumpEntity; the charge falls back to 0
                    // when no KGMusic is attached.
                    if ("fc4be23b4e972707f36b8a828a93ba8a".equals(entity.moduleCode)) {
                        CommentMediaJumpEntity data = new CommentMediaJumpEntity();
                        data.setCover(mMusicInfoLabel.getCoverThumbnail());
                        data.setDisplayName(mMusicInfoLabel.special_child_name);
                        data.setCommonHash(mMusicInfoLabel.hash);
                        data.setCharge(mMusicInfoLabel.music != null ? mMusicInfoLabel.music.getCharge() : 0);
                        data.setMixId(NumberParser2.parseLong(mMusicInfoLabel.mixid));
                        bundle.putSerializable("cmt_media_data", data);
                    } else {
                        // A childrenId that is empty or not a valid long becomes 0, so "abc" is
                        // sent as "0" and "123" as "123".
                        long id;
                        try {
                            id =
                                    TextUtils.isEmpty(mMusicInfoLabel.childrenId) ? 0 : Long.parseLong(mMusicInfoLabel.childrenId);
                        } catch (NumberFormatException e) {
                            id = 0L;
                        }
                        bundle.putString("request_children_name", mMusicInfoLabel.special_child_name);
                        bundle.putString("request_children_id", String.valueOf(id));
                    }
                    bundle.putString("special_cover", mMusicInfoLabel.getCoverThumbnail());
                    bundle.putString("special_cover", mMusicInfoLabel.getCoverThumbnail());
                    // Guest whenever the page's user is not the signed-in user, the same rule as
                    // the MV branch above.
                    bundle.putString("entry_name", (mUserId != UserPrefs.getValidUserId()) ? "客态" : "主态");
                    bundle.putBoolean("show_media_if_exist", true);
                    bundle.putString("page_cli_source_key", "usercmt");
                    CommentDetailFragment.start(
                            entity.moduleCode, delegateFragment, mMusicInfoLabel, 0,
                            mMusicInfoLabel.hash, mMusicInfoLabel.special_child_name,
                            entity.childrenId, bundle, true
                    );
                }
            }

            /**
             * Bound to one entity on each bind. Text and view taps go through onContentClick, span
             * links open a web page, and link taps open the topic page.
             */
            private class ContentClickListener implements CommentExpandableTextView.OnContentClickListener {

                private CommentEntity entity;

                public ContentClickListener(CommentEntity entity) {
                    this.entity = entity;
                }

                public void onTextClick() {
                    onContentClick(entity);
                }

                @Override
                public void onSpanClick(CommentTextEvents.CommentSpanEvent event) {
                    // Opens the span link first. The trace is sent only when the fragment has
                    // arguments, and it reads the children name and hash from them.
                    CommentUtils.openWebPage(delegateFragment, event.getLink().toString());
                    if (delegateFragment != null) {
                        Bundle bun = delegateFragment.getArguments();
                        if (bun != null) {
                            EasyTraceTask task = new EasyTraceTask(EasyTraceEvent.CLICK_COMMENT_SPAN);
                            task.setSty("个人中心");
                            task.setSvar1(guestMode ? "客态" : "主态");
                            task.setSn(bun.getString("request_children_name"));
                            task.setSh(bun.getString("request_hash"));
                            BackgroundServiceUtil.trace(task);
                        }
                    }
                }

                @Override
                public void onLinkClick(View view, String url) {
                    // Only entities that carry media info open the topic page; any other entity
                    // ignores link taps.
                    if (entity instanceof CommentEntityWithMusicInfo) {
                        CommentEntityWithMusicInfo mMusicInfoLabel = (CommentEntityWithMusicInfo) entity;
                        String specialName = mMusicInfoLabel.special_child_name;
                        String hash = mMusicInfoLabel.hash;
                        String cid = mMusicInfoLabel.childrenId;
                        NavigationUtils.startTopicMainFragment(delegateFragment, guestMode ? "客态" : "主态", url, specialName, hash, cid, mMusicInfoLabel.moduleCode, mMusicInfoLabel.mixid);
                    }
                }

                /**
                 * Opens the content first and then reports, so the report is sent even when
                 * onContentClick returned early.
                 */
                public void onViewClick(View v) {
                    // 执行 Item 点击事件
                    onContentClick(entity);
                    StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.CLICK_CONTENT).
                            setSvar1(guestMode ? "客态" : "主态").
                            setSvar2(mUserId + "").
                            setAbsSvar3("评论").setFo("音乐tab"));
                }

                public void onTextLongClick() {

                }

                /**
                 * Long presses on the content are not handled.
                 */
                @Override
                public void onContentLongClick(View v) {

                }

                /**
                 * Entry point for taps on the content view: track the click, then pass it to
                 * onViewClick.
                 */
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    onViewClick(v);
                }
            }
        }

        /**
         * Used for every module code other than the song code: album, special, MV, unknown codes
         * and null.
         */
        private class BannerCommentViewHolder extends CommentViewHolder {

            BannerCommentViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            protected void bind(CommentEntity entity) {
                super.bind(entity);
                PlayerUtils.hideViews(coverMask, playStateIcon);
                PlayerUtils.showViews(bannerIcon, musicInfoView);
                String name = entity.special_child_name;
                if (!TextUtils.isEmpty(entity.moduleCode)) {
                    switch (entity.moduleCode) {
                        // An empty name shows the removed-album text; otherwise the name is
                        // formatted into the album heading.
                        case "94f1792ced1df89aa68a7939eaf2efca":
                            if (TextUtils.isEmpty(name)) {
                                bannerText.setText(KGApplication.getContext()
                                        .getString(com.zaltatro.common.R.string.comment_list_banner_album_removed));
                            } else {
                                bannerText.setText(KGApplication.getContext()
                                        .getString(com.zaltatro.common.R.string.comment_list_banner_album_head, name));
                            }
                            LinearLayout.LayoutParams layoutParams =
                                    (LinearLayout.LayoutParams) bannerIcon.getLayoutParams();
                            layoutParams.width = DisplayUtils.dp2px(29);
                            bannerIcon.setLayoutParams(layoutParams);
                            break;
                        case "ca53b96fe5a1d9c22d71c8f522ef7c4f":
                            if (TextUtils.isEmpty(name)) {
                                bannerText.setText(KGApplication.getContext()
                                        .getString(com.zaltatro.common.R.string.comment_list_banner_special_removed));
                            } else {
                                bannerText.setText(KGApplication.getContext()
                                        .getString(com.zaltatro.common.R.string.comment_list_banner_special_head, name));
                            }
                            LinearLayout.LayoutParams layoutParams1 =
                                    (LinearLayout.LayoutParams) bannerIcon.getLayoutParams();
                            layoutParams1.width = DisplayUtils.dp2px(29);
                            bannerIcon.setLayoutParams(layoutParams1);
                            break;
                        // Only the MV case shows again the cover mask and play icon that the start
                        // of this bind hid.
                        case "db3664c219a6e350b00ab08d7f723a79":
                            PlayerUtils.showViews(coverMask, playStateIcon);
                            if (TextUtils.isEmpty(name)) {
                                bannerText.setText(KGApplication.getContext()
                                        .getString(com.zaltatro.common.R.string.comment_list_banner_mv_removed));
                            } else {
                                bannerText.setText(KGApplication.getContext()
                                        .getString(com.zaltatro.common.R.string.comment_list_banner_mv_head, name != null ? name : ""));
                            }
                            LinearLayout.LayoutParams layoutParams2 =
                                    (LinearLayout.LayoutParams) bannerIcon.getLayoutParams();
                            layoutParams2.width = DisplayUtils.dp2px(40);
                            bannerIcon.setLayoutParams(layoutParams2);
                            break;
                        default:
                            PlayerUtils.hideViews(bannerIcon);
                            break;
                    }
                    // The thumbnail is requested only when the media has a name; otherwise no
                    // cover address is given, and only the fgu placeholder is set.
                    if (TextUtils.isEmpty(name)) {
                        com.bumptech.glide.Glide.with(delegateFragment).load("").placeholder(R.drawable.fgu).into(coverImage);
                    } else {
                        com.bumptech.glide.Glide.with(delegateFragment).load(entity.getCoverThumbnail()).placeholder(R.drawable.fgu).into(coverImage);
                    }
                } else {
                    PlayerUtils.hideViews(musicInfoView);
                }
                // The skin is applied last on every rebind, so colours match the current skin.
                applySkin();
            }

            @Override
            protected void applySkin() {
                super.applySkin();
            }
        }

        /**
         * Song cards, with a favourite button and a play or pause icon tied to the player's
         * current song.
         */
        private class MusicCommentViewHolder extends CommentViewHolder {
            private ScaleAnimatorImageView favoriteButton;
            /**
             * Created once per holder; on the first click it builds the FavoriteClickListener
             * through getClickHelper and hands it the view.
             */
            private View.OnClickListener delegatingClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    getClickHelper().onClick(v);
                }
            };
            private FavoriteClickListener cmtClickHelper;

            MusicCommentViewHolder(View itemView) {
                super(itemView);
                favoriteButton = (ScaleAnimatorImageView) itemView.findViewById(R.id.gku);
                favoriteButton.setInterval(100);
                favoriteButton.setClickableInterval(100);
            }

            @Override
            protected void bind(CommentEntity entity) {
                // The favourite button shows only when updatePlayState reports this song as the
                // player's current one and the song still has a name; otherwise it is hidden.
                super.bind(entity);
                if (updatePlayState(entity, playStateIcon)) {
                    // 歌曲是否已下架
                    if (TextUtils.isEmpty(entity.special_child_name)) {
                        PlayerUtils.hideViews(favoriteButton);
                    } else {
                        PlayerUtils.showViews(favoriteButton);
                        loadFavState(entity, favoriteButton);
                    }
                } else {
                    PlayerUtils.hideViews(favoriteButton);
                }

                setSongName(bannerText, entity.special_child_name);
                PlayerUtils.showViews(bannerIcon, coverMask, playStateIcon);
                if (TextUtils.isEmpty(entity.special_child_name)) {
                    com.bumptech.glide.Glide.with(delegateFragment).load("").placeholder(R.drawable.fgu).into(coverImage);
                } else {
                    com.bumptech.glide.Glide.with(delegateFragment).load(entity.getCoverThumbnail()).placeholder(R.drawable.fgu).into(coverImage);
                }
                applySkin();
            }

            /**
             * Compares the player's current song, playing or paused, with a KGMusic built from the
             * entity's hash, mix id and name, and returns that match. Entities without the song
             * code or a name hide the icon and return false. The ezu icon shows only when the
             * player is playing and the song matches; otherwise ezv shows.
             */
            private boolean updatePlayState(CommentEntity entity, ImageView playState) {
                if (!"fc4be23b4e972707f36b8a828a93ba8a".equals(entity.moduleCode) ||
                        TextUtils.isEmpty(entity.special_child_name)) {
                    playState.setVisibility(View.GONE);
                    return false;
                }
                playState.setVisibility(View.VISIBLE);
                KGMusic music = new KGMusic();
                music.setHash(entity.hash);
                music.setMixId(NumberParser2.parseLong(entity.mixid));
                music.setDisplayName(entity.special_child_name);
                boolean isPlay = PlaybackServiceUtil.isPlaying();
                boolean isSamePlaying = PlaybackServiceUtil.comparePlaySongAndInputSong(music);
                if (isPlay && isSamePlaying) {
                    playState.setImageResource(R.drawable.ezu);
                    playState.setContentDescription("暂停");
                } else {
                    playState.setImageResource(R.drawable.ezv);
                    playState.setContentDescription("播放");
                }
                return isSamePlaying;
            }

            /**
             * Swaps the two halves around the first " - ": "A - B" becomes "B - A", "A - B - C"
             * becomes "B - C - A", and " - B" becomes "B". A name without the separator is shown
             * unchanged, and an empty name shows the song-removed text.
             */
            private void setSongName(TextView textView, String name) {
                if (TextUtils.isEmpty(name)) {
                    textView.setText(KGApplication.getContext().getString(com.zaltatro.common.R.string.comment_list_banner_song_removed));
                    return;
                }
                try {
                    String[] strings = name.split(" - ", 2);
                    if (strings != null && strings.length == 2) {
                        StringBuilder builder = new StringBuilder();
                        if (!TextUtils.isEmpty(strings[1])) {
                            builder.append(strings[1]);
                        }
                        if (!TextUtils.isEmpty(strings[0])) {
                            builder.append(" - ");
                            builder.append(strings[0]);
                        }
                        textView.setText(builder.toString());
                    } else {
                        textView.setText(name);
                    }
                } catch (Exception ex) {
                    textView.setText(name);
                }
            }

            /**
             * Tags the button and sets the delegating listener, then looks up the favourite state
             * on an I/O thread. The second element of the returned boolean array drives setHasFav
             * on the main thread.
             */
            private void loadFavState(CommentEntity entity, final ScaleAnimatorImageView favorite) {
                favorite.setTag(entity);
                String hash = null;
                long albumId = 0;
                if (entity instanceof CommentEntityWithMusicInfo) {
                    CommentEntityWithMusicInfo mMusicInfoLabel = (CommentEntityWithMusicInfo) entity;
                    KGMusic music = mMusicInfoLabel.music;
                    hash = music != null ? music.getHash() : null;
                    albumId = music != null ? music.getMixId() : 0;
                    // When no KGMusic is attached or its mix id is 0, the id parsed from the
                    // entity's mixid is used instead.
                    if (albumId == 0) {
                        albumId = NumberParser2.parseLong(mMusicInfoLabel.mixid);
                    }
                }
                favorite.setClickListener(delegatingClickListener);

                // Final copy for the anonymous Func1; despite its name, userId holds the mix id
                // worked out above.
                final long userId = albumId;
                Observable.just(hash).subscribeOn(Schedulers.io())
                        .map(new Func1<String, boolean[]>() {
                            public boolean[] queryFav(String hash) {
                                return DynamicActionUtils.checkInPlaylist(hash, userId);
                            }

                            @Override
                            public boolean[] call(String o) {
                                return queryFav(o);
                            }
                        }).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<boolean[]>() {
                            @Override
                            public void call(boolean[] b) {
                                onFavState(b);
                            }

                            public void onFavState(boolean[] b) {
                                favorite.setHasFav(b[1]);
                                favorite.invalidate();
                            }
                        });
            }

            @Override
            protected void applySkin() {
                super.applySkin();
                // The drawable for the not-favourited state follows the skin's secondary text
                // colour.
                favoriteButton.setNotFavDrawableColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            }

            /**
             * Built once per holder on the first click, with "UserCenterSource" as its source.
             */
            private FavoriteClickListener getClickHelper() {
                if (cmtClickHelper == null) {
                    cmtClickHelper = new FavoriteClickListener(
                            context, "UserCenterSource");
                }
                return cmtClickHelper;
            }
        }
    }

    /**
     * Receives the title's more-button click.
     */
    public interface CommentEntryPrepareListener {
        void onMoreClick();
    }

    /**
     * Copies praise from an entity changed elsewhere onto the first adapter entry with the same
     * objectId; the Praise reference is shared, not copied. A null item or no match changes
     * nothing, and a match rebinds every card.
     */
    public void updateCommentLikeStatus(CommentEntity item) {
        if (item != null && guestCommentItemVideoAdapter != null) {

            if (CollectionUtils.isNotEmpty(guestCommentItemVideoAdapter.getComments())) {
                for (CommentEntity i : guestCommentItemVideoAdapter.getComments()) {
                    if (TextUtils.equals(i.objectId, item.objectId)) {
                        i.praise = item.praise;
                        guestCommentItemVideoAdapter.notifyDataSetChanged();
                        break;
                    }

                }
            }
        }
    }

    /**
     * Matches entries the same way as updateCommentLikeStatus but sets the reply count; only the
     * first entry with that objectId changes, and then every card is rebound.
     */
    public void updateCommentReplyCount(String objectId, int replyCount) {
        if (guestCommentItemVideoAdapter != null) {

            if (CollectionUtils.isNotEmpty(guestCommentItemVideoAdapter.getComments())) {
                for (CommentEntity i : guestCommentItemVideoAdapter.getComments()) {
                    if (TextUtils.equals(i.objectId, objectId)) {
                        i.replyCount = replyCount;
                        guestCommentItemVideoAdapter.notifyDataSetChanged();
                        break;
                    }

                }
            }
        }
    }

}
