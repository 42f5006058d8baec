/*
 * Shows a card that counts the current user's posted playlists and shows the cover of the first
 * one. Tapping the card opens the record page through PostRecordHelper. loadLocalData reads
 * playlists of type 2 from the local database on an IO thread, then on the main thread it shows or
 * hides the card and reports the result or an empty state to the base callback. The displayed
 * total is the local playlist count plus a separate count supplied through refreshCountFromMulti.
 * changeUIStyle switches the card between a compact layout and a full-width layout.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.postrecord.state.Flag;
import com.zaltatro.android.mymusic.playlist.postrecord.util.PostRecordHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.util.CountTextFormatter;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.font.AkrobatFont;
import com.zaltatro.common.font.CustomTypefaceSpan;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.framework.database.KGPlayListDao;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 投稿
 */
public class PostRecordDelegate extends BaseGuestHeadDelegate {

    private RoundedImageView mCornerImageView;
    private TextView mCountTextView;
    private View mArrowView;
    private LinearLayout mContentLayout;
    private RelativeLayout mItemLayout;

    /**
     * Last total shown; kept equal to mNotMultiCount + mMultiCount once both counts have been set.
     */
    public int mTotalPostCount;
    /**
     * Number of playlists from the last non-empty local query.
     */
    private int mNotMultiCount;
    /**
     * Non-negative count from refreshCountFromMulti, added to the local count.
     */
    private int mMultiCount;

    private View maskBgView;
    private TextView mTitleView;

    /**
     * The most recent local query, kept so that a new call can cancel a pending one.
     */
    private Subscription mSubscription;

    private boolean mOnlySongList;

