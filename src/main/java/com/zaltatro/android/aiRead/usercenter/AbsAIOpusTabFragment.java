package com.zaltatro.android.aiRead.usercenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.aiRead.BaseDataDelegateFragment;
import com.zaltatro.android.aiRead.entity.AIOpusCollectionModel;
import com.zaltatro.android.aiRead.playmgr.KGAIOpusData;
import com.zaltatro.android.audiobook.OpusItem;
import com.zaltatro.android.audiobook.helper.AiRadioNavigator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.widget.scrollayout.KGScrollableHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * A tab of the user's own AI page that lists works (the user's own, or the ones collected): the
 * list loads once the tab is set up and again on a retry, a tap on a work opens its radio, and the
 * works whose owner the list was told of (showIncomeTag) show their owner's actions.
 */
abstract class AbsAIOpusTabFragment extends BaseDataDelegateFragment implements KGScrollableHelper.ScrollableContainer {

    private static final int PAGE_SIZE = 20;

    /** The page that holds the tab. */
    protected DelegateFragment parentFragment;
    /** The list of works. */
    protected KGRecyclerView mvIconView;
    /** The rows of the list. */
    protected OpusRows insertPlayIcon = new OpusRows();
    private Subscription loadSubscription;

    /** The works of the list, page by page. */
    protected abstract rx.Observable<AIOpusCollectionModel> requestWorks(int page, int pageSize);

    /** Waits, off the main thread, until the page has started once, before a result is shown. */
    public abstract void waitForFirstStart();

    /** The holding page switched to this tab. */
    public void onTabSelected() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Fragment parent = getParentFragment();
        parentFragment = parent instanceof DelegateFragment ? (DelegateFragment) parent : this;
        initView();
        loadData();
    }

    /** Puts the list into the tab's view, once. */
    public void initView() {
        if (mvIconView != null || !(getView() instanceof ViewGroup)) {
            return;
        }
        mvIconView = new KGRecyclerView(getContext());
        mvIconView.setLayoutManager(new LinearLayoutManager(getContext()));
        mvIconView.setAdapter(insertPlayIcon);
        ((ViewGroup) getView()).addView(mvIconView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showLoadingView() {
        showLoading();
    }

    /** Loads the first page of the works. */
    protected void loadData() {
        initView();
        showLoadingView();
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        loadSubscription = requestWorks(1, PAGE_SIZE)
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
                        hideAll();
                    }
                });
    }

    private void showWorks(AIOpusCollectionModel model) {
        if (model == null || !model.isSuccess() || model.getData() == null) {
            hideAll();
            return;
        }
        List<KGAIOpusData> works = model.getData().getData_list();
        List<OpusItem> items = new ArrayList<>();
        if (works != null) {
            for (KGAIOpusData work : works) {
                items.add(new OpusItem(work, works));
            }
        }
        insertPlayIcon.setData(items);
        showContent();
    }

    /** A work was tapped (its view carries the OpusItem as tag): its radio opens. */
    protected void openWork(View view) {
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
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
        mvIconView = null;
    }

    /** The rows of works; the owner told by showIncomeTag sees the owner's actions on their works. */
    protected class OpusRows extends AbstractKGRecyclerAdapter<OpusItem> {
        private long ownerId;

        /** Drops the rows. */
        public void clear() {
            clearData();
        }

        /** The works of this user show the owner's actions. */
        public void showIncomeTag(long userId) {
            ownerId = userId;
            for (int i = 0; i < getCount(); i++) {
                getItem(i).setOwnerId(userId);
            }
            notifyDataSetChanged();
        }

        @Override
        public void setData(List<OpusItem> datas) {
            if (datas != null) {
                for (OpusItem item : datas) {
                    item.setOwnerId(ownerId);
                }
            }
            super.setData(datas);
        }

        @Override
        public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
            return new WorkRow(LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_user_radio_item, parent, false));
        }
    }

    private class WorkRow extends KGRecyclerView.ViewHolder<OpusItem> implements View.OnClickListener {
        private final ImageView coverView;
        private final TextView titleView;
        private final TextView radioView;
        private final View moreView;

        WorkRow(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.ai_user_radio_cover);
            titleView = (TextView) itemView.findViewById(R.id.ai_user_radio_title);
            radioView = (TextView) itemView.findViewById(R.id.ai_user_radio_play_count);
            moreView = itemView.findViewById(R.id.ai_user_radio_more);
            itemView.setOnClickListener(this);
            moreView.setOnClickListener(this);
        }

        @Override
        public void refresh(OpusItem item, int position) {
            itemView.setTag(item);
            KGAIOpusData work = item == null ? null : item.getOpusData();
            if (work == null) {
                return;
            }
            moreView.setTag(work);
            moreView.setVisibility(showsOwnerActions(item) ? View.VISIBLE : View.GONE);
            titleView.setText(work.getTitle());
            radioView.setText(work.getRadio_title());
            if (work.getImg_url() != null && getContext() != null) {
                Glide.with(getContext()).load(work.getImg_url()).into(coverView);
            } else {
                Glide.clear(coverView);
                coverView.setImageDrawable(null);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == moreView) {
                onOwnerAction(v);
            } else {
                onWorkClick(v);
            }
        }
    }

    /** Whether the row shows the owner's action button. */
    protected boolean showsOwnerActions(OpusItem item) {
        return false;
    }

    /** The owner's action button of a row (its view carries the work as tag). */
    protected void onOwnerAction(View view) {
    }

    /** A row was tapped (its view carries the OpusItem as tag). */
    protected abstract void onWorkClick(View view);
}
