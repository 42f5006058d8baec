/*
 * Shows a card with counts of a user's purchased songs, albums and audiobooks plus a cover image,
 * and hands taps on its more button to a listener. loadLocalData fills the card from strings
 * stored under the "UserCenterMyGood" preference name, keyed by user id plus a suffix, and only
 * when the stored cache version is "2". loadData fetches counts from UserCountProtocol on the io
 * scheduler and binds them on the main thread. For the signed-in user, loadData passes those same
 * keys, version "2" included, to reportAsync, which ties the two paths together. The card
 * registers with EventBus on construction and unregisters in release.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.event.FollowStateEvent;
import com.zaltatro.android.userCenter.event.LoginStateEvent;
import com.zaltatro.android.userCenter.newest.event.StatusIdHolder;
import com.zaltatro.android.userCenter.util.CountTextFormatter;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.AssetModel;
import com.zaltatro.common.userCenter.request.UserCountProtocol;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 已购歌曲
 */
public class GuestPurchasedMusicCard extends BaseGuestHeadDelegate {

    public interface OnPurchasedClickListener {
        void onPurchasedClicked();
    }

    private OnPurchasedClickListener listener;

    private View contentView;
    private View emptyView7;

    private TextView likeTitleText;
    private TextView countText;
    private ImageView coverImage;
    private View moreButton;
    private View countContainer;

    /**
     * Mirrors the login flag of the latest LoginStateEvent for this card's user.
     */
    private boolean hasNewData;

    public GuestPurchasedMusicCard(Context context, long userId) {
        super(context, R.layout.bip, userId);
        EventBus.getDefault().register(this);
    }

