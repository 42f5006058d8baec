/*
 * Shows the MV category list in one of three states: loading, empty or list. On activity creation
 * it reads the preselected category from the arguments, sets up the title and posts message 1 to
 * DataLoadHandler on the work looper. That handler fetches the categories, sets the hasData and
 * showEmpty flags and posts message 1 to RefreshHandler, which calls refreshViews to show the
 * matching state. The retry button clears both flags to show loading and posts the same load
 * message again. Both handlers hold the fragment weakly and drop messages once it is gone or no
 * longer alive.
 */
package com.zaltatro.android.mv;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.mv.adapter.MvCategoryAdapter;
import com.zaltatro.android.netmusic.discovery.network.MvCategoryFetcher;
import com.zaltatro.android.netmusic.discovery.category.DiscoveryCategory;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.lang.ref.WeakReference;

public class MVCategoryFragment extends DelegateFragment {
    /**
     * These two flags choose the state in refreshViews: hasData wins when both are true, and both
     * false means loading.
     */
    private boolean showEmpty = false;
    private boolean hasData = false;
    private View loadingView;
    private View emptyLayout;
    private Button retryButton;
    private ListView categoryList;

    private RefreshHandler refreshHandler;
    private DataLoadHandler loadHandler;
    private MvCategoryAdapter categoryAdapter;

    private MvCategoryData categoryData;
    private String currentCategory;
    private String allCategoryName;
    private String enterFromId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The all-categories label is the default selection until arguments replace it.
        allCategoryName = getResources().getString(R.string.kg_mv_all_category);
        currentCategory = allCategoryName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.android.remix.R.layout.ae4, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyLayout = view.findViewById(com.zaltatro.android.remix.R.id.d5n);
        loadingView = view.findViewById(com.zaltatro.android.remix.R.id.c6p);

        retryButton = (Button) emptyLayout.findViewById(com.zaltatro.android.remix.R.id.ml);
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                // Clearing both flags makes refreshViews show the loading view before the new
                // fetch starts.
                hasData = false;
                showEmpty = false;
                refreshViews();
                loadHandler.sendEmptyMessage(1);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });

        categoryList = (ListView) view.findViewById(com.zaltatro.android.remix.R.id.a15);
        // A blank footer as tall as the at2 dimension adds empty space below the last list row.
        int bottom_padding = getContext().getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen.at2);
        View footer = new View(getContext());
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, bottom_padding));
        categoryList.addFooterView(footer);

        categoryAdapter = new MvCategoryAdapter(getActivity());
        categoryAdapter.setOnItemClickListener(new DiscoveryCategory.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(MvCategoryData.CategoryTag category, int position, String tag) {
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            // Bundle.getString returns null for a missing key, so arguments without category_key
            // replace the all-categories default with null; enterFromId works the same way.
            currentCategory = bundle.getString("category_key");
            enterFromId = getArguments().getString("enter_category_from_id");
            if (DebugLog.isDebug)
                DebugLog.debug("BLUE", "initial category id is " + currentCategory);
        }
        categoryAdapter.setSelectedCategory(currentCategory);

        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle((CharSequence) getContext().getString(R.string.kg_discovery_special_category_title));
        getTitleDelegate().setMenuVisible(false);

        // Both handlers must exist before the first load message, because the load handler posts
        // to refreshHandler when it finishes.
        refreshHandler = new RefreshHandler(this);
        Looper workerThreadLooper = getWorkLooper();
        loadHandler = new DataLoadHandler(workerThreadLooper, this);

        refreshViews();
        loadHandler.sendEmptyMessage(1);

        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View title) {
                // A title tap scrolls the list back to its first row, but only when the list has
                // items.
                if (categoryList != null && categoryList.getCount() > 0)
                    categoryList.setSelection(0);
            }
        });

    }

    /**
     * The adapter is attached only on the data branch, so the list has no adapter until the first
     * successful fetch.
     */
    private void refreshViews() {
        if (hasData) {
            categoryAdapter.setData(categoryData);
            categoryList.setAdapter(categoryAdapter);
            categoryAdapter.notifyDataSetChanged();
            loadingView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            categoryList.setVisibility(View.VISIBLE);
        } else if (showEmpty) {
            loadingView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            categoryList.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            categoryList.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSkinColorChanged() {
        super.onSkinColorChanged();
        // Redraws the rows so they pick up the new skin colors.
        categoryAdapter.notifyDataSetChanged();
    }

    private static class DataLoadHandler extends SafeHandler {
        private final WeakReference<MVCategoryFragment> fragmentRef;

        public DataLoadHandler(Looper looper, MVCategoryFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MVCategoryFragment categoryFragment = fragmentRef.get();
            // Messages that arrive after the fragment is collected or no longer alive are dropped
            // before any fetch.
            if (categoryFragment == null || !categoryFragment.isAlive()) {
                return;
            }
            categoryFragment.waitForFragmentFirstStart();
            switch (msg.what) {
                case 1:
                    MvCategoryFetcher loader = new MvCategoryFetcher(categoryFragment.getActivity());
                    categoryFragment.categoryData = loader.fetch();
                    // A null result, a null category list and an empty list all lead to the empty
                    // state; only a non-empty list sets hasData.
                    if (categoryFragment.categoryData == null || categoryFragment.categoryData.categories == null || categoryFragment.categoryData.categories.size() == 0) {
                        categoryFragment.showEmpty = true;
                        categoryFragment.hasData = false;
                    } else {
                        categoryFragment.showEmpty = false;
                        categoryFragment.hasData = true;
                    }
                    // The flags are written on this handler's looper and reach the views through
                    // refreshHandler, not directly.
                    categoryFragment.refreshHandler.sendEmptyMessage(1);
                    break;
            }
        }
    }

    private static class RefreshHandler extends SafeHandler {
        private final WeakReference<MVCategoryFragment> fragmentRef;

        public RefreshHandler(MVCategoryFragment fragment) {
            super();
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MVCategoryFragment categoryFragment = fragmentRef.get();
            if (categoryFragment == null || !categoryFragment.isAlive()) {
                return;
            }
            // Only message 1 is handled; it re-renders from the flags that DataLoadHandler left.
            switch (msg.what) {
                case 1:
                    categoryFragment.refreshViews();
                    break;
            }
        }
    }
}
