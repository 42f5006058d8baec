package com.zaltatro.android.audiobook.aireadradio;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.aiRead.api.AiReadApi;
import com.zaltatro.android.aiRead.detailpage.AIRadioDetailMainFragment;
import com.zaltatro.android.audiobook.BookSubBaseFragment;
import com.zaltatro.android.audiobook.entity.AIRadioTypeEntity;
import com.zaltatro.android.audiobook.entity.AudioBookAIReadRadioListModel;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * One tab of the AI radio category page: the AI radios of the tab's category (its id comes in the
 * arguments under {@link AudioBookNavigator#categoryIdKey}), a page at a time as the list is
 * scrolled to its end. A tap opens the radio. The first page loads once the view exists and the
 * host has its categories.
 */
public class AIReadRadioListNewFragment extends BookSubBaseFragment<AIRadioTypeEntity> {

    private static final int PAGE_SIZE = 20;
    /** The list's order: the server's default. */
    private static final int SORT_DEFAULT = 0;

    private KGRecyclerView recyclerView;
    private TextView emptyView;
    private AIReadRadioListAdapter adapter;
    private Subscription subscription;
    private int nextPage = 1;
    private boolean loading = false;
    private boolean reachedEnd = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ai_radio_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = (KGRecyclerView) view.findViewById(R.id.ai_radio_list);
        emptyView = (TextView) view.findViewById(R.id.ai_radio_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new AIReadRadioListAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView parent, View itemView, int position, long id) {
                AudioBookAIReadRadioListModel.AIListDataBean.AIReadRadioListBean radio = adapter.getItem(position);
                if (radio != null) {
                    openRadio(radio);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView list, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) list.getLayoutManager();
                if (dy > 0 && manager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadPage(nextPage);
                }
            }
        });
        // The base class starts onLazyLoad once the view exists and the host's data arrived.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onLazyLoad() {
        loadPage(1);
    }

    /** The radio's page, with what the list knows of it; it opens through the host page. */
    private void openRadio(AudioBookAIReadRadioListModel.AIListDataBean.AIReadRadioListBean radio) {
        Bundle bundle = new Bundle();
        bundle.putString("title", radio.getTitle());
        bundle.putString("radio_id", radio.getRadio_id());
        bundle.putString("img_url", radio.getImg_url());
        bundle.putString("play_count", String.valueOf(radio.getPlay_count()));
        startFragment(AIRadioDetailMainFragment.class, bundle);
    }

    private String getCategoryId() {
        Bundle args = getArguments();
        return args == null ? null : args.getString(AudioBookNavigator.categoryIdKey);
    }

    private void loadPage(final int page) {
        if (loading || (page > 1 && reachedEnd)) {
            return;
        }
        loading = true;
        subscription = AiReadApi.getRadioList(SORT_DEFAULT, getCategoryId(), page, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AudioBookAIReadRadioListModel>() {
                    @Override
                    public void call(AudioBookAIReadRadioListModel model) {
                        loading = false;
                        onPageLoaded(page, model);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        loading = false;
                        onPageLoaded(page, null);
                    }
                });
    }

    private void onPageLoaded(int page, AudioBookAIReadRadioListModel model) {
        if (!isAlive()) {
            return;
        }
        boolean ok = model != null && model.isSuccess() && model.getData() != null;
        if (ok) {
            if (page == 1) {
                adapter.setData(model.getData().getData_list());
            } else if (model.getData().getData_list() != null) {
                adapter.addData(model.getData().getData_list());
            }
            adapter.notifyDataSetChanged();
            reachedEnd = model.getData().getIs_end() == 1;
            nextPage = page + 1;
        }
        // The empty line shows when the first page failed or came back without radios.
        boolean empty = adapter.getItemCount() == 0;
        emptyView.setText(ok ? R.string.ai_radio_list_empty : R.string.ai_radio_list_failed);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /** A tap on the host's title brings the list back to its top. */
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null) {
            subscription.unsubscribe();
        }
        loading = false;
    }
}
