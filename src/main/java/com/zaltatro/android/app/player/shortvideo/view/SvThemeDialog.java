/*
 * Shows a full-screen dialog with a header and a two-column grid of themes, and loads further
 * pages as the user scrolls to the end. When the last fully visible item is the last theme, the
 * scroll listener checks hasMore and the loading flag. It then requests the current page on the io
 * scheduler and handles the result on the main thread. A successful, non-empty response advances
 * the page, appends the data and refreshes the adapter. Selections from either the adapter
 * listener or onClick pass through the optional ThemeSelectListener, then update selectedIndex and
 * the adapter's check mark.
 */
package com.zaltatro.android.app.player.shortvideo.view;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.android.app.player.shortvideo.cache.SvThemeManager;
import com.zaltatro.android.app.player.shortvideo.entity.SvThemeEntity;
import com.zaltatro.android.app.player.shortvideo.request.ThemeApi;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.skin.AutoMeasureGridLayoutManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.view.KgDataRecylerView;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SvThemeDialog extends BaseFragmentDialog implements View.OnClickListener {
    /**
     * Once set, this is the same list instance the adapter holds, so in-place appends are visible
     * to it.
     */
    private List<SvThemeEntity.DataBean> themes;
    private SvThemeAdapter adapter;
    private KgDataRecylerView recyclerView;
    /**
     * requestThemes receives the current value, and it is incremented only after a successful
     * non-empty page.
     */
    private int page;
    private int totalCount;
    private int selectedIndex;
    /**
     * Prevents overlapping page requests; it is cleared in both the success and error callbacks.
     */
    private boolean loading;
    private ThemeSelectListener selectListener;

    protected SvThemeDialog() {
        super(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The grid must exist before setupViews, which installs it as the body view.
        recyclerView = createRecyclerView();
        setupViews();
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    private void setupViews() {
        View header = createHeader();
        setTitleView(header);
        setButtonMode(MODE_NONE);
        setBodyView(recyclerView);
        updateLayout();
        DisplayUtils.adjustView(getBodyContainer(), mContext);
    }

    /** The grid fills the full-screen dialog below the header, edge to edge. */
    private void updateLayout() {
        setmBodyAreaNoPadding();
        setContentLayoutParams(new android.view.ViewGroup.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
    }

    private View createHeader() {
        View header = LayoutInflater.from(mContext).inflate(R.layout.b1j, null);
        // Opaque dark ARGB color, the same one used for the grid background.
        header.setBackgroundColor(0xFF201F21);
        TextView title = (TextView) header.findViewById(com.tencent.talvarix.R.id.title);
        header.findViewById(R.id.is2).setOnClickListener(new View.OnClickListener() {
            public void onDismissClick(View v) {
                // Dismisses only while the dialog is showing.
                if (isShowing()) {
                    dismiss();
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {
                }

                this.onDismissClick(v);
            }
        });
        title.setText("切换主题");
        return header;
    }

    private KgDataRecylerView createRecyclerView() {
        KgDataRecylerView recyclerView = new KgDataRecylerView(getContext());
        // Two columns; SpaceItemDecoration2's first-row test (position < 2) relies on this span
        // count.
        AutoMeasureGridLayoutManager layoutManager = new AutoMeasureGridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration2(DisplayUtils.dpToPx(getContext(), 20.0F)));
        adapter = new SvThemeAdapter(getContext());
        adapter.setOnItemClickListener(new SvThemeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A null listener means every position is selectable.
                boolean selectable = selectListener == null || selectListener.canSelect(position);
                if (selectable) {
                    selectedIndex = position;
                    applySelection();
                }
            }
        });
        // themes may still be null here, so the adapter reports 0 items until appendThemes hands
        // it a list.
        adapter.setThemes(themes);
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(0xFF201F21);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires when the last fully visible position equals the last index; for example,
                // with 10 themes, at position 9.
                if (themes != null && layoutManager.findLastCompletelyVisibleItemPosition() == themes.size() - 1) {
                    if (hasMore() && !loading) {
                        loading = true;
                        requestThemes(page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SvThemeEntity>() {
                            public void onThemesLoaded(SvThemeEntity svThemeEntity) {
                                loading = false;
                                // Requires status 1 and non-empty data. Otherwise the page is not
                                // advanced and nothing is appended, so the next scroll to the end
                                // requests the same page.
                                if (svThemeEntity != null && svThemeEntity.status == 1 && svThemeEntity.data != null && svThemeEntity.data.size() > 0) {
                                    nextPage();
                                    appendThemes(svThemeEntity.data);
                                    adapter.notifyDataSetChanged();
                                }

                            }

                            @Override
                            public void call(SvThemeEntity t) {
                                this.onThemesLoaded(t);
                            }
                        }, new Action1<Throwable>() {
                            public void onLoadError(Throwable throwable) {
                                // Clearing the flag on error lets a later scroll retry.
                                loading = false;
                            }

                            @Override
                            public void call(Throwable t) {
                                this.onLoadError(t);
                            }
                        });
                    }
                }

            }
        });
        return recyclerView;
    }

    public int nextPage() {
        // Pre-increment returns the new page number.
        return ++this.page;
    }

    private boolean hasMore() {
        // True only while fewer themes are loaded than totalCount.
        return this.themes != null && this.themes.size() < this.totalCount;
    }

    public Observable<SvThemeEntity> requestThemes(int page) {
        // The theme id and mix id are read at request time, not when the dialog is created.
        int themeId = SvThemeManager.getInstance().getThemeId();
        long mixId = PlaybackServiceUtil.getCurrentMixId();
        return (new ThemeApi()).fetchThemes(themeId, mixId, page);
    }

    public void appendThemes(List<SvThemeEntity.DataBean> more) {
        // A non-empty list is extended in place, which the adapter already shares. A null or empty
        // list is replaced and the new list is passed to the adapter.
        if (this.themes != null && this.themes.size() != 0) {
            this.themes.addAll(more);
        } else {
            this.themes = more;
            adapter.setThemes(this.themes);
        }
    }

    private void applySelection() {
        this.setAdapterSelection(this.selectedIndex);
    }

    public void setAdapterSelection(int position) {
        adapter.setSelectedPosition(position);
    }

    public void onThemeClicked(View view) {
        // The clicked view's tag must hold an Integer theme index.
        Integer sIndex = (Integer) view.getTag();
        boolean selectable = selectListener == null || selectListener.canSelect(sIndex);
        if (selectable) {
            this.selectedIndex = sIndex;
            applySelection();
        }
    }

    @Override
    protected View getTargetView() {
        // Returns no target view.
        return null;
    }

    @Override
    protected boolean isUseBlurDelegate() {
        return true;
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable throwable) {
        }

        this.onThemeClicked(v);
    }

    public interface ThemeSelectListener {
        boolean canSelect(int index);
    }

    public class SpaceItemDecoration2 extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpaceItemDecoration2(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each item gets the spacing on both sides, so neighbouring columns are separated by
            // twice the spacing. With 20dp, that gives 40dp between columns and 20dp at the outer
            // edges.
            outRect.left = this.spacing;
            outRect.right = this.spacing;
            outRect.bottom = this.spacing;
            // Only the first row gets top spacing; rows below are separated by the bottom spacing
            // of the row above.
            if (parent.getChildLayoutPosition(view) < 2) {
                outRect.top = this.spacing;
            } else {
                outRect.top = 0;
            }

        }
    }
}
