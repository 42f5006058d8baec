/*
 * Fills a card with one user's purchase counts for songs, albums and audio books plus a cover
 * image. loadLocalData reads cached counts from the "UserCenterMyGood" preference keys on an io
 * thread and renders them on the main thread. loadData fetches counts through UserCountProtocol,
 * clamps them, renders on the main thread, then hands them back to an io thread, which passes them
 * to reportAsync under those same keys. Each setupResult keeps its model in goodEntity, so
 * changeUIStyle can redraw the count text in compact (status 1) or full (status 0) form. Both load
 * chains add their Subscription to the inherited subscriptions collection.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.util.CountTextFormatter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.font.AkrobatFont;
import com.zaltatro.common.font.CustomTypefaceSpan;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.AssetModel;
import com.zaltatro.common.userCenter.request.UserCountProtocol;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 访客首页已购音乐
 */

public class NewGuestGoodDelegate extends BaseGuestHeadDelegate {
    private ImageView mAlbumPicImagview;
    private TextView mNumView, mTitleView;
    private GuestHeadCallback mGuestHeadCallback;
    private LinearLayout mContentLayout;
    private RelativeLayout mItemLayout;
    private View mArrowView;
    /**
     * Last model passed to setupResult; while it is null, changeUIStyle changes the layout but
     * leaves the count text alone.
     */
    private AssetModel goodEntity;
    /**
     * Paired by index with startIndexs: entry i is the pattern for count i in
     * getNumStr(AssetModel), and startIndexs[i] is the offset in the formatted text where that
     * count begins.
     */
    private String[] formatStrings = {"", "", ""};

    /**
     * Span start offsets, so each must match where the number lands inside the matching
     * formatStrings pattern, or the size and typeface spans cover the wrong characters.
     */
    private int[] startIndexs = {2, 2, 4};
    private View maskBgView;

    public interface GuestHeadCallback {
        void onItemClick();
    }

    /**
     * Makes expose send its event at most once per delegate instance, however many times it is
     * called.
     */
    private boolean hasExposed = false;

    public NewGuestGoodDelegate(Context context, long userId) {
        super(context, R.layout.azh, userId);
    }

    public void setGuestHeadCallback(GuestHeadCallback listener) {
        mGuestHeadCallback = listener;
    }

