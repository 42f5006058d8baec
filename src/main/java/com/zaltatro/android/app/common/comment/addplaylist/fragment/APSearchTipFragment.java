/*
 * Shows keyword suggestions and turns a tapped suggestion into a search event. A keyword from the
 * "key_keyword" argument, read on activity creation and each time the fragment is unhidden, or
 * from a type-1 SearchEvent, is trimmed and sent to TopicSearchManager.loadSuggestions. A
 * non-empty reply replaces the adapter data and makes the list visible. Tapping a row posts a
 * type-0 SearchEvent with that text, and the EventBus registration made in onViewCreated is
 * released in onDestroyView.
 */
package com.zaltatro.android.app.common.comment.addplaylist.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.common.comment.addplaylist.adapter.CreateEntryAdapter;
import com.zaltatro.android.app.common.comment.addplaylist.event.SearchEvent;
import com.zaltatro.android.app.player.comment.topic.highlight.TopicSearchManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.DataCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Fragment showing search suggestions for the keyword.
 */
@FragmentId(id = 472398889)
public class APSearchTipFragment extends AbsAPBaseFragment
        implements CreateEntryAdapter.CreateClickListener {
    private KGRecyclerView recyclerView;
    private CreateEntryAdapter adapter;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.a1x, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first, since the search callback uses recyclerView and adapter.
        initViews();
        searchFromArguments();
    }

    /** Initialize the views */
    private void initViews() {
        recyclerView = (KGRecyclerView) findViewById(R.id.ge6);
        adapter = new CreateEntryAdapter(getContext(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Scrolling the suggestions hides the soft keyboard while the fragment is attached to an
        // activity.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                FragmentActivity context = getActivity();
                if (context != null) {
                    DisplayUtils.hideSoftInput(context);
                }
            }
        });
    }

    /** Run a search based on the keyword */
    private void searchFromArguments() {
        // Without arguments nothing is searched; a null or empty keyword is rejected inside
        // search.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String keyword = arguments.getString("key_keyword");
            search(keyword);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The adapter check skips the reset if the fragment is unhidden before initViews; old
            // suggestions are cleared before the new request so earlier rows do not remain on
            // screen.
            if (adapter != null) {
                if (adapter.getCount() > 0) {
                    adapter.clearData();
                    adapter.notifyDataSetChanged();
                }
                searchFromArguments();
            }
        }
    }

    public void onEventMainThread(SearchEvent event) {
        if (event == null) return;
        // Only type-1 events with non-empty text trigger a lookup.
        if (event.type == 1) {
            if (!TextUtils.isEmpty(event.content)) {
                search(event.content.toString());
            }
        }
    }

    private void search(String keyword) {
        if (TextUtils.isEmpty(keyword)) return;
        // Whitespace-only input trims to an empty string and is dropped. Example: "  rock " is
        // sent as "rock", while "   " sends nothing.
        final String query = keyword.trim();
        if (query.length() < 1) return;
        TopicSearchManager.getInstance().loadSuggestions(query, new DataCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResult((ArrayList<CharSequence>) o);
            }

            @Override
            public void onError(Object o) {
                handleError((Exception) o);
            }

            public void handleResult(ArrayList<CharSequence> result) {
                // A null or empty reply leaves the previous suggestions and the list visibility
                // unchanged.
                if (result != null && result.size() >= 1) {
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.setData(result);
                    adapter.notifyDataSetChanged();
                }
            }

            public void handleError(Exception e) {

            }
        });
    }

    @Override
    public void onActionClick(View view) {
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onItemClick(CharSequence content) {
        // The tapped suggestion is posted as a type-0 SearchEvent; this fragment's own handler
        // ignores that type.
        EventBus.getDefault().post(new SearchEvent(0, content));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
