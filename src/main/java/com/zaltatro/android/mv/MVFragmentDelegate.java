package com.zaltatro.android.mv;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.network.MvCategoryFetcher;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The MV library page that MVTabFragment and MVTabCategoryFragment forward their life cycle to:
 * the MV category tags the server lists (MvCategoryFetcher), one row a tag, loaded on the first
 * show. Tags whose ids came in the "ids" argument (comma separated) are shown checked. The page
 * shows a loading view, then the list or an empty view; the footer is shown while loading.
 */
public class MVFragmentDelegate {

    private final DelegateFragment fragment;
    private final List<MvCategoryData.CategoryTag> tags = new ArrayList<>();
    private final Set<Integer> selectedIds = new HashSet<>();
    private ListView listView;
    private View loadingView;
    private View emptyView;
    private View footerView;
    private ArrayAdapter<MvCategoryData.CategoryTag> adapter;
    private Subscription loadSubscription;
    private boolean loading;
    private boolean loaded;
    private boolean loadFailed;

    public MVFragmentDelegate(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            applyArguments(savedInstanceState);
        }
    }

    /** Reads the tag ids to check from "ids", e.g. "12,40"; ids that are no number are skipped. */
    public void applyArguments(Bundle args) {
        String ids = args == null ? null : args.getString("ids");
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        selectedIds.clear();
        for (String id : ids.split(",")) {
            try {
                selectedIds.add(Integer.parseInt(id.trim()));
            } catch (NumberFormatException ignored) {
                // not a tag id
            }
        }
        updateChecks();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.mv_tab_list);
        loadingView = view.findViewById(R.id.mv_tab_loading);
        emptyView = view.findViewById(R.id.mv_tab_empty);
        footerView = view.findViewById(R.id.mv_tab_footer);
        adapter = new ArrayAdapter<MvCategoryData.CategoryTag>(view.getContext(),
                android.R.layout.simple_list_item_multiple_choice, android.R.id.text1, tags) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                TextView text = (TextView) row.findViewById(android.R.id.text1);
                text.setText(getItem(position).getName());
                text.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
                return row;
            }
        };
        if (listView != null) {
            listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            listView.setAdapter(adapter);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        refreshViews();
    }

    /** The page became visible: loads the tags the first time. */
    public void show() {
        if (!loaded && !loading) {
            load();
        }
    }

    /** Back on the page after a failed load: tries again. */
    public void onFragmentResume() {
        if (loadFailed && !loading) {
            load();
        }
    }

    public void updateSkin() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshFooter() {
        if (footerView != null) {
            footerView.setVisibility(loading && !tags.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public ListView getListView() {
        return listView;
    }

    public void onDestroyView() {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
        loading = false;
        listView = null;
        loadingView = null;
        emptyView = null;
        footerView = null;
        adapter = null;
    }

    private void load() {
        loading = true;
        loadFailed = false;
        refreshViews();
        loadSubscription = Observable.just(fragment.getActivity() != null
                ? fragment.getActivity().getApplicationContext() : null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<android.content.Context, List<MvCategoryData.CategoryTag>>() {
                    @Override
                    public List<MvCategoryData.CategoryTag> call(android.content.Context context) {
                        MvCategoryData data = context == null ? null : new MvCategoryFetcher(context).fetch();
                        if (data == null || data.status != 1) {
                            return null;
                        }
                        List<MvCategoryData.CategoryTag> result = new ArrayList<>();
                        for (MvCategoryData.MvCategory category : data.categories) {
                            if (category.items != null) {
                                result.addAll(category.items);
                            }
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MvCategoryData.CategoryTag>>() {
                    @Override
                    public void call(List<MvCategoryData.CategoryTag> result) {
                        onLoaded(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onLoaded(null);
                    }
                });
    }

    private void onLoaded(List<MvCategoryData.CategoryTag> result) {
        loading = false;
        loadSubscription = null;
        loadFailed = result == null;
        loaded = result != null;
        tags.clear();
        if (result != null) {
            tags.addAll(result);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateChecks();
        refreshViews();
    }

    private void updateChecks() {
        if (listView == null) {
            return;
        }
        for (int i = 0; i < tags.size(); i++) {
            listView.setItemChecked(i, selectedIds.contains(tags.get(i).getId()));
        }
    }

    private void refreshViews() {
        if (loadingView != null) {
            loadingView.setVisibility(loading && tags.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(!loading && tags.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (listView != null) {
            listView.setVisibility(tags.isEmpty() ? View.GONE : View.VISIBLE);
        }
        refreshFooter();
    }
}
