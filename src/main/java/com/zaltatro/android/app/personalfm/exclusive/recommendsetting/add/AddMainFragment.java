/*
 * Shows the list of song sources that songs can be added from, under a title bar with a search
 * entry. Once the activity exists, it builds its views and adapter, then creates an AddPresenter
 * and starts it. The presenter sends results back through showSources and setEmptyVisible. Taps on
 * sources of some types, on the search views and on the title bar's right text all go to the
 * presenter. Tapping the title scrolls the list to the top.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.add;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.add.adapter.AddSongAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.base.NavigationBarHeight;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.List;

public class AddMainFragment extends DelegateFragment implements View.OnClickListener, AddContract.View {
    private KGRecyclerView recyclerView;

    private View searchContainer, searchView,emptyView;
    private AddContract.Presenter presenter;
    AddSongAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params declared on the layout's root are not applied.
        return inflater.inflate(R.layout.b05, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableRxLifeDelegate();
        // The presenter is created before initViews because the listeners set there call it, and
        // start runs after initViews so the adapter and empty view exist when results arrive.
        presenter = new AddPresenter(this, this);
        initViews();
        presenter.start();

    }

    private void initViews() {
        initTitleBar();
        emptyView = findViewById(R.id.c6p);
        searchContainer = findViewById(R.id.d5n);
        // The search container stays hidden; search opens through the search field, the hsm view
        // or the title bar's right text.
        searchContainer.setVisibility(View.GONE);
        searchView = findViewById(R.id.hsm);
        findViewById(com.zaltatro.common.R.id.search_edit).setOnClickListener(this);
        searchView.setOnClickListener(this);
        recyclerView = (KGRecyclerView) findViewById(R.id.ipe);
        adapter = new AddSongAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            public void handleItemClick(KGRecyclerView kgRecyclerView, View view, int i, long l) {
                SongSource item = adapter.getItem(i);
                int type = item.getType();
                // Only types 1, 2, 4 and 6 are forwarded to the presenter; a tap on any other type
                // is ignored.
                if (type == 1 || type == 2 || type == 4 || type == 6) {
                    presenter.onSourceSelected(item);
                }
            }

            @Override
            public void onItemClick(KGRecyclerView kgRecyclerView, View view, int i, long l) {
                try {
                    DataCollector.getInstance().trackItemClick(kgRecyclerView, view, i, l);
                } catch (Throwable e) {
                }
                handleItemClick(kgRecyclerView, view, i, l);
            }
        });
        recyclerView.addFooterView(NavigationBarHeight.createFullWidth(getContext()));
    }

    @Override
    public void onClick(View view) {
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {
        }
        // All clicks registered with this fragment land here, and onSearchClick ignores any id
        // other than the two search views.
        onSearchClick(view);
    }

    public void onSearchClick(View view) {
        int i = view.getId();
        if (i == com.zaltatro.common.R.id.search_edit || i == R.id.hsm) {
            presenter.openSearch();
        }
    }

    @Override
    public void showSources(List<SongSource> datas) {
        // Replaces the adapter's whole data set and redraws every row; it does not compute
        // per-item changes.
        adapter.setData(datas);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setEmptyVisible(boolean isEmpty) {
        emptyView.setVisibility(isEmpty?View.VISIBLE:View.GONE);
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasFakeNavigationBar() {
        return false;
    }

    private void initTitleBar() {
        // The delegates are enabled before initDelegates, and getTitleDelegate is only used after
        // that call.
        enableTitleDelegate();
        enableSongSourceDelegate();
        initDelegates();
        getTitleDelegate().setSearchIconVisible(false);
        getTitleDelegate().setTitle((CharSequence) "添加歌曲");
        getTitleDelegate().setTitleClickable(true);
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View view) {
                recyclerView.scrollToPosition(0);
            }
        });
        getTitleDelegate().getRightTextView().setText("搜索");
        // The dp value is converted to pixels and set with the pixel unit, so the text is 15 dp on
        // any screen density.
        getTitleDelegate().getRightTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp2px(this.getContext(),15.0F));
        getTitleDelegate().setRightTextVisible(true);
        getTitleDelegate().setOnRightTextClickListener(new TitleDelegate.OnRightTextClickListener() {
            @Override
            public void onRightTextClick(View view) {
                presenter.openSearch();
            }
        });

    }
}