    public void setListener(OnPurchasedClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initBase() {
        // The more button is taken by position as the root's second child, so reordering the
        // layout's children changes which view gets the click.
        this.moreButton = rootView.getChildAt(1);
        contentView = rootView.findViewById(R.id.a5k);
        emptyView7 = rootView.findViewById(R.id.a_s);

        likeTitleText = (TextView) rootView.findViewById(R.id.cv3);
        countText = (TextView) rootView.findViewById(R.id.cv9);
        coverImage = (ImageView) rootView.findViewById(R.id.cv_);
        countContainer = rootView.findViewById(R.id.cv1);

        // A bundled drawable fills the cover until a cached or fetched image URL replaces it.
        Glide.with(context).load(Integer.valueOf(R.drawable.cp8)).into(coverImage);

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                if (listener != null) {
                    listener.onPurchasedClicked();
                }
            }
        });
        // Content is made visible here; the data paths decide whether the whole card shows,
        // through rootView.
        contentView.setVisibility(View.VISIBLE);
    }

    public void setTitle(String nickName, boolean isOther){
        if(isOther){
            likeTitleText.setText(nickName + "的已购音乐");
        } else {
            likeTitleText.setText("我的已购音乐");
        }
    }

    public void loadLocalData(long userId) {
        String cacheVersion = getPreferenceValue("UserCenterMyGood", userId + "-cacheversion");
        if (DebugLog.isDebug) {
            DebugLog.logDebug("ucenter-log", "cacheVersion:" + cacheVersion);
        }
        // A cache not written with version "2" is ignored, and the card stays as initBase left it
        // until loadData returns.
        if (!"2".equalsIgnoreCase(cacheVersion)) {
            return;
        }
        String songCountText = getPreferenceValue("UserCenterMyGood", userId + "-songcount");
        String albumCountText = getPreferenceValue("UserCenterMyGood", userId + "-albumcount");
        String imageUrl = getPreferenceValue("UserCenterMyGood", userId + "-image");
        String audioBookCountText = getPreferenceValue("UserCenterMyGood", userId + "-audiobook");

        int songCount = 0;
        int albumCount = 0;
        int audioBookCount = 0;

        // All three parses share one try, so a failure leaves the later counts at 0: songcount "5"
        // with albumcount "" gives 5, 0, 0. The empty strings loadData stores for an all-zero user
        // make the first parse throw. A null value would also make Integer.parseInt throw
        // NumberFormatException.
        try {
            songCount = Integer.parseInt(songCountText);
            albumCount = Integer.parseInt(albumCountText);
            audioBookCount = Integer.parseInt(audioBookCountText);
        } catch (NumberFormatException e) {
            DebugLog.logException(e);
        }

        // Any one positive count shows the card; with all three at zero the card is left as it was
        // and no StatusIdHolder is posted.
        if (songCount > 0 || albumCount > 0 || audioBookCount > 0) {
            rootView.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);

            String numText = formatCounts(songCount, albumCount, audioBookCount);
            countText.setText(numText);

            // loadData already filled in the size of the cached URL, so it is loaded as stored.
            if (!TextUtils.isEmpty(imageUrl)) {
                Glide.with(context)
                        .load(imageUrl)
                        .placeholder(R.drawable.cp3)
                        .crossFade()
                        .into(coverImage);
            }

            EventBus.getDefault().post(new StatusIdHolder(userId));
        }
    }

    @Override
    public void loadData(final long userId) {
        Subscription subscription = rx.Observable.just(userId).observeOn(Schedulers.io()).map(new Func1<Long, AssetModel>() {
            @Override
            public AssetModel call(Long userId) {
                return fetchRemote(userId);
            }

            private AssetModel fetchRemote(Long userId) {
                return UserCountProtocol.fetchUserCounts(userId);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AssetModel>() {
            @Override
            public void call(AssetModel result) {
                bindResult(result);
            }

            private void bindResult(AssetModel result) {
                // For status 1, negative counts are raised to 0 before any check, so a response of
                // -1 songs, 3 albums and 0 audiobooks becomes 0, 3, 0.
                if (result.getStatus() == 1) {
                    if (result.getSongCount() < 0) {
                        result.setSongCount(0);
                    }

                    if (result.getAlbumCount() < 0) {
                        result.setAlbumCount(0);
                    }

                    if (result.getAudioBookCount() < 0) {
                        result.setAudioBookCount(0);
                    }
                }

                // After the clamp above, a status-1 result takes this branch whenever the three
                // counts sum above zero; 0, 3, 0 sums to 3 and shows the card.
                if (result.getStatus() == 1 && result.getSongCount() >= 0 && result.getAlbumCount() >= 0 && (result.getSongCount() + result.getAlbumCount() + result.getAudioBookCount()) > 0) {
                    rootView.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.VISIBLE);

                    String numText = formatCounts(result.getSongCount(), result.getAlbumCount(), result.getAudioBookCount());
                    countText.setText(numText);
                    Glide.with(context)
                            .load(result.getImageUrl().replace("{size}", "100"))
                            .placeholder(R.drawable.cp3)
                            .crossFade()
                            .into(coverImage);
                    // Both events carry this card's user id and are posted only when there is
                    // something to show.
                    EventBus.getDefault().post(new FollowStateEvent(true, userId));
                    EventBus.getDefault().post(new StatusIdHolder(userId));

                    boolean isSelf = (UserPrefs.getValidUserId() == userId);
                    if (isSelf) {
                        // Only the signed-in user's counts are passed to reportAsync;
                        // loadLocalData needs version "2" before it reads the rest.
                        reportAsync("UserCenterMyGood", UserPrefs.getValidUserId() + "-songcount", result.getSongCount() + "");
                        reportAsync("UserCenterMyGood", UserPrefs.getValidUserId() + "-albumcount", result.getAlbumCount() + "");
                        reportAsync("UserCenterMyGood", UserPrefs.getValidUserId() + "-audiobook", result.getAudioBookCount() + "");
                        reportAsync("UserCenterMyGood", UserPrefs.getValidUserId() + "-cacheversion", "2");
                        reportAsync("UserCenterMyGood", UserPrefs.getValidUserId() + "-image", result.getImageUrl().replace("{size}", "100"));
                    }
                } else if (result.getStatus() == 1 && result.getSongCount() == 0 && result.getAlbumCount() == 0 && result.getAudioBookCount() == 0) {
                    boolean isSelf = (UserPrefs.getValidUserId() == userId);
                    if (isSelf) {
                        reportAsync("UserCenterMyGood", UserPrefs.getValidUserId() + "-songcount", "");
                        reportAsync("UserCenterMyGood", UserPrefs.getValidUserId() + "-albumcount", "");
                        reportAsync("UserCenterMyGood", UserPrefs.getValidUserId() + "-audiobook", "");
                        reportAsync("UserCenterMyGood", UserPrefs.getValidUserId() + "-cacheversion", "2");
                        reportAsync("UserCenterMyGood", UserPrefs.getValidUserId() + "-image", "");
                    }

                    rootView.setVisibility(View.GONE);
                }
            }
        });
        this.subscriptions.add(subscription);
    }

    private String getNumStr(int musicSongCount, int musicAlbumCount) {
        return String.format("单曲%s首  |  专辑%s张", CountTextFormatter.formatCount(musicSongCount), CountTextFormatter.formatCount(musicAlbumCount));
    }

    /**
     * Each count goes through CountTextFormatter.formatCount before it is placed in the three-part
     * text.
     */
    private String formatCounts(int musicCount, int albumCount, int bookCount) {
        String result = String.format("单曲%s首  |  专辑%s张  |  有声读物%s张", CountTextFormatter.formatCount(musicCount), CountTextFormatter.formatCount(albumCount), CountTextFormatter.formatCount(bookCount));
        return result;
    }

    /**
     * EventBus calls this on the main thread; events for other user ids are ignored.
     */
    public void onEventMainThread(LoginStateEvent event) {
        if (event.getUserId() != this.mUserId) {
            return;
        }

        this.hasNewData = event.isLogin();
    }

    @Override
    public void release() {
        super.release();
        // Unregistering stops event delivery to this card after its base release.
        EventBus.getDefault().unregister(this);
    }
}
