/*
 * Base ListView adapter that splits playlists into a created group and a favorited group, each led
 * by a header row that opens or closes it. setPlaylists copies the input and calls rebuildItems,
 * which derives items, the rows shown, from playlists. A header is a placeholder Playlist with
 * list id -1 for created or -2 for favorited, and its song count holds the group size. getView
 * draws headers itself and hands item rows to subclass hooks for divider visibility, extra binding
 * and cover loading, while showDividers decides whether the favorited group appears at all.
 */
package com.zaltatro.android.kuqun.create.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 分组的播放列表Adapter
 */
public abstract class PlaylistGroupAdapter extends BaseAdapter {
    // 分组的展开状态：created, favorited
    private boolean expandedCreated = true;
    private boolean expandedFavorited = true;

    // 分组的项目数
    private int createdCount = 0;
    private int favoritedCount = 0;

    /**
     * From fragment.getActivity() at construction; used only to inflate rows.
     */
    private Context context;

    private Fragment fragment;

    /**
     * Rows as shown, headers plus members of open groups; getCount, getItem and getView read only
     * this.
     */
    private ArrayList<Playlist> items;

    /**
     * Copy of the last non-null input, kept so toggling a group can rebuild items without new
     * data.
     */
    private ArrayList<Playlist> playlists;

  

    @Override
    public Object getItem(int position) {
        // Clamped by getPlaylist, so out-of-range positions give the first or last row, and null
        // only when there are no rows.
        return getPlaylist(position);
    }

    /**
     * 构造函数
     * 
     * @param fragment -- 所在的Fragment
     */
    public PlaylistGroupAdapter(Fragment fragment) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
 
