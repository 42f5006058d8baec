/*
 * Base for an album: holds its title, count, cover path and the items loaded so far, and pages
 * through media-store rows using the SelectionQuery its subclass supplies. Each queryItems call
 * fetches up to 1000 rows after those already loaded and appends them. loading and hasMore let
 * AlbumLoader avoid overlapping or needless fetches.
 */
package com.zaltatro.android.gallery.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;

import com.zaltatro.android.gallery.GalleryOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

//该抽象类被RecentAlbum 与 BucketAlbum 继承
public abstract class MediaQuery {
    public String title;//相册名称
    public int count;//数量
    public String coverPath;//缩略图完整路径
    public List<MediaItem> items = new ArrayList();//相册中的图片媒体对象集合
    /**
     * Set by AlbumLoader before a page query starts and cleared when its result arrives.
     */
    public AtomicBoolean loading = new AtomicBoolean(false);
    public boolean hasMore = true;
    @SuppressLint({"InlinedApi"})
    protected static final String[] PROJECTION = new String[]{"_data", "mime_type", "width", "height", "_size"};
    private final SelectionQuery selection;//查询条件

    public MediaQuery(String title, int count, String coverPath) {
        this.title = title;
        this.count = count;
        this.coverPath = coverPath;
        // createSelection runs inside this constructor, before any subclass constructor body, so
        // it may use title but not fields that a subclass sets.
        this.selection = this.createSelection();//创建过滤条件
    }

    @SuppressLint({"InlinedApi"})
    public List<MediaItem> queryItems(Context context) {
        //向系统内容解析器发起拉取请求， filesUri  这个就是要查询的地址   getProjection需要查询的字段列表 getSelection 查询到cursor中的条件字符串  "date_modified desc limit 1000 offset " + this.items.size()查询到cursor中的排序方式
        Cursor cursor = context.getContentResolver().query(GalleryOptions.filesUri, this.selection.getProjection(), this.selection.getSelection(), this.selection.getSelectionArgs(), "date_modified desc limit 1000 offset " + this.items.size());
        if (cursor == null) {

            // With no cursor, items and hasMore stay as they were.
            return this.items;
        } else {
            // The offset is the current item count. After a full first page the next call asks for
            // rows from 1000 on; a page of 250 then leaves 1250 items and hasMore false. The
            // returned list is the album's own items list.
            int n = 0;
            while (cursor.moveToNext()) {//一边遍历 一边将查询到的数据创建为图片对象，并立即将其放入缓存
                ++n;
                this.items.add(new MediaItem(cursor.getString(cursor.getColumnIndex("_data")), cursor.getString(cursor.getColumnIndex("mime_type")), cursor.getLong(cursor.getColumnIndex("_size")), cursor.getInt(cursor.getColumnIndex("width")), cursor.getInt(cursor.getColumnIndex("height"))));
            }
            cursor.close();


            // When exactly 1000 rows exist, one more query returns 0 rows before hasMore turns
            // false.
            this.hasMore = n == 1000;
            return this.items;//获取到结果
        }
    }

    protected abstract SelectionQuery createSelection();//该方法将会调用其子类的具体实现
}
