/*
 * Shows the radio program section of a profile page: a titled header and a program list, added or
 * removed as a pair. The singer id that drives the fetch arrives through onUserInfoLoaded, and a
 * change triggers loadPrograms. That method shows the signed-in user's cached JSON first, then
 * fetches from the network on the io scheduler, handing each result to updatePrograms on the main
 * thread. Tapping the header's more action or a program runs tap and network checks before
 * navigating.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.api.SingerAlbumProtocol;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.minebook.MineBookFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.EqTitleItem;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.ProgramListInfo;
import com.zaltatro.android.netmusic.bills.singer.detail.guestinfo.ProgramListHolder;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.ktv.framework.common.utils.ListUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerProgram;
import com.zaltatro.framework.netmusic.bills.protocol.BillInfo;
import com.zaltatro.framework.netmusic.bills.protocol.parser.BillsResultParser;
import com.zaltatro.common.utils.CollectionUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ProgramPresenter extends SingerBasePresenter implements View.OnClickListener,
        ProgramListHolder.ProgramClickListener {

    /**
     * Header whose count and more listener updatePrograms sets from each result.
     */
    private EqTitleItem programHeader;
    private ProgramListInfo programAdapter;
    /**
     * Singer id taken from user info; it stays 0 until onUserInfoLoaded delivers another value,
     * and loadPrograms does nothing while it is zero or below.
     */
    private int singerId;

    public ProgramPresenter(DelegateFragment fragment) {
        super(fragment);
        setPageType(23);

        programAdapter = new ProgramListInfo();
        programAdapter.setListener(this);

        programHeader = new EqTitleItem();
        programHeader.setTitle("电台节目");
    }

    private void loadPrograms() {
        if (singerId <= 0) {
            return;
        }

        // On the signed-in user's own profile the cached list is shown first.
        if (this.userId == UserPrefs.getValidUserId()) {
            loadCachedPrograms(userId);
        }

        Subscription subscription = Observable.just(Integer.valueOf(singerId))
                .observeOn(Schedulers.io())
                .map(new Func1<Integer, BillInfo.BillsResult>() {
                    @Override
                    public BillInfo.BillsResult call(Integer singerId) {
                        BillInfo.BillsResult result = null;
                        // Any exception from the protocol becomes a null result, which
                        // updatePrograms treats as no data and answers by removing the section.
                        try {
                            result = new SingerAlbumProtocol().loadSingerAlbums(singerId, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return result;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BillInfo.BillsResult>() {
                    @Override
                    public void call(BillInfo.BillsResult result) {
                        updatePrograms(result);
                        // Only a non-empty program list is cached, under the signed-in id that
                        // loadCachedPrograms reads, so an empty list never overwrites an older
                        // cache.
                        if (result != null && ListUtils.isNotEmpty(result.programs)) {
                            if (UserPrefs.getValidUserId() == userId) {
                                saveKeyValue("UserCenterProgram", "" + UserPrefs.getValidUserId(), result.rawJson);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // A stream error also clears the section rather than leaving earlier
                        // programs on screen.
                        updatePrograms(null);
                    }
                });

        subscriptions.add(subscription);
    }

    public void loadCachedPrograms(long userId) {
        Subscription subscription = Observable.just(Long.valueOf(userId))
                .observeOn(Schedulers.io())
                .map(new Func1<Long, BillInfo.BillsResult>() {
                    @Override
                    public BillInfo.BillsResult call(Long userId) {
                        BillInfo.BillsResult result = new BillInfo.BillsResult();

                        // The cache is read only when the given id is the signed-in user's; for
                        // any other id, an unfilled result goes to updatePrograms.
                        if (UserPrefs.getValidUserId() == userId) {
                            String rawJson = getKeyValue("UserCenterProgram", "" + userId);
                            if (!TextUtils.isEmpty(rawJson)) {
                                BillsResultParser.parse(rawJson, result);
                            }
                        }

                        return result;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BillInfo.BillsResult>() {
                    @Override
                    public void call(BillInfo.BillsResult result) {
                        updatePrograms(result);
                    }
                });

        subscriptions.add(subscription);
    }

    private void updatePrograms(BillInfo.BillsResult result) {
        // The section is hidden for a null result, an unsuccessful one, or an empty program list.
        if (result == null || !result.success || CollectionUtils
                .isEmpty(result.programs)) {
            removeFromList(programHeader);
            removeFromList(programAdapter);
            notifyListener();
            return;
        }

        programAdapter.setData(result);

        // The header count comes from total rather than from the size of the program list.
        programHeader.setCount(result.total);

        // The more action appears only beyond three programs: a total of 3 gets no listener, while
        // a total of 4 routes taps to onClick and then to openMineBook.
        if (result.total > 3) {
            programHeader.setMoreListener(this);
        } else {
            programHeader.setMoreListener(null);
        }

        removeFromList(programHeader);
        removeFromList(programAdapter);

        addToList(programHeader);
        addToList(programAdapter);

        notifyListener();
    }

    public void onUserInfoLoaded(GuestUserInfoEntity userInfo) {
        if (userInfo != null) {
            // The value returned by getFollowedFlag is used as the singer id.
            int singerId = userInfo.getFollowedFlag();
            // Reloads only when the id changes. A second call with the same id is skipped, and a
            // change to 0 or below is stored, but loadPrograms then returns early, leaving the
            // last section shown.
            if (singerId != this.singerId) {
                this.singerId = singerId;
                loadPrograms();
            }
        }
    }

    public void onMoreClick(View v) {
        openMineBook();
    }

    private void openMineBook() {
        // The checks run in order: a repeated tap, then no network (toast), then offline mode (open
        // network settings). Each one stops navigation.
        if (MusicFeeUtils.isClickBlocked()) {
            return;
        }

        if (!DisplayUtils.isNetworkAvailable(fragment.getActivity())) {
            fragment.showToast(R.string.c2a);
            return;
        }

        if (!EnvManager.isOnline()) {
            DisplayUtils.openNetworkSettings(fragment.getContext());
            return;
        }

        Bundle bundle = new Bundle();
        // MineBookFragment receives the singer id under key_singer_id.
        bundle.putLong("key_singer_id", singerId);
        fragment.startFragment(MineBookFragment.class, bundle);

        reportItemClick(programHeader, true);
    }

    @Override
    public void onProgramClick(SingerProgram program) {
        if (MusicFeeUtils.isClickBlocked()) {
            return;
        }

        if (!DisplayUtils.isNetworkAvailable(fragment.getActivity())) {
            fragment.showToast(R.string.c2a);
            return;
        }

        // A null program is ignored, but only after the same tap and network checks.
        if (program != null) {
            AudioBookNavigator.openSingerAlbum(fragment, program, true);
            // The program id is reported with the header as the clicked item.
            reportItemClick(programHeader, program.getId());
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Tracking errors are swallowed so navigation still runs.
            DataCollector.getInstance().track(v);
        } catch (Throwable e) {
            // tracking failures are ignored
        }
        onMoreClick(v);
    }
}
