package com.zaltatro.android.netmusic.radio.widget.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.netmusic.radio.adapter.RadioAdapter;
import com.zaltatro.framework.database.ChannelDao;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The radio tab of the discovery radio page: the radio channels the user has heard (kept in the
 * channel table), the latest first; a tap plays a channel.
 */
public class RadioListNewFragment extends com.zaltatro.android.common.delegate.DelegateFragment {

    /** Hears the channel list: a tap on a channel (true: taken, it doesn't play) and a reload of the list. */
    public interface ChannelCallback {
        boolean onChannelClick(Channel radio);

        void onRefresh();
    }

    private ListView listView;
    private RadioAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new RadioAdapter(this, getSourcePath(), new ChannelCallback() {
            @Override
            public boolean onChannelClick(Channel radio) {
                return false;
            }

            @Override
            public void onRefresh() {
                loadChannels();
            }
        }, true);
        listView.setAdapter(adapter);
        loadChannels();
    }

    private void loadChannels() {
        Observable.just(0).subscribeOn(Schedulers.io())
                .map(new Func1<Integer, List<Channel>>() {
                    @Override
                    public List<Channel> call(Integer ignored) {
                        return ChannelDao.getInstance().queryChannels();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Channel>>() {
                    @Override
                    public void call(List<Channel> channels) {
                        if (adapter != null && isAlive()) {
                            adapter.setData(channels);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /** The skin changed: the rows take its colours again. */
    public void refreshSkin() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