    /**
     * Binds the card's views, shows the default cp3 cover until a real image URL arrives, wires
     * the click, and paints the mask background.
     */
    @Override
    protected void initBase() {
        mTitleView = (TextView) findViewById(R.id.cv3);
        mNumView = (TextView) findViewById(R.id.cv9);
        maskBgView = findViewById(R.id.imf);
        mArrowView = findViewById(R.id.imi);
        mContentLayout = (LinearLayout) findViewById(com.zaltatro.common.R.id.content_layout);
        mItemLayout = (RelativeLayout) findViewById(R.id.hvx);
        mAlbumPicImagview = (ImageView) findViewById(R.id.imh);
        Glide.with(context).load(Integer.valueOf(R.drawable.cp3)).into(mAlbumPicImagview);


        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // click tracking must not break the click itself
                }
                // The callback is optional; without one a click is only tracked.
                if (mGuestHeadCallback != null) {
                    mGuestHeadCallback.onItemClick();
                }
            }
        });
        // Runs once at init; onShow runs it again so the mask follows skin colour changes.
        setupMaskBg();
    }

    @Override
    public void onShow() {
        super.onShow();
        setupMaskBg();
    }

    @Override
    public void expose() {
        if (!hasExposed) {
            hasExposed = true;
            StatisticsReporter.onEvent(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.GUEST_HEAD_GOOD_EXPOSE).setSvar1(!guestMode ? "" : "").setSvar2(mUserId + ""));
        }
    }

    /**
     * 设置蒙层的背景
     */
    private void setupMaskBg() {
        // The first call creates a 6dp rounded GradientDrawable; later calls only recolour it. A
        // background of any other type is left untouched.
        if (maskBgView.getBackground() == null) {
            GradientDrawable maskBgGd = new GradientDrawable();
            maskBgGd.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
            maskBgGd.setCornerRadius(DisplayUtils.dipToPx(6.0f));
            maskBgView.setBackground(maskBgGd);
        } else if (maskBgView.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) maskBgView.getBackground()).setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        }
    }

    /**
     * Visit mode formats the owner's name into the title; otherwise the fixed own-profile title is
     * shown.
     */
    public void setNickName(String str, boolean isVisitMode) {
        if (isVisitMode) {
            mTitleView.setText(String.format(Locale.CHINA, "", str));
        } else {
            mTitleView.setText("我的已购音乐");
        }
    }

    /**
     * Fills the card from cache before the network reply. It returns early for isGuest(userId). It
     * also returns early when the stored cache version is anything other than "2"
     * (case-insensitive), so entries from another version are never shown; loadData writes "2".
     */
    public void loadLocalData(long userId) {
        if (isGuest(userId)) {
            return;
        }
        String cacheVersion = getPreferenceValue("UserCenterMyGood", userId + "-cacheversion");
        if (DebugLog.isDebug) {
            DebugLog.log("", "cacheVersion:" + cacheVersion);
        }
        if (!"2".equalsIgnoreCase(cacheVersion)) {
            return;
        }
        // observeOn(io) placed before map moves the four preference reads off the calling thread.
        Subscription subscription = Observable.just(userId).observeOn(Schedulers.io()).map(new Func1<Long, AssetModel>() {
            @Override
            public AssetModel call(Long userId) {
                String songConutStr = getPreferenceValue("UserCenterMyGood", userId + "-songcount");
                String albumCountStr = getPreferenceValue("UserCenterMyGood", userId + "-albumcount");
                String picUrl = getPreferenceValue("UserCenterMyGood", userId + "-image");
                String audioBookStr = getPreferenceValue("UserCenterMyGood", userId + "-audiobook");
                int songCount = 0;
                int albumCount = 0;
                int audioBook = 0;
                // One try covers all three parses, so the first failure leaves the later counts at
                // 0. For example, songcount "" with albumcount "3" throws on the first parse, all
                // three stay 0, and the map returns null.
                try {
                    songCount = Integer.parseInt(songConutStr);
                    albumCount = Integer.parseInt(albumCountStr);
                    audioBook = Integer.parseInt(audioBookStr);
                } catch (NumberFormatException e) {
                    DebugLog.printException(e);
                }
                // Null means nothing worth showing; the subscriber below ignores it and the card
                // keeps its current state.
                if(songCount <= 0 && albumCount <= 0 && audioBook <= 0){
                    return null ;
                }
                AssetModel assetModel = new AssetModel();
                assetModel.setSongCount(songCount);
                assetModel.setAlbumCount(albumCount);
                assetModel.setImageUrl(picUrl);
                assetModel.setAudioBookCount(audioBook);
                return assetModel;
            }


        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AssetModel>() {
            @Override
            public void call(AssetModel assetModel) {
                if (assetModel == null) {
                    return;
                }
                setupResult(assetModel, false);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
        subscriptions.add(subscription);
    }

    /**
     * Shared by the cache and network paths. It shows the root view, renders all three counts, and
     * reports slot 1 through loadResult, the same slot loadData uses for loadFail and loadEmpty.
     */
    private void setupResult(AssetModel assetModel, boolean isFromNetwork) {
        goodEntity = assetModel;
        PlayerUtils.showViews(rootView);
        mNumView.setText(getNumStr(assetModel.getSongCount(), assetModel.getAlbumCount(), assetModel.getAudioBookCount()));
        if (!TextUtils.isEmpty(assetModel.getImageUrl())) {
            // Rewrites the URL on the model itself, so goodEntity keeps the 240-size URL, and a
            // second call finds no {size} left to replace.
            assetModel.setImageUrl(assetModel.getImageUrl().replace("{size}", "240"));
            Glide.with(context).load(assetModel.getImageUrl()).placeholder(R.drawable.cp3).crossFade().into(mAlbumPicImagview);
        }
        loadResult(1, isFromNetwork, true);
    }

    /**
     * Three stages: fetch on io, update the UI on the main thread, then pass the counts to
     * reportAsync on io. A null from the middle stage ends the chain before the last step.
     */
    @Override
    public void loadData(long userId) {
        Subscription subscription = Observable.just(userId).observeOn(Schedulers.io()).map(new Func1<Long, AssetModel>() {
            @Override
            public AssetModel call(Long userId) {
                return UserCountProtocol.fetchUserCounts(userId);
            }
        }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<AssetModel, AssetModel>() {
            @Override
            public AssetModel call(AssetModel assetModel) {
                // A null reply or a status other than 1 reports failure for slot 1 and returns
                // null, so nothing is passed on for caching.
                if (assetModel == null || assetModel.getStatus() != 1) {
                    loadFail(1);
                    return null;
                }
                // Negatives are clamped to 0 before the empty test. After that the empty branch is
                // taken when the three counts sum to 0: counts 0,0,0 give loadEmpty(1), while
                // 0,2,0 go to setupResult.
                if (assetModel.getSongCount() < 0) {
                    assetModel.setSongCount(0);
                }
                if (assetModel.getAlbumCount() < 0) {
                    assetModel.setAlbumCount(0);
                }
                if (assetModel.getAudioBookCount() < 0) {
                    assetModel.setAudioBookCount(0);
                }

                if (assetModel.getSongCount() < 0 || assetModel.getAlbumCount() < 0 || assetModel.getSongCount() + assetModel.getAlbumCount() + assetModel.getAudioBookCount() <= 0) {
                    loadEmpty(1);
                } else {
                    setupResult(assetModel, true);
                }
                // Only the logged-in user's counts go on to the cache step; a visited profile gets
                // null and writes nothing.
                if (UserPrefs.getValidUserId() != userId)
                    return null;
                else
                    return assetModel;
            }
        }).observeOn(Schedulers.io()).subscribe(new Action1<AssetModel>() {
            @Override
            public void call(AssetModel assetModel) {
                if (assetModel == null) {
                    return;
                }
                // All-zero counts write empty strings with version "2". The next loadLocalData
                // then fails to parse "", gets all zeros and returns null, so the card is not
                // filled from cache.
                if (assetModel.getSongCount() < 0 || assetModel.getAlbumCount() < 0 || assetModel.getSongCount() + assetModel.getAlbumCount() + assetModel.getAudioBookCount() <= 0) {
                    if (assetModel.getSongCount() == 0 && assetModel.getAlbumCount() == 0 && assetModel.getAudioBookCount() == 0) {
                        reportAsync("UserCenterMyGood", UserPrefs.getValidUserId() + "-songcount", "");
                        reportAsync("UserCenterMyGood", UserPrefs.getValidUserId() + "-albumcount", "");
                        reportAsync("UserCenterMyGood", UserPrefs.getValidUserId() + "-audiobook", "");
                        reportAsync("UserCenterMyGood", UserPrefs.getValidUserId() + "-cacheversion", "2");
                        reportAsync("UserCenterMyGood", UserPrefs.getValidUserId() + "-image", "");
                    }
                } else {
                    // Writes the three counts, version "2" and the resized image URL under the
                    // keys loadLocalData reads back.
                    reportAsync("UserCenterMyGood", UserPrefs.getValidUserId() + "-songcount", "" + assetModel.getSongCount());
                    reportAsync("UserCenterMyGood", UserPrefs.getValidUserId() + "-albumcount", "" + assetModel.getAlbumCount());
                    reportAsync("UserCenterMyGood", UserPrefs.getValidUserId() + "-audiobook", "" + assetModel.getAudioBookCount());
                    reportAsync("UserCenterMyGood", UserPrefs.getValidUserId() + "-cacheversion", "2");
                    reportAsync("UserCenterMyGood", UserPrefs.getValidUserId() + "-image", "" + assetModel.getImageUrl().replace("{size}", "240"));
                }

            }
        });
        subscriptions.add(subscription);
    }

    /**
     * Builds the full-layout text: one segment each for songs, albums and audio books, joined with
     * no separator. In each segment the formatted number gets a 15dip size span and the Akrobat
     * typeface span. The spans start at offsets 2, 2 and 4, so the patterns must put the number at
     * those offsets.
     */
    private CharSequence getNumStr(int songCount, int albumCount, int audioBookCount) {
        //song
        CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan("", AkrobatFont.getInstance().getTypeface());
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(15, true);
        String str = String.format("", CountTextFormatter.formatCount(songCount));
        SpannableString ss = new SpannableString(String.format("", str));
        ss.setSpan(sizeSpan, 2, 2 + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(customTypefaceSpan, 2, 2 + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder sbSinger = new SpannableStringBuilder();
        sbSinger.append(ss);
        //album
        CustomTypefaceSpan customTypefaceSpan1 = new CustomTypefaceSpan("", AkrobatFont.getInstance().getTypeface());
        AbsoluteSizeSpan sizeSpan1 = new AbsoluteSizeSpan(15, true);
        String str1 = String.format("", CountTextFormatter.formatCount(albumCount));
        SpannableString ss1 = new SpannableString(String.format("", str1));
        ss1.setSpan(sizeSpan1, 2, 2 + str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss1.setSpan(customTypefaceSpan1, 2, 2 + str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder sbAlbum = new SpannableStringBuilder();
        sbAlbum.append(ss1);
        //audiobook
        CustomTypefaceSpan customTypefaceSpan2 = new CustomTypefaceSpan("", AkrobatFont.getInstance().getTypeface());
        AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(15, true);
        String str2 = String.format("", CountTextFormatter.formatCount(audioBookCount));
        SpannableString ss2 = new SpannableString(String.format("", str2));
        ss2.setSpan(sizeSpan2, 4, 4 + str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss2.setSpan(customTypefaceSpan2, 4, 4 + str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder sbAudiobook = new SpannableStringBuilder();
        sbAudiobook.append(ss2);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(sbSinger).append(sbAlbum).append(sbAudiobook);
        return sb;
    }


    /**
     * Builds the compact-layout text from up to two positive counts, joined by two spaces. count
     * starts at 1 and the loop stops once it passes 2; zero or negative entries are skipped
     * without using one of the two slots.
     */
    private CharSequence getNumStr(AssetModel entity) {
        if (entity == null)
            return "";
        int[] numArr = new int[]{};
        int count = 1;
        SpannableStringBuilder sb = new SpannableStringBuilder();

        int length = numArr.length;
        for (int i = 0; i < length && count <= 2; i++) {
            if (numArr[i] > 0) {
                if (sb.length() > 0) {
                    sb.append("  ");
                }
                int startIndex = startIndexs[i];
                String formatString = formatStrings[i];
                //使用自定义字体
                CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan("", AkrobatFont.getInstance().getTypeface());
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(15, true);

                String str = String.format("", CountTextFormatter.formatCount(numArr[i]));
                SpannableString ss = new SpannableString(String.format(formatString, str));
                ss.setSpan(sizeSpan, startIndex, startIndex + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(customTypefaceSpan, startIndex, startIndex + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(ss);
                count++;
            }
        }
        return sb;
    }


    @Override
    public void release() {
        super.release();
    }


    /**
     * Status 1 shrinks the card to wrap its content, tightens the margins, clears the title, hides
     * the cover and arrow, and uses the compact text. Status 0 restores full width, the wider
     * margins, the title, both views and the three-part text. Any other status only requests a
     * layout. The casts require rootView to sit in a LinearLayout and both inner layouts in
     * RelativeLayouts.
     */
    public void changeUIStyle(int status) {
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
        RelativeLayout.LayoutParams pms = (RelativeLayout.LayoutParams) mContentLayout.getLayoutParams();
        RelativeLayout.LayoutParams pms1 = (RelativeLayout.LayoutParams) mItemLayout.getLayoutParams();
        if (status == 1) {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            pms.rightMargin = DisplayUtils.dipToPx(15);
            pms1.rightMargin = DisplayUtils.dipToPx(3.5f);
            mTitleView.setText("");
            PlayerUtils.hideViews(mAlbumPicImagview, mArrowView);
            if (goodEntity != null) {
                mNumView.setText(getNumStr(goodEntity));
            }
        } else if (status == 0) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            pms.rightMargin = DisplayUtils.dipToPx(95);
            pms1.rightMargin = DisplayUtils.dipToPx(15);
            mTitleView.setText("我的已购音乐");
            PlayerUtils.showViews(mAlbumPicImagview, mArrowView);
            if (goodEntity != null) {
                mNumView.setText(getNumStr(goodEntity.getSongCount(), goodEntity.getAlbumCount(), goodEntity.getAudioBookCount()));
            }
        }
        // The margins and width were changed on the existing params objects without
        // setLayoutParams, so this call is what makes them take effect.
        rootView.requestLayout();
    }


}
