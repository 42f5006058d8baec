/*
 * Turns loaded pages of vertical MV items into the flat row list of a RecyclerView tab. The tab
 * shows three collapsible sections (mine, liked, followed), a recommendation footer, a login hint,
 * and whole-list loading or error states. Callers feed results through updateSections,
 * updateFooter and the add*Items methods, which fill per-section lists of ItemHolder rows. Each
 * type 18 row carries a list of one or two items. rebuildData then clears the adapter data and
 * re-adds headers, rows, load-more, retry and empty-hint rows in a fixed order, driven by each
 * header's expanded flag and the per-section loading flags. Tapping an item stores an encoded
 * selection, rebuilds the popup menu for it and shows a more-options dialog whose clicks go to the
 * menu listener.
 */
package com.zaltatro.android.app.navigation.cctab;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.app.minelist.DiscoveryHeaderData;
import com.zaltatro.android.app.minelist.HorizontalPlaylistViewHolder;
import com.zaltatro.android.app.minelist.ItemHolder;
import com.zaltatro.android.app.minelist.ListState;
import com.zaltatro.android.app.minelist.MineListUtils;
import com.zaltatro.android.app.minelist.MineRecommendViewHolder;
import com.zaltatro.android.app.minelist.PlaylistViewHolder;
import com.zaltatro.android.app.minelist.SpacerViewHolder;
import com.zaltatro.android.app.minelist.entity.PlaylistItem;
import com.zaltatro.android.app.navigation.cctab.stats.CcTabStats;
import com.zaltatro.android.app.navigation.cctab.view.ClickableItemHolder;
import com.zaltatro.android.app.navigation.cctab.view.EmptyHintHolder;
import com.zaltatro.android.app.navigation.cctab.view.LoadMoreHolder;
import com.zaltatro.android.app.navigation.cctab.view.LoginHintHolder;
import com.zaltatro.android.app.navigation.cctab.view.MineListHolder;
import com.zaltatro.android.app.navigation.cctab.view.RetryViewHolder;
import com.zaltatro.android.app.navigation.cctab.view.SvPairHolder;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.playlist.PlaylistAdapterCallback;
import com.zaltatro.android.netmusic.discovery.protocol.DiscoveryRecRequest;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NumberParser;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.shortvideoplay.shortvideo.usercenter.entity.SvpLvOpus;
import com.zaltatro.shortvideorecord.config.ShortVideoSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The section lists below sit outside the adapter's own data and are copied into it only by
 * rebuildData, so editing them changes nothing on screen until that runs.
 */