    public PostRecordDelegate(DelegateFragment fragment, long userId, String source, boolean onlySongList) {
        // The base constructor runs before the fields below are assigned, so the base init hooks
        // cannot see them.
        super(fragment.getContext(), R.layout.biq, userId);
        mOnlySongList = onlySongList;
        maskBgView = findViewById(R.id.imf);
        mTitleView = (TextView) findViewById(R.id.cv3);
        mCornerImageView = (RoundedImageView) rootView.findViewById(R.id.cv_);
        mCountTextView = (TextView) rootView.findViewById(R.id.cv9);
        mArrowView = rootView.findViewById(R.id.imi);
        mContentLayout = (LinearLayout) rootView.findViewById(com.zaltatro.common.R.id.content_layout);
        mItemLayout = (RelativeLayout) rootView.findViewById(R.id.hvx);
        // Replaces the base class's empty click listener, so taps anywhere on the card open the
        // record page.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                PostRecordHelper.openRecord(v, fragment, source);
            }
        });
        setupMaskBg();
    }

    /**
     * Builds a 6dp rounded background in the skin's BOLD_LINE color the first time. Later calls
     * only recolor an existing GradientDrawable, and any other background type is left as it is.
     */
    private void setupMaskBg() {
        if (maskBgView.getBackground() == null) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
            drawable.setCornerRadius(DisplayUtils.dip2px(6.0f));
            maskBgView.setBackground(drawable);
        } else if (maskBgView.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) maskBgView.getBackground()).setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        }
    }

    /**
     * Unchanged counts return early. The text is rewritten only for positive counts, so a new
     * total of 0 is stored but the view keeps its earlier text.
     */
    public void refreshCount(int count) {
        if (mTotalPostCount == count) {
            return;
        }
        mTotalPostCount = count;
        if (mCountTextView != null && mTotalPostCount > 0) {
            mCountTextView.setText(getNumStr(mTotalPostCount));
        }
    }

    public void refreshCountFromMulti(int multiCount) {
        // Negative input is clamped to 0. For example, with 3 local playlists and a multi count of
        // 2 the total is 5; a later call with -1 sets mMultiCount to 0 and refreshes the count to
        // 3.
        if (multiCount <= 0) {
            multiCount = 0;
        }
        mMultiCount = multiCount;
        if (mTotalPostCount == mNotMultiCount + mMultiCount) {
            return;
        }
        refreshCount(mNotMultiCount + mMultiCount);
    }

    @Override
    public void loadData(long userId) {

    }

    public void loadLocalData(long userId) {
        // Cancels a query that is still running so that an older, slower result cannot overwrite a
        // newer one.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        mSubscription = rx.Observable.just("").map(new Func1<String, List<Playlist>>() {
            @Override
            public List<Playlist> call(String s) {
                // Playlists of type 2, without their song counts.
                return KGPlayListDao.queryPlaylists(2, false);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Playlist>>() {
                    @Override
                    public void call(List<Playlist> playlists) {
                        // A null or empty list takes the empty branch, which hides the card and
                        // reports EMPTY.
                        if (playlists != null && playlists.size() > 0) {
                            PlayerUtils.showViews(rootView);
                            // Reported before the counts are updated, so the callback sees SUCCESS
                            // state while the count text still shows the previous value.
                            loadResult(2, false, true);
                            Playlist first = playlists.get(0);
                            mNotMultiCount = playlists.size();
                            // Same sum as refreshCountFromMulti, so the multi count is kept if it
                            // arrived first.
                            refreshCount(playlists.size() + mMultiCount);
                            // On an OutOfMemoryError the placeholder resource is set directly.
                            // Without a URL, an empty string is loaded so Glide shows the
                            // placeholder or error image and still replaces any earlier request on
                            // this view.
                            if (!TextUtils.isEmpty(first.getUrl(120))) {
                                String url = first.getUrl(120);
                                try {
                                    com.bumptech.glide.Glide.with(context)
                                            .load(url)
                                            .placeholder(R.drawable.f07)
                                            .error(R.drawable.f07)
                                            .into(mCornerImageView);
                                } catch (OutOfMemoryError e) {
                                    DebugLog.e(e);
                                    mCornerImageView.setImageResource(R.drawable.f07);
                                }
                            } else {
                                try {
                                    com.bumptech.glide.Glide.with(context)
                                            .load("")
                                            .placeholder(R.drawable.f07)
                                            .error(R.drawable.f07)
                                            .crossFade()
                                            .into(mCornerImageView);
                                } catch (OutOfMemoryError e) {
                                    DebugLog.e(e);
                                    mCornerImageView.setImageResource(R.drawable.f07);
                                }
                            }
                            // The Flag event is posted only for the signed-in user's own center
                            // and only when the card was created with onlySongList set.
                            if (mUserId == UserPrefs.getValidUserId() && mOnlySongList) {
                                EventBus.getDefault().post(new Flag(true));
                            }
                        } else {
                            PlayerUtils.hideViews(rootView);
                            loadEmpty(2);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Query errors are treated like an empty result (EMPTY, not FAIL); the
                        // message goes only to the debug log.
                        PlayerUtils.hideViews(rootView);
                        loadEmpty(2);
                        DebugLog.d(PostRecordDelegate.class.getSimpleName(), "throwable: " + (throwable == null ? "null" : throwable.getMessage()));
                    }
                });
        // Also tracked in the base list so that release cancels it. Each call adds another entry,
        // and release clears them all at once.
        subscriptions.add(mSubscription);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Reapplies the skin color each time the card is shown, so skin changes made while it was
        // hidden take effect.
        setupMaskBg();
    }

    public void changeUIStyle(int mode) {
        // The casts require rootView to sit in a LinearLayout and the content and item views in a
        // RelativeLayout; before rootView is added to a parent its layout params are null.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) mContentLayout.getLayoutParams();
        RelativeLayout.LayoutParams itemLayoutParams = (RelativeLayout.LayoutParams) mItemLayout.getLayoutParams();
        // Mode 1 is the compact layout: the width wraps its content, the margins are narrower, and
        // the cover and arrow are hidden. Mode 0 restores full width and shows them. Any other
        // mode leaves the layout as it is but still refreshes the text.
        if (mode == 1) {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            contentLayoutParams.rightMargin = DisplayUtils.dip2px(15f);
            itemLayoutParams.leftMargin = DisplayUtils.dip2px(3.5f);
            mTitleView.setText("投稿歌单");
            PlayerUtils.hideViews(mCornerImageView, mArrowView);
        } else {
            if (mode == 0) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                contentLayoutParams.rightMargin = DisplayUtils.dip2px(95f);
                itemLayoutParams.leftMargin = DisplayUtils.dip2px(15f);
                mTitleView.setText("我的投稿歌单");
                PlayerUtils.showViews(mCornerImageView, mArrowView);
            }
        }
        // Unlike refreshCount, this also writes a count of 0.
        mCountTextView.setText(getNumStr(mTotalPostCount));
        rootView.requestLayout();
    }

    private CharSequence getNumStr(int num) {
        CustomTypefaceSpan span = new CustomTypefaceSpan("", AkrobatFont.getInstance().getTypeface());
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(15, true);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // For example, if formatCount(12) yields "12", the text is the six-character prefix
        // followed by "12" and the suffix character, and both spans cover indices 6 to 8.
        String numStr = String.format("%s", CountTextFormatter.formatCount(num));
        SpannableString span1 = new SpannableString(String.format("累计投稿歌单%s张", numStr));
        // 数字紧跟在 6 个字的前缀之后
        int start = 6;
        // The end index comes from the formatted string's length, so a shortened form of a large
        // number still gets exactly the number's characters styled.
        int end = start + numStr.length();
        span1.setSpan(sizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span1.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(span1);
        return builder;
    }

}
