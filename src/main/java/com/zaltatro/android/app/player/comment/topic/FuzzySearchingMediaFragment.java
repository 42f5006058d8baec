package com.zaltatro.android.app.player.comment.topic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaltatro.android.app.player.comment.topic.model.TopicSearchEvent;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.framework.netmusic.entity.TagGroup;
import com.zaltatro.framework.netmusic.protocol.request.SearchSuggestProtocol;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The suggestions a topic picker shows while its keyword is typed (argument key_keyword, then each
 * TopicSearchEvent of type 3). Tapping one posts a TopicSearchEvent of type 2, which runs the
 * search.
 */
public class FuzzySearchingMediaFragment extends DelegateFragment {
    private ArrayAdapter<String> adapter;
    private Subscription loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new TopicSearchEvent().setKeyword(adapter.getItem(position)).setType(2));
            }
        });
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        load(getArguments() == null ? null : getArguments().getString("key_keyword"));
    }

    public void onEventMainThread(TopicSearchEvent event) {
        if (event.getType() == 3) {
            load(event.getKeyword());
        }
    }

    private void load(String keyword) {
        if (loading != null) {
            loading.unsubscribe();
        }
        if (TextUtils.isEmpty(keyword)) {
            show(null);
            return;
        }
        loading = Observable.just(keyword).map(new Func1<String, TagGroup>() {
            @Override
            public TagGroup call(String s) {
                return new SearchSuggestProtocol().request(s);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<TagGroup>() {
            @Override
            public void call(TagGroup group) {
                show(group);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                show(null);
            }
        });
    }

    private void show(TagGroup group) {
        if (adapter == null) {
            return;
        }
        adapter.clear();
        if (group != null && group.getTags() != null) {
            adapter.addAll(Arrays.asList(group.getTags()));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loading != null) {
            loading.unsubscribe();
        }
        EventBus.getDefault().unregister(this);
    }
}
