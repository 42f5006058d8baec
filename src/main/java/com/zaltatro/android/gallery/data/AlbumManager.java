/*
 * Holds the selected media items keyed by path with their 1-based selection order, tracks which
 * album is current, and builds the album list from one grouped media-store query. The selection
 * starts empty, and the current album starts as the recent album created in the constructor.
 * loadAlbums puts that album first and then adds one BucketAlbum per bucket row. Each bucket's
 * count is added to the recent album's total, and the first row's path becomes its cover.
 */
package com.zaltatro.android.gallery.data;

import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.util.Log;

import com.zaltatro.android.gallery.GalleryOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册数据管理
 */
public class AlbumManager {
    private List<MediaQuery> albums = new ArrayList();//该相册管理系统下的所有相册对象集合，内部封装有相册的相关信息和所包含的图片信息
    /**
     * Iteration follows insertion order, and removeItem relies on that order to renumber.
     */
    private LinkedHashMap<String, AlbumManager.ItemEntry> entries = new LinkedHashMap();//相册管理对于每一张被选中图片所创建图片对象的封装，添加删除都是通过它
    private MediaQuery allAlbum;//总相册
    private MediaQuery currentAlbum;//当前相册


    public AlbumManager() {
        this.allAlbum = new RecentAlbum(0, (String) null);//初始化一个‘最近’相册对象
        this.currentAlbum = this.allAlbum;//一开始当前相册就是总相册
    }

    public void addItem(MediaItem item) {//添加一个图片对象->新的图片对象
        // With two entries, a new path gets index 3. Re-adding a path already present keeps its
        // place in iteration order but replaces its entry, again with index size()+1.
        this.entries.put(item.getPath(), new AlbumManager.ItemEntry(item, this.entries.size() + 1));//创建一个manager中 MediaItem的封装对象，并计算它在这个相册中的序列
    }

    /**
     * Removing the first of three entries renumbers the other two as 1 and 2; a path not present
     * only triggers the renumbering.
     */
    public void removeItem(MediaItem item) {
        this.entries.remove(item.getPath());
        int index = 0;
        for (AlbumManager.ItemEntry entry : this.entries.values()) {
            ++index;
            entry.index = index;
        }
    }

    public List<MediaItem> getItems() {//获取相册缓存中所有图片对象
        // A new list is built on each call, so callers can change it without changing the
        // selection.
        ArrayList list = new ArrayList();
        for (AlbumManager.ItemEntry entry : this.entries.values()) {
            list.add(entry.item);
        }
        return list;
    }

    //获取相册缓存的尺寸
    public int getItemCount() {
        return this.entries.size();
    }

    //获取当前相册对象
    public MediaQuery getCurrentAlbum() {
        return this.currentAlbum;
    }
    //外部设置当前相册对象
    public void setCurrentAlbum(MediaQuery album) {
        this.currentAlbum = album;
    }

    public boolean containsItem(MediaItem item) {
        // A null item never counts as selected; other items are matched by path only.
        return item != null ? this.entries.containsKey(item.getPath()) : false;
    }

    //查询系统媒体库
    public List<MediaQuery> loadAlbums(Context context) {
        // The start time is used only for the duration logged below.
        long t = SystemClock.elapsedRealtime();
        this.albums.add(this.allAlbum);//将总相册也添加到相册集合的第一个位置
        int type = GalleryOptions.getInstance().getMediaType();

        SelectionQuery selection;//对媒体数据查询生成一个查询对象SelectionQuery
        // Media type 3 queries images and videos together. Any other value goes to
        // ModeSelectionQuery, which throws when its arguments are read unless the value is 1 or 2.
        if (type == 3) {
            selection = new AlbumManager.MixedSelectionQuery();//根据图片媒体类型，确定相册过滤条件的对象
        } else {
            selection = new AlbumManager.ModeSelectionQuery(type);
        }
        Cursor cursor = context.getContentResolver().query(GalleryOptions.filesUri, selection.getProjection(), selection.getSelection(), selection.getSelectionArgs(), "datetaken DESC");//根据查询实体 SelectionQuery所包含的图片过滤条件，在指定的媒体库路径上正式发起查询申请，然后得到结果的游标
        // With no cursor, the list is returned holding the recent album, with no rows added to its
        // count or cover.
        if (cursor == null) {
            return this.albums;
        } else {
            try {
            while (cursor.moveToNext()) {//遍历这个游标包含的每一个相册
                String name = cursor.getString(cursor.getColumnIndex("bucket_display_name"));//获取相册名称
                int count = cursor.getInt(cursor.getColumnIndex("cnt"));//获取伪字段cnt(COUNT(*) AS cnt）的值，即相册中的媒体数量
                String path = cursor.getString(cursor.getColumnIndex("_data"));//获取媒体文件的路径
                // Only the first row in cursor order sets the cover.
                if (this.allAlbum.coverPath == null) {
                    this.allAlbum.coverPath = path;  //把第一个获取到的媒体路径作为总相册的封面
                }
                this.albums.add(new BucketAlbum(name, count, path));
                // Buckets with 5 and 7 items give the recent album a count of 12.
                this.allAlbum.count += count;
            }
            long s;
            Log.d("Nick-PhotoSelect", "load album list: " + (s = SystemClock.elapsedRealtime() - t) + "ms");
            return this.albums;
            } finally {
                cursor.close();
            }
        }
    }

    private static class ItemEntry {//一个媒体图片对象的封装，用于在程序内部进行图片位置统计
        MediaItem item;
        /**
         * A 1-based position in selection order, renumbered on each removal.
         */
        int index;

        ItemEntry(MediaItem item, int index) {
            this.item = item;
            this.index = index;
        }
    }

    /**
     * 相册分桶查询
     */
    private static class ModeSelectionQuery implements SelectionQuery {
        private final int mode;

        public ModeSelectionQuery(int mode) {
            this.mode = mode;
        }

        public String[] getProjection() {
            return new String[]{"_id", "bucket_id", "bucket_display_name", "mime_type", "_data", "COUNT(*) AS cnt"};
        }

        public String[] getSelectionArgs() {
            String type = null;
            // Mode 2 maps to media_type 3 and mode 1 to media_type 1; any other mode throws here,
            // not in the constructor.
            if (this.mode == 2) {//确定要处理的媒体文件格式
                type = String.valueOf(3);//视频
            } else {
                if (this.mode != 1) {
                    throw new IllegalArgumentException("selection mode either ONLY_IMAGE or ONLY_VIDEO");
                }

                type = String.valueOf(1);//静态图片
            }

            return new String[]{type};//将即将用于查询媒体媒体的类型放入新的数组
        }

        public String getSelection() {
            // The unbalanced parentheses form a valid statement only once the provider wraps the
            // selection text in parentheses; each result row then stands for one bucket.
            return "media_type=? AND _size>0) GROUP BY (bucket_id";//借助括号在查询条件中拼出按相册分组
        }
    }

    private static class MixedSelectionQuery implements SelectionQuery {
        private MixedSelectionQuery() {
        }

        public String[] getProjection() {
            return new String[]{"_id", "bucket_id", "bucket_display_name", "mime_type", "_data", "COUNT(*) AS cnt"};
        }

        public String[] getSelectionArgs() {
            // The arguments fill the two placeholders in order.
            return new String[]{String.valueOf(1), String.valueOf(3)};
        }

        public String getSelection() {
            // The same grouping by bucket as ModeSelectionQuery, over both media types.
            return "(media_type=? OR media_type=?) AND _size>0) GROUP BY (bucket_id";
        }
    }
}