        items = new ArrayList<Playlist>();
        playlists = new ArrayList<Playlist>();
    }

    /**
     * 设置新数据
     * 
     * @param newPlaylists -- 新数据
     */
    public void setPlaylists(ArrayList<Playlist> newPlaylists) {
        // A null list is ignored and leaves the current rows.
        if (newPlaylists != null) {
            playlists.clear();
            playlists.addAll(newPlaylists);

            // 默认展开
            expandedCreated = true;
            // Both groups reopen on new data; the 0 passed to rebuildItems matches neither header
            // id, so nothing is toggled.
            expandedFavorited = true;
 
            // 重建列表
            rebuildItems(0);

            // 通知更新
            notifyDataSetChanged();
        }
    }

    /**
     * 重建展示的项目
     * 
     * @param group 分组ID
     */
    private void rebuildItems(int group) {
        // 改变分组的展开状态
        if (group == -1) {
            // -1 and -2 are the header ids, so a header click passes its own id to flip its group.
            expandedCreated = !expandedCreated;
        } else if (group == -2) {
            expandedFavorited = !expandedFavorited;
        }

        // 重建列表
        ArrayList<Playlist> created = new ArrayList<Playlist>();
        ArrayList<Playlist> favorited = new ArrayList<Playlist>();
        // Counts include every playlist of a type even when its group is closed, so a closed
        // header still shows the group size.
        createdCount = favoritedCount = 0;
        Playlist p;
        for (Iterator<Playlist> it = playlists.iterator(); it.hasNext();) {
            p = it.next();
            // Type 1 is favorited; every other type counts as created.
            if (p.getListType() == 1) {
                // 收藏的歌单
                if (expandedFavorited) {
                    favorited.add(p);
                }
                ++favoritedCount;
            } else {
                // 创建的歌单
                if (expandedCreated) {
                    created.add(p);
                }
                ++createdCount;
            }
        }

        // 分组有项目或已收起时，在最前面加一个分组行
        if (created.size() > 0 || !expandedCreated) {
            // E.g. 2 created and 3 favorited with created closed gives items: header -1 (2),
            // header -2 (3), then the three favorited. An open group with no playlists gets no
            // header.
            p = new Playlist();
            p.setListId(-1);
            p.setSongCount(createdCount);
            created.add(0, p);
        }

        if (favorited.size() > 0 || !expandedFavorited) {
            p = new Playlist();
            p.setListId(-2);
            p.setSongCount(favoritedCount);
            favorited.add(0, p);
        }

        // 更新展示列表
        items.clear();
        items.addAll(created);
        // With showDividers false the favorited group, header included, is left out.
        if (showDividers()) {
            items.addAll(favorited);
        }
        // Notifies on its own, so a header toggle redraws at once; setPlaylists notifies again
        // after this.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * 获取当前播放列表
     * 
     * @param position 当前选择项目
     * @return 当前列表
     */
    public Playlist getPlaylist(int position) {
        // E.g. with 5 rows, -3 becomes 0 and 9 becomes 4; with no rows the clamp yields -1 and
        // null is returned.
        if (position < 0) {
            position = 0;
        } else if (position >= getCount()) {
            position = getCount() - 1;
        }
        return (position >= 0 && position < getCount()) ? items.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Playlist playlist;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.kg_kuqun_cloud_item, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions past the current rows return the view unbound.
        if (position >= items.size()) {
            return convertView;
        }
        playlist = items.get(position);
        // 显示对象
        if (playlist.getListId() == -1 || playlist.getListId() == -2) {
            holder.groupView.setVisibility(View.VISIBLE);
            holder.itemView.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
            if (playlist.getListId() == -1) {
                holder.groupText.setText("自建的歌单(" + playlist.getSongCount() + ")");
                if (expandedCreated) {
                    holder.groupIcon.setImageResource(R.drawable.svg_kg_common_arrow_toward_up);
                    holder.groupIcon.setContentDescription("收起");
                } else {
                    holder.groupIcon.setImageResource(R.drawable.svg_kg_common_arrow_toward_down);
                    holder.groupIcon.setContentDescription("展开");
                }
            } else {
                holder.groupText.setText("收藏的歌单(" + playlist.getSongCount() + ")");
                if (expandedFavorited) {
                    holder.groupIcon.setImageResource(R.drawable.svg_kg_common_arrow_toward_up);
                    holder.groupIcon.setContentDescription("收起");
                } else {
                    holder.groupIcon.setImageResource(R.drawable.svg_kg_common_arrow_toward_down);
                    holder.groupIcon.setContentDescription("展开");
                }
            }
            // 设置切换事件
            View.OnClickListener toggle = new View.OnClickListener() {
                public void toggleGroup(View v) {
                    // playlist is this row's header, so its id picks the group that rebuildItems
                    // flips.
                    rebuildItems(playlist.getListId());
                }

                @Override
                public void onClick(View view) {
                    // Tracking is wrapped so its failure never blocks the toggle.
                    try {
                        com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(view);
                    } catch (Throwable e) {
                    }
                    toggleGroup(view);
                }
            };
            holder.groupView.setOnClickListener(toggle);
            holder.groupIcon.setOnClickListener(toggle);
        } else {
            // 隐藏分组行
            holder.groupView.setVisibility(View.GONE);

            // 播放列表
            holder.itemView.setVisibility(View.VISIBLE);

            // 子类可以选择扩展
            onBindExtra(holder.itemView, position);

            // 分隔条
            setItemVisibility(holder.divider, expandedCreated ? createdCount : 0, position);

            // 显示列表名
            holder.nameText.setText(playlist.getListName());

            // 显示歌曲数目
            holder.countText.setText(playlist.getSongCount() + "首");

            // 加载图片
            loadCover(fragment,holder.coverImage,playlist);
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they shift whenever a group is toggled.
        return position;
    }

    // 列表项的ViewHolder
    private class ViewHolder {
        public View groupView;
        public View itemView;

        // 分组行容器
        private TextView groupText;
        private ImageButton groupIcon;

        // 统计信息
        public ImageView coverImage;
        public TextView nameText;
        public TextView countText;
        // 底下分割线
        public View divider;

        public ViewHolder(View container) {
            // getView reads this tag back to reuse the holder for recycled rows.
            container.setTag(this);

            // 分组行
            groupView = container.findViewById(R.id.playlist_group);
            itemView = container.findViewById(R.id.playlist_item);

            // 组行
            groupText = (TextView) container.findViewById(R.id.playlist_group_text);
            groupIcon = (ImageButton) container.findViewById(R.id.playlist_group_icon);

            // 统计信息
            coverImage = (ImageView) container.findViewById(R.id.playlist_pix_image);
            nameText = (TextView) container.findViewById(R.id.playlist_listname);
            countText = (TextView) container.findViewById(R.id.playlist_number);

            // 分割线
            divider = container.findViewById(R.id.divider);
            // The song count view is forced visible whatever the layout says.
            countText.setVisibility(android.view.View.VISIBLE);
        }
    }

    // 是否显示收藏的歌单分组
    protected abstract boolean showDividers();

    // 设置条目的可见性
    protected abstract void setItemVisibility(View view, int recommendCount, int position);

    // 子类可以选择扩展
    protected abstract void onBindExtra(View view, int position);

    // 加载图片
    protected abstract void loadCover(Fragment fragment, ImageView imageView, Playlist playlist);
}