public class NavigationMineListAdapter extends AbstractKGRecyclerAdapter<ItemHolder>
        implements PlaylistAdapterCallback {
    // 我的
    private List<ItemHolder> myMvItems = new ArrayList<>();
    // 我喜欢的
    private List<ItemHolder> likedMvItems = new ArrayList<>();
    // 关注的人发布
    private List<ItemHolder> followMvItems = new ArrayList<>();
    // 兜底推荐栏目
    private List<ItemHolder> footerItems = new ArrayList<>();
    // 各列表是否有更多
    private boolean myMvHasNext = false;
    /**
     * Each flag is set from its section's last page (hasNext). rebuildData adds a load-more row
     * after the section when it is true. A section with no rows but a true flag shows that
     * load-more row instead of the empty hint.
     */
    private boolean likedMvHasNext = false;
    private boolean followMvHasNext = false;

    /**
     * Section header rows keyed by state code 6, 7 or 8. rebuildData skips any code missing here,
     * and fillSectionCount reads the old entry before it is replaced so an earlier count can be
     * kept.
     */
    private Map<Integer, ItemHolder> sectionItems = new HashMap<>();
    /**
     * Login-hint row (type 21), set by updateFooter and cleared by updateSections. When present it
     * is placed first, the spacer row is left out, and new recommendation title rows get no top
     * padding.
     */
    private ItemHolder footerItem;
    /**
     * Encoded row position plus sub-index as produced by MineCCTabFragment.withSubIndex. buildMenu
     * leaves the menu empty when the decoded position is -1 or past the end of the data.
     */
    private int selectedPosition = -1;

    private ViewClickListener clickListener;
    private PositionListener selectionListener;
    private CommentListCallback menuListener;
    private MineListHolder.MineItemClickListener itemListener;
    private ItemBinder itemActionListener;
    private EmptyHintHolder.HintClickListener moreListener;
    private RetryViewHolder.OnRetryListener headerListener;

    public boolean selectable;

    /**
     * Whole-list error state. Together with showLoading it collapses the adapter to one row (see
     * getCount and getItemType) while the built data stays underneath.
     */
    public boolean showError;
    // 推荐栏目加载失败，展示重试
    public boolean showFooter;
    // 我的 MV 加载失败，展示重试
    public boolean myMvLoading;
    // 我喜欢的 MV 加载失败，展示重试
    public boolean likedMvLoading;
    // 关注的人 MV 加载失败，展示重试
    public boolean followMvLoading;

    /**
     * Each LoadMoreState object is shared by its section's load-more row and retry row. Flipping
     * loading through the set*LoadingVisible methods changes what both rows show on their next
     * bind. The second argument, 1 to 4, equals the lvItemType that the matching section assigns
     * to its items.
     */
    private LoadMoreHolder.LoadMoreState myMvLoadingState =
            new LoadMoreHolder.LoadMoreState(false, 1);
    private LoadMoreHolder.LoadMoreState likedMvLoadingState =
            new LoadMoreHolder.LoadMoreState(false, 2);
    private LoadMoreHolder.LoadMoreState followMvLoadingState =
            new LoadMoreHolder.LoadMoreState(false, 3);
    private LoadMoreHolder.LoadMoreState footerLoadingState =
            new LoadMoreHolder.LoadMoreState(false, 4);
    private DelegateFragment fragment;
    /**
     * Rebuilt by buildMenu for the selected item and handed to each new dialog adapter.
     */
    private Menu popupMenu;
    /**
     * Adapter of the dialog that is currently open; it is set back to null when that dialog is
     * dismissed.
     */
    private ListMoreDialog.ListMoreAdapter moreDialogAdapter;
    private Context context;
    private boolean showLoading;
    /**
     * Optional. When set, rebuildData nudges it by one pixel and back after every rebuild.
     */
    private RecyclerView recyclerView;

    /**
     * The fragment's context is needed at once, because the popup menu is created and built here
     * before any data or selection exists.
     */
    public NavigationMineListAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        popupMenu = DisplayUtils.createMenu(context);
        buildMenu();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setMenuListener(CommentListCallback menuListener) {
        this.menuListener = menuListener;
    }

    public void setSelectionListener(PositionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setClickListener(ViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Read only when a LoadMoreHolder is created, so holders made before this call keep the old
     * handler. itemListener and clickListener, by contrast, are looked up at click time.
     */
    public void setItemActionListener(ItemBinder itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    /**
     * Like the action listener, this is copied into each EmptyHintHolder when it is created.
     */
    public void setMoreListener(EmptyHintHolder.HintClickListener moreListener) {
        this.moreListener = moreListener;
    }

    /**
     * Copied into each RetryViewHolder when it is created, including footer and section retry
     * rows.
     */
    public void setHeaderListener(RetryViewHolder.OnRetryListener headerListener) {
        this.headerListener = headerListener;
    }

    /**
     * Section holders forward to this field when a click happens, so it may be set after those
     * holders exist.
     */
    public void setItemListener(MineListHolder.MineItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Maps a row type to a new holder. Any type without a branch gets null, and that includes 10
     * and 15, which onBoundViewHolder still knows how to bind.
     */
    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = fragment.getLayoutInflater(null);
        if (viewType == 18) {
            // 两列排列的栏目
            View itemView = inflater.inflate(R.layout.cp6, parent, false);
            return new SvPairHolder(itemView, fragment);
        } else if (viewType == 9) {
            // section栏目
            View itemView = inflater.inflate(R.layout.ax2, parent, false);
            MineListHolder holder = new MineListHolder(itemView, fragment);
            // The holder's own listener forwards to itemListener, which is looked up at click time
            // rather than captured.
            holder.bindListener(new MineListHolder.MineItemClickListener() {
                @Override
                public void onItemClick(int position, ListState item) {
                    if (itemListener != null) {
                        itemListener.onItemClick(position, item);
                    }
                }

                @Override
                public void onItemClick(ListState item) {
                    // Toggling a header flips its expanded flag, saves it through MineListUtils
                    // and reports the click. rebuildData then adds or drops the section's rows
                    // before the outer listener hears of it.
                    setSectionChecked(item.stateCode, !item.visible);
                    rebuildData();
                    if (itemListener != null) {
                        itemListener.onItemClick(item);
                    }
                }
            });
            return holder;
        } else if (viewType == 11) {
            View itemView = inflater.inflate(R.layout.awl, parent, false);
            return new SpacerViewHolder(itemView, fragment);
        } else if (viewType == 12) {
            View itemView = inflater.inflate(R.layout.awo, parent, false);
            return new HorizontalPlaylistViewHolder(itemView, fragment);
        } else if (viewType == 13) {
            // 推荐MV标题，有登录提示时去掉上边距
            View itemView = inflater.inflate(R.layout.avm, parent, false);
            // Padding is decided only at creation, so a recycled title holder keeps the padding it
            // was made with, even after footerItem changes.
            if (footerItem != null) {
                itemView.setPadding(itemView.getPaddingLeft(), 0, itemView.getPaddingRight(), itemView.getPaddingBottom());
            }
            ClickableItemHolder headerViewHolder = new ClickableItemHolder(itemView,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reporting failures are swallowed so the click still reaches
                            // clickListener.
                            try {
                                DataCollector.getInstance().report(v);
                            } catch (Throwable t) {
                            }
                            if (clickListener != null) {
                                clickListener.onViewClick(v);
                            }
                        }
                    });
            // The title comes from ShortVideoSettings, falling back to the given literal when the
            // key is unset.
            String recText =
                    ShortVideoSettings.getString("kugou_lv_recommend_title_text",
                            "你可能感兴趣的竖屏MV视频");
            headerViewHolder.titleText.setText(recText);
            return headerViewHolder;
        } else if (viewType == 19) {
            View itemView = inflater.inflate(R.layout.cp9, parent, false);
            LoadMoreHolder holder = new LoadMoreHolder(itemView, fragment);
            holder.setHandler(itemActionListener);
            return holder;
        } else if (viewType == 20) {
            View itemView = inflater.inflate(R.layout.cp7, parent, false);
            EmptyHintHolder holder = new EmptyHintHolder(itemView, fragment);
            holder.setListener(moreListener);
            return holder;
        } else if (viewType == 21) {
            View itemView = inflater.inflate(R.layout.cjo, parent, false);
            LoginHintHolder holder = new LoginHintHolder(itemView, fragment);
            return holder;
        } else if (viewType == 22) {
            // Retry rows inflate the same layout as the empty hint but use a different holder.
            View itemView = inflater.inflate(R.layout.cp7, parent, false);
            RetryViewHolder holder = new RetryViewHolder(itemView, fragment);
            holder.setRetryListener(headerListener);
            return holder;
        } else if (viewType == 1000) {
            // Types 1000 to 1002 are full-list states. getItemType only ever yields 1001 and 1002,
            // and no row built in this class uses 1000.
            return new RefreshViewHolder(inflater.inflate(com.zaltatro.common.R.layout.refresh_layout, parent, false));
        } else if (viewType == 1001) {
            return new ErrorViewHolder(inflater.inflate(com.zaltatro.common.R.layout.sv_mine_cc_error_layout, parent, false));
        } else if (viewType == 1002) {
            View itemView = inflater.inflate(com.zaltatro.common.R.layout.kg_ucenter_loading_layout, parent, false);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // 42 dp is converted for the screen density, e.g. 126 px at density 3.0.
            int padding = DisplayUtil.dpToPx(KGCommonApplication.getContext(), 42.0f);
            itemView.setPadding(itemView.getPaddingLeft(), padding, itemView.getPaddingRight(), itemView.getPaddingBottom());
            return new LoadingViewHolder(itemView);
        }
        return null;
    }

    /**
     * Binds by row type. Rows of type 13, 1001 and 1002 carry no per-position data and stay as
     * they were created.
     */
    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        int type = getItemType(position);
        Object item = getItem(position).data;
        if (type == 18) {
            SvPairHolder vh = (SvPairHolder) holder;
            vh.setClickListener(itemClickListener);
            // Spacing depends on the neighbouring rows. A header (9) below adds bottom space, a
            // header above adds top space, and a title row (13) above marks this as the first row
            // under the recommendation title.
            boolean isNextSection = getItemType(position + 1) == 9;
            boolean isPreSection = getItemType(position - 1) == 9;
            boolean isPreHeader = getItemType(position - 1) == 13;
            vh.setBottomSpaced(isNextSection);
            vh.setTopSpaced(isPreSection);
            vh.setFirstRow(isPreHeader);
            // The data is the one- or two-element list built by the add*Items, regroupItems or
            // setFooterItems methods.
            vh.bind((List) item, position);
        } else if (type == 9) {
            MineListHolder vh = (MineListHolder) holder;
            vh.bindItem((ListState) item, position);
        } else if (type == 10) {
            PlaylistViewHolder vh = (PlaylistViewHolder) holder;
            vh.bindData((PlaylistItem) item, position);
        } else if (type == 11) {
            SpacerViewHolder vh = (SpacerViewHolder) holder;
            vh.bindData((DiscoveryHeaderData) item, position);
        } else if (type == 12) {
            HorizontalPlaylistViewHolder vh = (HorizontalPlaylistViewHolder) holder;
            vh.bindData((List) item, position);
        } else if (type == 15) {
            MineRecommendViewHolder vh = (MineRecommendViewHolder) holder;
            vh.bindItem((DiscoveryRecRequest.RecPlaylistItem) item, position);
        } else if (type == 19) {
            LoadMoreHolder vh = (LoadMoreHolder) holder;
            vh.refresh(item, position);
        } else if (type == 20) {
            EmptyHintHolder vh = (EmptyHintHolder) holder;
            vh.refresh(item, position);
        } else if (type == 22) {
            RetryViewHolder vh = (RetryViewHolder) holder;
            vh.refresh(item, position);
        } else if (type == 21) {
            LoginHintHolder vh = (LoginHintHolder) holder;
            vh.refresh(item, position);
        }
    }

    /**
     * Only a real change rebuilds. Any change clears showError, and setError likewise clears
     * showLoading, so these two setters never leave both states on at once.
     */
    public void setLoading(boolean showLoading) {
        if (this.showLoading != showLoading) {
            showError = false;
            this.showLoading = showLoading;
            rebuildData();
        }
    }

    public void setError(boolean showError) {
        if (this.showError != showError) {
            showLoading = false;
            this.showError = showError;
            rebuildData();
        }
    }

    /**
     * While loading or in error, every position reports the state's type and getCount reports one
     * row.
     */
    @Override
    public int getItemType(int position) {
        if (showLoading) {
            return 1002;
        }
        if (showError) {
            return 1001;
        }
        ItemHolder data = getItem(position);
        // -1 when there is no holder at this position.
        return data != null ? data.type : -1;
    }

    @Override
    public int getCount() {
        if (showLoading || showError) {
            return 1;
        }
        return super.getCount();
    }

    /**
     * Counts items, not rows. A pair row counts as 2, so rows [a,b],[c] give 3.
     */
    private int countItems(List<ItemHolder> items) {
        int count = 0;
        for (ItemHolder h : items) {
            if (h.data instanceof SvpLvOpus.SvpLvItem) {
                ++count;
            } else if (h.data instanceof List) {
                count += ((List) h.data).size();
            }
        }
        return count;
    }

    /**
     * Same walk as countItems, returning the items in row order. When the counts match, indices
     * line up with a fresh page's list.
     */
    private List<SvpLvOpus.SvpLvItem> flattenItems(List<ItemHolder> items) {
        List list = new ArrayList();
        for (ItemHolder h : items) {
            if (h.data instanceof SvpLvOpus.SvpLvItem) {
                list.add((SvpLvOpus.SvpLvItem) h.data);
            } else if (h.data instanceof List) {
                list.addAll((List) h.data);
            }
        }
        return list;
    }

    /**
     * Redraws every row without rebuilding the row list.
     */
    @Override
    public void onPlaylistChanged() {
        notifyDataSetChanged();
    }

    /**
     * resetState empties every section and flag, the footer list is filled from result, and the
     * login-hint row gets true as its data when result had no data. With no sections left,
     * rebuildData yields the hint row, plus the recommendation title and pairs if the result had
     * items.
     */
    public void updateFooter(CcTabPresenter.LoadResult result) {
        resetState();
        setFooterItems(result, false);
        footerItem = newItem(21, !result.hasData);
        rebuildData();
    }

    /**
     * With checkChanged false everything is rebuilt. With it true, a section counts as changed
     * only if its new result has data and either differs by id from the held rows or the section
     * was in retry. A footer result with data while the footer was in retry also counts. Example:
     * held a,b, new page a,b with new play counts, nothing else loaded: hasChanged copies the
     * counts in place, no rows are replaced, and false is returned.
     */
    public boolean updateSections(CcTabPresenter.LoadResult myResult,
                                  CcTabPresenter.LoadResult likedResult,
                                  CcTabPresenter.LoadResult followResult,
                                  CcTabPresenter.LoadResult footerResult, boolean checkChanged) {
        showLoading = false;
        showError = false;
        footerItem = null;
        boolean updateFooter = true;
        boolean sectionChanged;
        if (checkChanged) {
            // A result without data sets false for the first section, while the later sections
            // without data leave the running value as it is.
            if (myResult.hasData) {
                sectionChanged = hasChanged(myMvItems, myResult) || myMvLoading;
            } else {
                sectionChanged = false;
            }
            if (likedResult.hasData) {
                sectionChanged |= hasChanged(likedMvItems, likedResult) || likedMvLoading;
            }
            if (followResult.hasData) {
                sectionChanged |= hasChanged(followMvItems, followResult) || followMvLoading;
            }
            if (footerResult.hasData && showFooter) {
                sectionChanged = true;
            }
        } else {
            sectionChanged = true;
        }
        // Once anything has changed, every section's retry flag is recomputed from its own result.
        // A section whose request failed this time therefore shows a retry row, even if another
        // section caused the change.
        if (sectionChanged) {
            myMvLoading = !myResult.hasData;
            likedMvLoading = !likedResult.hasData;
            followMvLoading = !followResult.hasData;
            // The footer is reset only when it was in retry or on a forced update. Otherwise the
            // existing recommendation rows are left untouched.
            if (showFooter || !checkChanged) {
                showFooter = !footerResult.hasData;
            } else {
                updateFooter = false;
            }
        } else {
            updateFooter = false;
        }

        // Headers are always recreated as new ListState objects. The expanded state survives
        // because it is read back from MineListUtils, and the old subtitle is read before the map
        // entry is replaced.
        addSectionHeader(myResult, sectionChanged, 6, "我的竖屏MV", myMvLoading);
        addSectionHeader(likedResult, sectionChanged, 7, "我喜欢的竖屏MV", likedMvLoading);
        addSectionHeader(followResult, sectionChanged, 8, "关注的人发布竖屏MV", followMvLoading);
        // add*Items ignore results without data, so a failed section keeps its old rows, hidden
        // behind its retry row.
        if (sectionChanged) {
            // 加载数据
            addMyMvItems(myResult, false);
            addLikedMvItems(likedResult, false);
            addFollowMvItems(followResult, false);
            if (updateFooter) {
                setFooterItems(footerResult, false);
            }
        }
        rebuildData();
        return sectionChanged;
    }

    /**
     * Clears the retry flag and the footer list, so the rebuild brings back neither the title nor
     * the pairs.
     */
    public void removeFooter() {
        if (footerItems == null) {
            return;
        }
        showFooter = false;
        footerItems.clear();
        mDatas.remove(footerItems);
        rebuildData();
    }

    /**
     * Zero blanks the subtitle rather than showing 0, as countText does. Nothing is notified here,
     * so the change shows on the next bind.
     */
    public void setSectionCount(int count, int stateCode) {
        ItemHolder holder = sectionItems.get(stateCode);
        if (holder == null || holder.data == null) {
            return;
        }
        ListState itemData = (ListState) holder.data;
        if (count == 0) {
            itemData.subtitle = "";
        } else {
            itemData.subtitle = count + "";
        }
    }

    /**
     * Clears the flags and every section list. footerItem, the hasNext flags and the LoadMoreState
     * objects keep their values.
     */
    private void resetState() {
        showLoading = false;
        showError = false;
        myMvLoading = false;
        likedMvLoading = false;
        followMvLoading = false;
        showFooter = false;
        sectionItems.clear();
        myMvItems.clear();
        likedMvItems.clear();
        followMvItems.clear();
        footerItems.clear();
    }

    /**
     * position is the section's state code (6, 7 or 8). isFirst is the changed flag passed in from
     * updateSections.
     */
    private void addSectionHeader(CcTabPresenter.LoadResult data, boolean isFirst,
                                  int position, String title,
                                  boolean loading) {
        ListState holder = new ListState();
        holder.visible = MineListUtils.isListExpanded(position);
        holder.stateCode = position;
        holder.title = title;
        fillSectionCount(data, isFirst, holder, loading, position);
        ItemHolder h = newItem(9, holder);
        sectionItems.put(position, h);
    }

    /**
     * When the section was reloaded, or the result has data, the count comes from the result and
     * is blank while in retry. Otherwise the previous header's subtitle is kept, e.g. in an
     * unchanged pass where liked failed, an old "12" is copied to the new header.
     */
    private void fillSectionCount(CcTabPresenter.LoadResult data, boolean isFirst,
                                  ListState holder, boolean loading,
                                  int position) {
        if (isFirst) {
            holder.subtitle = loading ? "" : countText(data);
        } else if (data.hasData) {
            holder.subtitle = loading ? "" : countText(data);
        } else {
            // 本次未取到数据时沿用之前的数量
            ItemHolder itemHolder = sectionItems.get(position);
            if (itemHolder != null && itemHolder.data != null) {
                holder.subtitle = ((ListState) itemHolder.data).subtitle;
            }
        }
    }

    /**
     * Uses opus.count, the total reported by the result, not the page size. Zero or no data gives
     * an empty string; a count of 37 gives "37".
     */
    private String countText(CcTabPresenter.LoadResult data) {
        if (data == null) {
            return "";
        }
        int count = 0;
        if (data.hasData) {
            count = data.opus.count;
        }
        if (count == 0) {
            return "";
        }
        return "" + count;
    }

    private ItemHolder newItem(int type, Object data) {
        ItemHolder holder = new ItemHolder();
        holder.type = type;
        holder.data = data;
        return holder;
    }

    /**
     * Persists the expanded state so that headers built later in addSectionHeader pick it up.
     * Codes without a header are ignored.
     */
    private void setSectionChecked(int state, boolean checked) {
        ItemHolder itemHolder = sectionItems.get(state);
        if (itemHolder == null || itemHolder.data == null) {
            return;
        }
        ListState item = (ListState) itemHolder.data;
        item.visible = checked;
        MineListUtils.setListExpanded(state, checked);
        reportSection(item, checked);
    }

    /**
     * State codes 6, 7 and 8 map to report ids 1, 2 and 3, with expanded reported as 4 and
     * collapsed as 5. Other codes send only the tab click.
     */
    private void reportSection(ListState data, boolean checked) {
        CcTabStats.reportTabClick(data.getDisplayType(), 6);
        switch (data.stateCode) {
            case 6:
                CcTabStats.reportItemStatus(null, 1, checked ? 4 : 5);
                break;
            case 7:
                CcTabStats.reportItemStatus(null, 2, checked ? 4 : 5);
                break;
            case 8:
                CcTabStats.reportItemStatus(null, 3, checked ? 4 : 5);
                break;
        }
    }

    /**
     * Checks the item count, then compares ids in order. A null source counts as changed, and a
     * result without data counts as unchanged. When all ids match, the new play counts are copied
     * into the held items, so the rows show current views without being replaced.
     */
    public boolean hasChanged(List<ItemHolder> source, CcTabPresenter.LoadResult target) {
        if (source == null) {
            return true;
        }
        if (target.hasData) {
            List<SvpLvOpus.SvpLvItem> newList = target.opus.list;
            int size = newList.size();
            if (size != countItems(source)) {
                return true;
            }
            List<SvpLvOpus.SvpLvItem> oldList = flattenItems(source);
            for (int i = 0; i < size; i++) {
                SvpLvOpus.SvpLvItem oldItem = oldList.get(i);
                SvpLvOpus.SvpLvItem newItem = CollectionUtils.getItem(newList, i);
                if (oldItem == null || newItem == null || !TextUtils.equals(oldItem.getLvId(),
                        newItem.getLvId())) {
                    return true;
                }
                // 播放数量需要特殊处理
                oldItem.views = newItem.views;
            }
        }
        return false;
    }

    /**
     * These setters only flip the shared state objects. Bound rows show the change on their next
     * bind, e.g. through the rebuildData that removeMyItem runs.
     */
    public void setMyLoadingVisible(boolean loading) {
        myMvLoadingState.loading = loading;
    }

    public void setLikedLoadingVisible(boolean loading) {
        likedMvLoadingState.loading = loading;
    }

    public void setFollowLoadingVisible(boolean loading) {
        followMvLoadingState.loading = loading;
    }

    public void setFooterLoadingVisible(boolean loading) {
        this.footerLoadingState.loading = loading;
    }

    /**
     * Row order is: login hint; then, for each present section, its header and, when expanded, a
     * retry row, an empty hint (data 1, 2 or 3) or its pairs plus a load-more row; then the spacer
     * (only without a login hint); then the footer retry or recommendation rows.
     */
    public void rebuildData() {
        if (DebugLog.enabled) {
            DebugLog.log("NavigationMineListAdapter", "onDataChange");
        }
        clearData();
        if (footerItem != null) {
            addData(footerItem);
        }
        // expand records whether the previous section is collapsed. It is written into each later
        // header's checked flag, and the spacer gets its inverse, e.g. mine collapsed, liked
        // expanded and follow collapsed give liked.checked true, follow.checked false and spacer
        // expanded false.
        boolean expand = false;
        // 我的
        ItemHolder section = sectionItems.get(6);
        if (section != null && section.data != null) {
            ListState item = (ListState) section.data;
            addData(section);
            if (item.visible) {
                if (myMvLoading) {
                    addData(newItem(22, myMvLoadingState));
                } else if (CollectionUtils.isEmpty(myMvItems) && !myMvHasNext) {
                    addData(newItem(20, 1));
                } else {
                    addData(myMvItems);
                    if (myMvHasNext) {
                        addData(newItem(19, myMvLoadingState));
                    }
                }
            } else {
                expand = true;
            }
        }
        // 我喜欢的
        section = sectionItems.get(7);
        if (section != null && section.data != null) {
            addData(section);
            ListState item = (ListState) section.data;
            item.checked = expand;
            expand = !item.visible;
            if (item.visible) {
                if (likedMvLoading) {
                    addData(newItem(22, likedMvLoadingState));
                } else if (CollectionUtils.isEmpty(likedMvItems) && !likedMvHasNext) {
                    addData(newItem(20, 2));
                } else {
                    addData(likedMvItems);
                    if (likedMvHasNext) {
                        addData(newItem(19, likedMvLoadingState));
                    }
                }
            }
        }
        // 关注的人发布
        section = sectionItems.get(8);
        if (section != null && section.data != null) {
            addData(section);
            ListState item = (ListState) section.data;
            item.checked = expand;
            expand = !item.visible;
            if (item.visible) {
                if (followMvLoading) {
                    addData(newItem(22, followMvLoadingState));
                } else if (CollectionUtils.isEmpty(followMvItems) && !followMvHasNext) {
                    addData(newItem(20, 3));
                } else {
                    addData(followMvItems);
                    if (followMvHasNext) {
                        addData(newItem(19, followMvLoadingState));
                    }
                }
            }
        }
        if (footerItem == null) {
            DiscoveryHeaderData data = new DiscoveryHeaderData();
            data.expanded = !expand;
            addData(newItem(11, data));
        }
        // In retry mode the title row is added here directly. Otherwise footerItems, when not
        // empty, already begins with its own title row.
        if (showFooter) {
            // 下面是推荐MV
            addData(newItem(13, null));
            // footer
            addData(newItem(22, footerLoadingState));
        } else if (!footerItems.isEmpty()) {
            addData(footerItems);
        }
        notifyDataSetChanged();
        // Two successive posts scroll down one pixel and then back, so the net offset is
        // unchanged. Every rebuild queues one such pair.
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (DebugLog.enabled) {
                        DebugLog.log("NavigationMineListAdapter", "onDataChange scrollBy: ");
                    }
                    recyclerView.scrollBy(0, 1);
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollBy(0, -1);
                        }
                    });
                }
            });
        }
    }

    /**
     * The listener receives the encoded selection, not a plain row index.
     */
    private void onMenuItemClick(MenuItem item, View view) {
        if (menuListener != null) {
            menuListener.onMenuItemClick(item, selectedPosition, view);
        }
    }

    /**
     * The selection must be stored first, because buildMenu and showMoreDialog both decode it.
     */
    public void selectItem(int position) {
        selectedPosition = position;
        if (selectionListener != null) {
            selectionListener.onPositionSelected(selectedPosition);
        }
        buildMenu();
        showMoreDialog();
    }

    /**
     * A new adapter is made on each call over the shared popupMenu. If the selected item cannot be
     * found, the dialog is built but never shown. The title is the song name, with " - singer"
     * added only when a song name exists.
     */
    private void showMoreDialog() {
        moreDialogAdapter = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {
            @Override
            public void onItemClick3(MenuItem item, View view) {
                onMenuItemClick(item, view);
            }
        });
        moreDialogAdapter.setMenu(popupMenu);
        moreDialogAdapter.notifyDataSetChanged();
        ListMoreDialog dialog = new ListMoreDialog(context, moreDialogAdapter);
        int position = MineCCTabFragment.getPosition(selectedPosition);
        int subIndex = MineCCTabFragment.getSubIndex(selectedPosition);
        SvpLvOpus.SvpLvItem data = findItem(position, subIndex);
        if (data == null) {
            return;
        }
        String title = "";
        if (!TextUtils.isEmpty(data.songName)) {
            title = data.songName;
            if (!TextUtils.isEmpty(data.singer)) {
                title = title + " - " + data.singer;
            }
        }
        dialog.setTitleText(title);
        dialog.setSubTitleText("竖屏MV");
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                moreDialogAdapter = null;
            }
        });
    }

    /**
     * Share is added when the item's type is 1 or the share setting is on, and the create entry is
     * always added. Liked items (lvItemType 2) get unfavourite, and own items (lvItemType 1) get
     * delete unless marked undeletable. Items tagged 3 or 4 get neither.
     */
    private void buildMenu() {
        popupMenu.clear();
        int position = MineCCTabFragment.getPosition(selectedPosition);
        int subIndex = MineCCTabFragment.getSubIndex(selectedPosition);
        if (position == -1 || position >= mDatas.size()) {
            return;
        }
        SvpLvOpus.SvpLvItem data = findItem(position, subIndex);
        if (data == null) {
            return;
        }
        boolean canShare = ShortVideoSettings.getBoolean("kugou_lv_canshare", false);
        if (data.type == 1 || canShare) {
            popupMenu.add(0, R.id.czr, 0, R.string.c_f)
                    .setIcon(R.drawable.bq);
        }
        popupMenu.add(0, com.zaltatro.common.R.id.pop_rightmenu_chuan, 0,
                        com.zaltatro.common.R.string.pop_rightmenu_my_create_cc)
                .setIcon(com.zaltatro.common.R.drawable.audio_list_item_rightmenu_chuan);

        if (data.lvItemType == 2) {
            popupMenu.add(0, R.id.czz, 0, com.zaltatro.common.R.string.pop_menu_unfav)
                    .setIcon(com.zaltatro.common.R.drawable.audio_list_item_rightmenu_unfav);
        } else if (data.lvItemType == 1 && !data.unDeletable) {
            popupMenu.add(0, R.id.czz, 0, com.zaltatro.common.R.string.delete)
                    .setIcon(R.drawable.bt);
        }
    }

    /**
     * The row position and sub-index come from view tags. If either tag is missing, unboxing the
     * null throws.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().report(v);
            } catch (Throwable t) {
            }
            int position = (Integer) v.getTag(R.id.c7x);
            int subIndex = (Integer) v.getTag(R.id.c7f);

            int selectPosition = MineCCTabFragment.withSubIndex(position, subIndex);
            selectItem(selectPosition);
        }
    };


    // 对外
    public SvpLvOpus.SvpLvItem findItem(int position, int subIndex) {
        // Out-of-range positions are clamped to the first or last row rather than rejected, e.g.
        // position 50 with 20 rows reads row 19. For pair rows, subIndex 0 picks the first item,
        // 1073741824 the second, and any other value gives null.
        if (position < 0) {
            position = 0;
        } else if (position >= getDatas().size()) {
            position = getDatas().size() - 1;
        }
        ItemHolder data = getItem(position);
        if (data == null) {
            return null;
        }
        if (data.data instanceof SvpLvOpus.SvpLvItem) {
            return (SvpLvOpus.SvpLvItem) data.data;
        }
        if (data.data instanceof List) {
            List list = (List) data.data;
            if (subIndex == 0 && list.size() > 0) {
                return (SvpLvOpus.SvpLvItem) list.get(0);
            }
            if (subIndex == 1073741824 && list.size() > 1) {
                return (SvpLvOpus.SvpLvItem) list.get(1);
            }
        }
        return null;
    }

    /**
     * Without fetchMore the section is replaced and not rebuilt here, since updateSections
     * rebuilds afterwards. With fetchMore the items are appended and the list is rebuilt. Example:
     * rows [a,b],[c] plus page d,e,f give [a,b],[c,d],[e,f].
     */
    public void addMyMvItems(CcTabPresenter.LoadResult result, boolean fetchMore) {
        if (result == null || !result.hasData) {
            return;
        }
        SvpLvOpus data = result.opus;
        myMvHasNext = data.hasNext;
        if (!fetchMore) {
            myMvItems.clear();
        }
        List<SvpLvOpus.SvpLvItem> list = data.list;
        if (list != null && !list.isEmpty()) {
            // 先补齐上一行未满的两列
            if (!myMvItems.isEmpty()) {
                ItemHolder preItem = myMvItems.get(myMvItems.size() - 1);
                if (preItem != null && preItem.data instanceof List) {
                    List preList = (List) preItem.data;
                    if (preList.size() < 2) {
                        // The carried item is removed from the result's own list, so the loop
                        // below starts at the page's second item.
                        preList.add(list.remove(0));
                        ((SvpLvOpus.SvpLvItem) preList.get(preList.size() - 1)).lvItemType = 1;
                    }
                }
            }
            List items = new ArrayList();
            for (int i = 0; i < list.size(); ++i) {
                SvpLvOpus.SvpLvItem svpLvItem = list.get(i);
                svpLvItem.lvItemType = 1;
                items.add(svpLvItem);
                if (items.size() == 2 || i == list.size() - 1) {
                    myMvItems.add(newItem(18, items));
                    items = new ArrayList();
                }
            }
        }
        if (fetchMore) {
            rebuildData();
        }
    }

    /**
     * If the removal leaves fewer than five rows while more exist, only the load-more state is set
     * to loading and the rows are not re-paired. Otherwise the remaining items are re-paired so a
     * gap closes up. Returns whether more should be fetched.
     */
    public boolean removeMyItem(String lvId) {
        boolean res = removeItemById(lvId, myMvItems, 6, myMvHasNext);
        if (res) {
            setMyLoadingVisible(true);
        } else {
            regroupItems(myMvItems, 1);
        }
        rebuildData();
        return res;
    }

    /**
     * Flattens every pair row and re-pairs the items in order, retagging lvItemType, e.g.
     * [a],[c,d] becomes [a,c],[d]. Rows whose data is not a list are dropped.
     */
    private void regroupItems(List<ItemHolder> items, int tagType) {
        List data = new ArrayList();
        for (int i = 0; i < items.size(); ++i) {
            ItemHolder item = items.get(i);
            if (item != null && item.data instanceof List) {
                data.addAll((List) item.data);
            }
        }
        items.clear();
        List group = new ArrayList();
        for (int i = 0; i < data.size(); ++i) {
            SvpLvOpus.SvpLvItem svpLvItem = (SvpLvOpus.SvpLvItem) data.get(i);
            svpLvItem.lvItemType = tagType;
            group.add(svpLvItem);
            if (group.size() == 2 || i == data.size() - 1) {
                items.add(newItem(18, group));
                group = new ArrayList();
            }
        }
    }

    /**
     * Same as removeMyItem for the liked section, with state code 7 and tag 2.
     */
    public boolean removeLikedItem(String lvId) {
        boolean res = removeItemById(lvId, likedMvItems, 7, likedMvHasNext);
        if (res) {
            setLikedLoadingVisible(true);
        } else {
            regroupItems(likedMvItems, 2);
        }
        rebuildData();
        return res;
    }

    /**
     * 删除指定条目并更新栏目数量，返回剩余条目过少且还有更多时需要重新加载
     */
    private boolean removeItemById(String lvId, List<ItemHolder> list, int typeCode, boolean hasNext) {
        if (CollectionUtils.isEmpty(list)) {
            return false;
        }
        boolean needLoadMore = false;
        Iterator<ItemHolder> iterator = list.iterator();
        // The labelled break leaves both loops right after the removal, so neither iterator is
        // advanced afterwards.
        search:
        while (iterator.hasNext()) {
            ItemHolder next = iterator.next();
            Object data = next.data;
            if (data instanceof List) {
                List slist = (List) data;
                Iterator slistIterator = slist.iterator();
                while (slistIterator.hasNext()) {
                    SvpLvOpus.SvpLvItem ssvpLvItem = (SvpLvOpus.SvpLvItem) slistIterator.next();
                    if (TextUtils.equals(ssvpLvItem.getLvId(), lvId)) {
                        if (slist.size() == 1) {
                            iterator.remove();
                        } else {
                            slistIterator.remove();
                        }
                        ItemHolder holder = sectionItems.get(typeCode);
                        if (holder != null && holder.data != null) {
                            ListState item = (ListState) holder.data;
                            int count = NumberParser.parseInt(item.subtitle);
                            setSectionCount(count > 0 ? count - 1 : count, typeCode);
                        }
                        if (CollectionUtils.sizeOf(list) < 5 && hasNext) {
                            needLoadMore = true;
                        }
                        break search;
                    }
                }
            } else if (data instanceof SvpLvOpus.SvpLvItem) {
                SvpLvOpus.SvpLvItem svpLvItem = (SvpLvOpus.SvpLvItem) data;
                if (TextUtils.equals(svpLvItem.getLvId(), lvId)) {
                    iterator.remove();
                    ItemHolder holder = sectionItems.get(typeCode);
                    if (holder != null && holder.data != null) {
                        ListState item = (ListState) holder.data;
                        int count = NumberParser.parseInt(item.subtitle);
                        setSectionCount(count > 0 ? count - 1 : count, typeCode);
                    }
                    if (CollectionUtils.sizeOf(list) < 5 && hasNext) {
                        needLoadMore = true;
                    }
                    break;
                }
            }

        }
        return needLoadMore;
    }

    /**
     * Same paging and carry-over as addMyMvItems, tagging items 2.
     */
    public void addLikedMvItems(CcTabPresenter.LoadResult result, boolean fetchMore) {
        if (result == null || !result.hasData) {
            return;
        }
        SvpLvOpus data = result.opus;
        likedMvHasNext = data.hasNext;
        if (!fetchMore) {
            likedMvItems.clear();
        }
        List<SvpLvOpus.SvpLvItem> list = data.list;
        if (list != null && !list.isEmpty()) {
            if (!likedMvItems.isEmpty()) {
                ItemHolder preItem = likedMvItems.get(likedMvItems.size() - 1);
                if (preItem != null && preItem.data instanceof List) {
                    List preList = (List) preItem.data;
                    if (preList.size() < 2) {
                        preList.add(list.remove(0));
                        ((SvpLvOpus.SvpLvItem) preList.get(preList.size() - 1)).lvItemType = 2;
                    }
                }
            }
            List items = new ArrayList();
            for (int i = 0; i < list.size(); ++i) {
                SvpLvOpus.SvpLvItem svpLvItem = list.get(i);
                svpLvItem.lvItemType = 2;
                items.add(svpLvItem);
                if (items.size() == 2 || i == list.size() - 1) {
                    likedMvItems.add(newItem(18, items));
                    items = new ArrayList();
                }
            }
        }
        if (fetchMore) {
            rebuildData();
        }
    }

    /**
     * Same paging and carry-over as addMyMvItems, tagging items 3.
     */
    public void addFollowMvItems(CcTabPresenter.LoadResult result, boolean fetchMore) {
        if (result == null || !result.hasData) {
            return;
        }
        SvpLvOpus data = result.opus;
        followMvHasNext = data.hasNext;
        if (!fetchMore) {
            followMvItems.clear();
        }
        List<SvpLvOpus.SvpLvItem> list = data.list;
        if (list != null && !list.isEmpty()) {
            if (!followMvItems.isEmpty()) {
                ItemHolder preItem = followMvItems.get(followMvItems.size() - 1);
                if (preItem != null && preItem.data instanceof List) {
                    List preList = (List) preItem.data;
                    if (preList.size() < 2) {
                        preList.add(list.remove(0));
                        ((SvpLvOpus.SvpLvItem) preList.get(preList.size() - 1)).lvItemType = 3;
                    }
                }
            }
            List items = new ArrayList();
            for (int i = 0; i < list.size(); ++i) {
                SvpLvOpus.SvpLvItem svpLvItem = list.get(i);
                svpLvItem.lvItemType = 3;
                items.add(svpLvItem);
                if (items.size() == 2 || i == list.size() - 1) {
                    followMvItems.add(newItem(18, items));
                    items = new ArrayList();
                }
            }
        }
        if (fetchMore) {
            rebuildData();
        }
    }

    /**
     * Rebuilds the recommendation rows from scratch on each call: a title row, then pairs tagged
     * 4, with no carry-over of an odd last item. A result without data leaves the old rows, while
     * a result with an empty list clears them.
     */
    public void setFooterItems(CcTabPresenter.LoadResult result, boolean fetchMore) {
        if (result == null || !result.hasData) {
            return;
        }
        footerItems.clear();
        List<SvpLvOpus.SvpLvItem> list = result.opus.list;
        if (list == null || list.isEmpty()) {
            footerItems.clear();
            if (fetchMore) {
                rebuildData();
            }
            return;
        }

        // 添加“你可能感兴趣”
        ItemHolder recItem = newItem(13, null);
        footerItems.add(recItem);

        List items = new ArrayList();
        for (int i = 0; i < list.size(); ++i) {
            SvpLvOpus.SvpLvItem svpLvItem = list.get(i);
            svpLvItem.lvItemType = 4;
            items.add(svpLvItem);
            if (items.size() == 2 || i == list.size() - 1) {
                footerItems.add(newItem(18, items));
                items = new ArrayList();
            }
        }
        if (fetchMore) {
            rebuildData();
        }
    }

    @Override
    public void setPlaylistType(int position) {

    }

    /**
     * Receives clicks from the recommendation title row and from the error row's retry text.
     */
    public interface ViewClickListener {
        void onViewClick(View v);
    }

    /**
     * Holder for type 1000.
     */
    class RefreshViewHolder extends KGRecyclerView.ViewHolder {

        private Button actionButton;

        public RefreshViewHolder(View itemView) {
            super(itemView);
            actionButton = (Button) itemView.findViewById(R.id.ml);
        }
    }

    class ErrorViewHolder extends KGRecyclerView.ViewHolder {
        /**
         * 65 dp, applied to both top and bottom and computed per holder from the application
         * context.
         */
        int padding = DisplayUtil.dpToPx(KGCommonApplication.getContext(), 65.0f);
        private TextView retryView;

        public ErrorViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            itemView.setPadding(0, padding, 0, padding);
            retryView = (TextView) itemView.findViewById(R.id.dus);

            retryView.setText("加载失败，轻触屏幕重试");
            // Shares clickListener with the recommendation title, so the listener gets both clicks
            // and can tell them apart by view.
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().report(v);
                    } catch (Throwable t) {
                    }
                    if (clickListener != null) {
                        clickListener.onViewClick(v);
                    }
                }
            });
        }
    }

    /**
     * Holder for type 1002; the layout needs no binding.
     */
    class LoadingViewHolder extends KGRecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Told the encoded selection from selectItem, before the menu is rebuilt.
     */
    interface PositionListener {
        void onPositionSelected(int position);
    }

}
