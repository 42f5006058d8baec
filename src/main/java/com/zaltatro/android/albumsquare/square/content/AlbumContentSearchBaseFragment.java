/*
 * Shared base for search pages. In onViewCreated it wires the search box, clear icon, close
 * button, a horizontal list and a vertical result list from one layout. Typing swaps the close
 * button for the clear icon and shows the loading footer; emptying the box reverses both.
 * Scrolling down to the last item calls loadMore when a keyword is set, otherwise
 * loadMoreHotWords. Subclasses post work to the static searchHandler, which runs messages on the
 * main looper and casts the page to a concrete subclass according to the message code.
 */
package com.zaltatro.android.albumsquare.square.content;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.tabting.x.view.KGXRecycleView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.common.widget.XCommonLoadingLayout;
import com.zaltatro.common.widget.base.KugouEditText;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.lang.ref.WeakReference;

public abstract class AlbumContentSearchBaseFragment extends AlbumContentSptFragment
        implements TextWatcher {

    /**
     * An empty or null keyword makes end-of-list paging ask for more hot words instead of more
     * results.
     */
    protected String keyword;
    protected View searchBar;
    protected KGXRecycleView horizontalList;
    protected KGRecyclerView resultList;
    protected KugouEditText searchInput;
    protected LinearLayoutManager verticalLayoutManager;
    protected LinearLayoutManager horizontalLayoutManager;
    /**
     * Starts at 0 and is not changed in this class; subclasses advance it as they page.
     */
    protected int pageIndex = 0;
    /**
     * Built lazily, only once, by getFooterView.
     */
    protected View footerView;
    private ImageView clearIcon;
    private TextView closeView;

    /**
     * Static, so one handler is shared by every instance. It points at the handler of the page
     * created or resumed last, and a page's onDestroyView clears it only if it still holds that
     * page's own handler.
     */
    protected static SearchHandler searchHandler;

    /** This page's own handler, put back into searchHandler whenever the page resumes. */
    private SearchHandler ownSearchHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ct, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews();
        setListeners();
        initHorizontalList();
        initResultList();

        // Each new view gets a fresh handler, which immediately becomes the shared one.
        ownSearchHandler = new SearchHandler(this);
        searchHandler = ownSearchHandler;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Null after onDestroyView, so a page without a view does not reclaim the shared handler.
        // onResume repeats the same steps, and running them twice changes nothing.
        if (ownSearchHandler != null) {
            searchHandler = ownSearchHandler;
        }
        // Asks for dark status-bar icons every time the page comes back.
        StatusBarUtils.setDarkIcons(getActivity(), true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ownSearchHandler != null) {
            searchHandler = ownSearchHandler;
        }
        StatusBarUtils.setDarkIcons(getActivity(), true);
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    private void findViews() {
        searchBar = findViewById(R.id.exu);
        searchInput = (KugouEditText) findViewById(R.id.eyf);
        clearIcon = (ImageView) findViewById(R.id.eya);
        // Hidden until text is typed; afterTextChanged toggles it from then on.
        clearIcon.setVisibility(View.GONE);
        closeView = (TextView) findViewById(com.zaltatro.common.R.id.close_iv);
        resultList = (KGRecyclerView) findViewById(R.id.eyd);
        horizontalList = (KGXRecycleView) findViewById(R.id.eyc);

    }

    private void setListeners() {
        if (searchBar != null) {
            // Hides the soft keyboard and drops focus, so the page opens without the keyboard up.
            DisplayUtils.hideSoftInput(getActivity(), searchBar);
        }
        searchInput.clearFocus();
        // The page is its own TextWatcher, and only afterTextChanged does any work.
        searchInput.addTextChangedListener(this);

        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // click tracking must never break the click itself
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {}
                // setText("") fires afterTextChanged with length 0, which also brings back the
                // close button and hides the footer.
                searchInput.setText("");
                clearIcon.setVisibility(View.GONE);
                searchInput.clearFocus();
                onSearchCleared();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {}
                // Closes the page after the tap is tracked, with tracking errors swallowed as
                // above.
                finish();
            }
        });
    }

    protected void initHorizontalList() {
        horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        horizontalList.setLayoutManager(horizontalLayoutManager);
    }

    protected void initResultList() {
        verticalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        resultList.setLayoutManager(verticalLayoutManager);
        resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Remembers whether the most recent scroll delta moved down.
            boolean scrollingDown = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Fires only when scrolling stops on the last item after moving down. For
                    // example, with 20 items, a last fully visible position of 19 equals 20 - 1,
                    // so it loads.
                    if (verticalLayoutManager.findLastCompletelyVisibleItemPosition() == verticalLayoutManager.getItemCount() - 1 &&
                            scrollingDown) {
                        if (!TextUtils.isEmpty(AlbumContentSearchBaseFragment.this.keyword)) {
                            AlbumContentSearchBaseFragment.this.loadMore();
                        } else {
                            AlbumContentSearchBaseFragment.this.loadMoreHotWords();
                        }

                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Zero or upward movement clears the flag, so settling at the end after scrolling
                // up does not page.
                if (dy > 0) {
                    scrollingDown = true;
                } else {
                    scrollingDown = false;
                }
            }
        });
    }

    protected View getFooterView() {
        if (footerView == null) {
            // Inflated without a parent and cached. Later calls return the same view, ready for a
            // subclass to attach.
            footerView = getLayoutInflater().inflate(R.layout.bt9, null);
            XCommonLoadingLayout loadingView = (XCommonLoadingLayout) footerView.findViewById(R.id.dcl);
            loadingView.setTextColor(getResources().getColor(R.color.skin_secondary_text));
            loadingView.getLoadingView().setLoadingColors(getResources().getColor(R.color.a6w), getResources().getColor(R.color.a6w),
                    getResources().getColor(R.color.a6v), getResources().getDrawable(R.drawable.lv));
            // Skinning is turned off so the fixed colors set just above are kept.
            loadingView.setSkinEnable(false);
        }

        return footerView;
    }

    protected void setFooterVisible(boolean visible) {
        // Inflates the footer first if needed, so hiding it before it exists still works.
        getFooterView().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any text: the clear icon replaces the close button and the footer shows. Empty text
        // reverses both.
        if (editable.length() > 0) {
            closeView.setVisibility(View.GONE);
            clearIcon.setVisibility(View.VISIBLE);
            setFooterVisible(true);
        } else {
            closeView.setVisibility(View.VISIBLE);
            clearIcon.setVisibility(View.GONE);
            setFooterVisible(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (ownSearchHandler != null) {
            // Drops queued searches so none run against a destroyed view, then clears the shared
            // reference if it still belongs to this page.
            ownSearchHandler.removeCallbacksAndMessages(null);
            // Clears the shared reference only if it is still this page's handler, so a handler
            // set by a newer page survives.
            if (searchHandler == ownSearchHandler) {
                searchHandler = null;
            }
            // With this null, later resumes no longer re-publish a handler for a destroyed view.
            ownSearchHandler = null;
        }
    }

    /**
     * Called by the scroll listener at the end of the list while a keyword is set.
     */
    protected abstract void loadMore();

    /** The page's empty-state view; a page whose layout has one sets it, the others leave it null. */
    protected View bottomLimitedFreeIcon;

    /** The last page brought nothing new: the loading footer goes. */
    protected void showNoMoreData() {
        setFooterVisible(false);
    }

    /** Results arrived: the empty state, if the page has one, goes. */
    protected void hideEmptyView() {
        if (bottomLimitedFreeIcon != null) {
            bottomLimitedFreeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing by default. It is called at the end of the list when the keyword is empty.
     */
    protected void loadMoreHotWords() {

    }

    /** Called after the clear icon empties the search box; pages that keep results drop them here. */
    protected void onSearchCleared() {
    }

    /**
     * Holds the page weakly, so queued messages do not keep a closed page alive. Codes 1, 2 and 4
     * require an AlbumContentSelectLocationFragment, and code 3 requires an
     * AlbumContentSearchTagFragment. Any other page type throws ClassCastException.
     */
    public static class SearchHandler extends SafeHandler {

        private WeakReference<Fragment> fragmentRef;

        public SearchHandler(Fragment fragment) {
            // Bound to the main looper, so handleMessage runs on the UI thread whichever thread
            // posts.
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            Fragment fragment = fragmentRef.get();
            // Once the page has been collected, the message is dropped.
            if (fragment == null) {
                return;
            }
            DebugLog.debug("search_log", "handleMessage: " + msg.what);
            // Codes other than 1 to 4 are ignored.
            switch (msg.what) {
                case 1:
                    // Keys missing from the bundle read as 0. searchNearbyPoi takes longitude
                    // first, then latitude, then the radius.
                    double eastLatitude = msg.getData().getDouble("latitude");
                    double eastLongitude = msg.getData().getDouble("longitude");
                    int radius = msg.getData().getInt("distance");
                    ((AlbumContentSelectLocationFragment) fragment).searchNearbyPoi(eastLongitude, eastLatitude, radius);
                    break;
                case 2:
                    ((AlbumContentSelectLocationFragment) fragment).searchPoi();
                    break;
                case 3:
                    Bundle bundle = msg.getData();
                    // A missing key gives a null keyword to doSearch.
                    String keyword = bundle.getString("keyword");
                    ((AlbumContentSearchTagFragment) fragment).doSearch(keyword);
                    break;
                case 4:
                    ((AlbumContentSelectLocationFragment) fragment).showSearchFailed();
                    break;

            }
        }

    }


}
