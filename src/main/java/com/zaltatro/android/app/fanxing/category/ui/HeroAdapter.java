/*
 * Shows one game category's heroes as fixed-width cells, each with an icon, a name and a formatted
 * count, and opens a filtered room list when a cell is tapped. The owner supplies the list and its
 * type id through setHeroes, which replaces both and rebinds every cell. The category id, refresh
 * mode and fromOut flag fixed at construction are copied into each launch bundle. Cell size is
 * computed once from the screen width so that five cells share a row.
 */
package com.zaltatro.android.app.fanxing.category.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.category.entity.HomeListConfig;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.allinone.base.image.RequestManager;
import com.zaltatro.fanxing.category.entity.HeroItem;
import com.zaltatro.fanxing.pro.imp.classify.ClassifyMore;
import com.zaltatro.fanxing.ums.UmsAgent;

import java.util.List;

public class HeroAdapter extends RecyclerView.Adapter<HeroAdapter.HeroViewHolder> {

    private Activity activity;
    private List<HeroItem> heroes;
    /**
     * Type id of the current hero list; it is read when a cell is clicked, so it reflects the
     * latest setHeroes call rather than the value at bind time.
     */
    private int typeId;
    private int itemWidth;
    private int categoryId;//所属游戏分类
    private int refreshMode;
    private boolean fromOut;

    public HeroAdapter(Activity activity, int categoryId, int refreshMode, boolean fromOut) {
        this.activity = activity;
        // Five columns share the screen width minus 60dp of spacing, and integer division drops
        // any remainder; for example a 1080px screen at density 3 gives (1080 - 180) / 5 = 180px
        // per cell.
        itemWidth = (DisplayUtils.getScreenWidth(this.activity) - DisplayUtils.dipToPx(this.activity, 60f)) / 5;
        this.categoryId = categoryId;
        this.refreshMode = refreshMode;
        this.fromOut = fromOut;
    }

    /**
     * The list is held by reference, so later changes the caller makes to it appear only after
     * another notify.
     */
    public void setHeroes(int typeId, List<HeroItem> heroes) {
        this.heroes = heroes;
        this.typeId = typeId;
        notifyDataSetChanged();
    }

    @Override
    public HeroViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public HeroViewHolder createHolder(ViewGroup parent, int viewType) {
        return new HeroViewHolder(LayoutInflater.from(activity).inflate(R.layout.q4, parent, false));
    }

    @Override
    public void onBindViewHolder(HeroViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(HeroViewHolder holder, int position) {
        // A null list or an out-of-range position leaves the holder untouched, still showing its
        // previous content.
        if (heroes != null && position >= 0 && position < heroes.size()) {
            holder.bind(heroes.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return heroes != null ? heroes.size() : 0;
    }

    public class HeroViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView nameView;
        private TextView countView;

        public HeroViewHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.fo3);
            nameView = (TextView) view.findViewById(R.id.fo4);
            countView = (TextView) view.findViewById(R.id.fo5);

            // The root width is forced to itemWidth only when the inflated view already carries
            // layout params; inflating against the parent with attachToRoot false supplies them.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = itemWidth;
                view.setLayoutParams(layoutParams);
            }
            // The avatar is made square, itemWidth on both sides, so icons are the same size in
            // every column.
            ViewGroup.LayoutParams avatarParams = avatar.getLayoutParams();
            if (avatarParams != null) {
                avatarParams.width = itemWidth;
                avatarParams.height = itemWidth;
                avatar.setLayoutParams(avatarParams);
            }
        }

        public void bind(final HeroItem hero) {
            if (hero != null) {
                RequestManager.with(itemView.getContext()).load(hero.icon).setPlaceholderResId(R.drawable.of).into(avatar);
                nameView.setText(hero.heroName);
                // The count is inserted into a format string resource with starnNumber as its
                // argument.
                countView.setText(activity.getString(R.string.a4n, hero.starnNumber));
            } else {
                // A null hero clears both texts so a recycled holder does not keep the previous
                // hero's name; the avatar image is not reset here.
                nameView.setText("");
                countView.setText("");
            }
            // Each bind replaces the listener with one that captures this hero, so a recycled
            // holder never opens the item it showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if (hero != null) {
                        // Builds a classify tab from the adapter's category and the hero's name,
                        // and a single-page list config with no bottom bar titled with the hero
                        // name; the hero id goes in as SUB_ID so the opened list is narrowed to
                        // this hero.
                        ClassifyMore classifyMore = new ClassifyMore();
                        classifyMore.setcId(categoryId);
                        classifyMore.setcName(hero.heroName);
                        classifyMore.setRefreshMode(refreshMode);

                        HomeListConfig listConfig = new HomeListConfig();
                        listConfig.setExistBottomBar(false);
                        listConfig.setSinglePage(true);
                        listConfig.setEnterSource(4);
                        listConfig.setPageTitle(hero.heroName);
                        listConfig.setDisplayType(1);
                        // The empty-list text is set only when there is a name to put into it.
                        if (!TextUtils.isEmpty(hero.heroName)) {
                            listConfig.setEmptyDesc(activity.getString(R.string.a4l, hero.heroName));
                        }

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("KEY_CLASSIFY_TAB", classifyMore);
                        bundle.putInt("SUB_ID", hero.heroId);
                        bundle.putSerializable("KEY_HOME_LIST_CONFIG", listConfig);
                        bundle.putBoolean("IS_FROM_OUT", fromOut);
                        FragmentLauncher.startFragment(HomeListFragment.class, bundle);

                        // The click event carries the adapter's typeId, turned into a string, as
                        // one of its parameters.
                        UmsAgent.onEventWithTwoParams(activity, "fx_game_4968_heropage_click", "", typeId + "", "");
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                        // 数据采集异常不影响点击处理
                    }
                    handleClick(v);
                }
            });
        }
    }
}
