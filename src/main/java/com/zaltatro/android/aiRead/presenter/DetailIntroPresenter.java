/*
 * Turns a radio detail into intro list rows and shows them. loadIntro shows loading, builds the
 * rows with buildIntroItems on the io scheduler, and then works on the main thread. It shows the
 * list and content when rows exist and passes the empty list to updateList when none do. An error
 * passes null to updateList instead.
 */
package com.zaltatro.android.aiRead.presenter;

import android.text.TextUtils;

import com.zaltatro.android.aiRead.detailpage.AIRadioDetail;
import com.zaltatro.android.aiRead.mvp.RadioDetailContract.DetailIntroView;
import com.zaltatro.android.aiRead.mvp.RadioDetailContract.IntroView;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.entity.ProgramItemInfo;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DetailIntroPresenter extends BasePresenter implements DetailIntroView {
    private IntroView view;

    public DetailIntroPresenter(IntroView view) {
        this.view = view;
    }

    @Override
    public void loadIntro(AIRadioDetail detail) {
        view.showLoading();
        Observable.just(detail)
                .map(radioDetail -> buildIntroItems(radioDetail))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.updateList(null);
                    }

                    @Override
                    public void onNext(Object object) {
                        List<ProgramItemInfo> items = (List<ProgramItemInfo>) object;
                        showIntro(items);
                    }

                    @SuppressWarnings("WeakerAccess")
                    private void showIntro(List<ProgramItemInfo> items) {
                        // An empty list here means the detail was null or had no intro text.
                        if (CollectionUtils.isNotEmpty(items)) {
                            view.showList(items);
                            view.showContent();
                        } else {
                            // Receives an empty list, not null, because buildIntroItems always
                            // returns a list.
                            view.updateList(items);
                        }
                    }
                });
    }

    /**
     * Returns an empty list when the detail is null or its intro is empty. Otherwise it returns
     * exactly two rows under the same title string: a row of type 1 with empty text and a row of
     * type 2 carrying the intro text. The setIndex and setRange values are passed as they stand.
     */
    private List<ProgramItemInfo> buildIntroItems(AIRadioDetail radio) {
        List<ProgramItemInfo> items = new ArrayList<>();
        if (radio != null) {
            String intro = radio.getIntro();
            if (!TextUtils.isEmpty(intro)) {
                items.add(new ProgramItemInfo(1, "内容简介", "").setRange(15, 0));
                items.add(new ProgramItemInfo(2, "内容简介", intro).setIndex(6)
                        .setRange(5, 0));
            }
        }
        return items;
    }
}
