package com.zaltatro.android.aiRead.usercenter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.aiRead.api.AiReadApi;
import com.zaltatro.android.aiRead.entity.AIOpusCollectionModel;
import com.zaltatro.android.aiRead.playmgr.KGAIOpusData;
import com.zaltatro.android.audiobook.OpusItem;
import com.zaltatro.android.audiobook.helper.AiRadioNavigator;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * An AI user's page that lists the user's public works under the header: the list loads once the
 * page is set up and again on a retry, and a tap on a work opens its radio.
 */
public abstract class AbsAIRadioUserListFragment extends AbsAIUserDetailFragment {

    private static final int PAGE_SIZE = 20;

    /** Asks again for what the header shows of the user. */
    protected final class UserInfoRequester {

        /** The header shows the user's name and avatar again. */
        public void requestUserInfo(long userId) {
            if (userId == userInfo.userId) {
                applyUserInfo();
            }
        }

        /** The header's count of the user's moments is loaded again. */
        public void requestUserStats(long userId) {
            if (userId == userInfo.userId) {
                loadUserCount();
            }
        }
    }

    protected final UserInfoRequester mvIconView = new UserInfoRequester();
    private KGRecyclerView worksList;
    private WorksAdapter worksAdapter;
    private Subscription worksSubscription;

    /** The page shows its loading state. */
    public abstract void showLoadingView();

    /** The page shows its failure state (no list). */
    public abstract void hideAllViews();

    /** The page shows its list. */
    public abstract void showContentView();

    /** Waits, off the main thread, until the page has started once, before a result is shown. */
    public abstract void waitForFirstStart();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadListData();
    }

    /** Loads the first page of the user's public works into the page's content area. */
    protected void loadListData() {
        if (contentContainer == null) {
            return;
        }
        ensureWorksList();
        showLoadingView();
        if (worksSubscription != null) {
            worksSubscription.unsubscribe();
        }
        worksSubscription = AiReadApi.getPublicOpusList(userInfo.userId, 1, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .map(new Func1<AIOpusCollectionModel, AIOpusCollectionModel>() {
                    @Override
                    public AIOpusCollectionModel call(AIOpusCollectionModel model) {
                        waitForFirstStart();
                        return model;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AIOpusCollectionModel>() {
                    @Override
                    public void call(AIOpusCollectionModel model) {
                        showWorks(model);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideAllViews();
                    }
                });
    }

    private void ensureWorksList() {
        if (worksList != null) {
            return;
        }
        worksList = new KGRecyclerView(getContext());
        worksList.setLayoutManager(new LinearLayoutManager(getContext()));
        worksAdapter = new WorksAdapter();
        worksList.setAdapter(worksAdapter);
        contentContainer.addView(worksList, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void showWorks(AIOpusCollectionModel model) {
        if (model == null || !model.isSuccess() || model.getData() == null) {
            hideAllViews();
            return;
        }
        List<KGAIOpusData> works = model.getData().getData_list();
        List<OpusItem> items = new ArrayList<>();
        if (works != null) {
            for (KGAIOpusData work : works) {
                OpusItem item = new OpusItem(work, works);
                item.setOwnerId(userInfo.userId);
                items.add(item);
            }
        }
        worksAdapter.setData(items);
        showContentView();
    }

    /** A work was tapped (its view carries the OpusItem as tag): its radio opens. */
    public void onOpusClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof OpusItem) {
            KGAIOpusData work = ((OpusItem) tag).getOpusData();
            if (work != null) {
                AiRadioNavigator.startRadioDetail(this, work.getRadio_id());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (worksSubscription != null) {
            worksSubscription.unsubscribe();
            worksSubscription = null;
        }
    }

    /** A row of a work: its cover, title and radio. */
    private class WorksAdapter extends AbstractKGRecyclerAdapter<OpusItem> {
        @Override
        public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
            return new WorkHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_user_radio_item, parent, false));
        }
    }

    private class WorkHolder extends KGRecyclerView.ViewHolder<OpusItem> implements View.OnClickListener {
        private final ImageView coverView;
        private final TextView titleView;
        private final TextView radioView;

        WorkHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.ai_user_radio_cover);
            titleView = (TextView) itemView.findViewById(R.id.ai_user_radio_title);
            radioView = (TextView) itemView.findViewById(R.id.ai_user_radio_play_count);
            itemView.findViewById(R.id.ai_user_radio_more).setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        @Override
        public void refresh(OpusItem item, int position) {
            itemView.setTag(item);
            KGAIOpusData work = item == null ? null : item.getOpusData();
            if (work == null) {
                return;
            }
            titleView.setText(work.getTitle());
            radioView.setText(work.getRadio_title());
            if (work.getImg_url() != null && getContext() != null) {
                Glide.with(getContext()).load(work.getImg_url()).into(coverView);
            }
        }

        @Override
        public void onClick(View v) {
            onOpusClick(v);
        }
    }
}
