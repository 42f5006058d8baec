package com.zaltatro.android.aiRead.detailpage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaltatro.android.aiRead.api.AiReadApi;
import com.zaltatro.android.aiRead.detailpage.entity.AIRadioOpusListModel;
import com.zaltatro.android.aiRead.playmgr.KGAIOpusData;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The program tab of an AI radio's page: the titles of the radio's works, newest first, loaded
 * once the tab is first shown with the radio's id.
 */
public class AIRadioProgramListFragment extends DelegateFragment implements AIRadioTabFragment {

    private static final int PAGE_SIZE = 20;

    private AIRadioDetail dataModel;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    private String loadedRadioId;
    private int tabIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        loadedRadioId = null;
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        load();
    }

    private void load() {
        final String radioId = dataModel == null ? null : dataModel.getRadioId();
        if (adapter == null || TextUtils.isEmpty(radioId) || radioId.equals(loadedRadioId)) {
            return;
        }
        loadedRadioId = radioId;
        AiReadApi.getRadioOpusList(radioId, 1, PAGE_SIZE, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AIRadioOpusListModel>() {
                    @Override
                    public void call(AIRadioOpusListModel model) {
                        if (!isAlive() || model == null || !model.hasValidData()) {
                            return;
                        }
                        adapter.clear();
                        for (KGAIOpusData opus : model.getOpusList()) {
                            adapter.add(opus.getTitle());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        loadedRadioId = null;
                        DebugLog.printException(throwable);
                    }
                });
    }

    @Override
    public void setTabIndex(int index) {
        tabIndex = index;
    }

    @Override
    public void setDataModel(AIRadioDetail dataModel) {
        this.dataModel = dataModel;
        load();
    }

    @Override
    public void onDataChanged(AIRadioDetail dataModel) {
        setDataModel(dataModel);
    }

    @Override
    public void scrollToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    @Override
    public void onTabChanged(int position) {
    }

    @Override
    public View getScrollableView() {
        return listView;
    }
}
