package com.zaltatro.android.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.BackgroundExecutor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the home-screen layout in its own database (one row per shortcut: container, screen,
 * cell, span and rank) and loads it for the launcher: the stored layout, or the default one
 * (DefaultScreenConfig) the first time, handed to the listener on the main thread.
 */
public class ItemDbWriter {

    /** Hears what the loader does with the home screen. */
    public interface Listener {
        /** The items are about to be bound again: drop the bound ones. */
        void onLoadReset();

        void onItemsRemoved(ArrayList<Long> removed);

        void bindItems(ArrayList<ItemInfo2> shortcuts, int start, int end, boolean forceAnimateIcons);

        void addScreenId(int screenId);

        void onBindFinished();
    }

    private static final String TABLE = "launcher_items";
    private static final Map<Long, ContentValues> PENDING = new LinkedHashMap<>();
    private static LayoutDb db;

    private Listener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The layout that preload read, taken by the next startLoader. */
    private ArrayList<ItemInfo2> preloaded;

    public ItemDbWriter(Listener listener) {
        this.listener = listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Reads the layout on a background thread ahead of the launcher, so that binding it is quick. */
    public void preload() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<ItemInfo2> items = loadLayout();
                synchronized (ItemDbWriter.this) {
                    preloaded = items;
                }
            }
        });
    }

    /** The stored layout, or the default one (stored now) the first time. */
    private ArrayList<ItemInfo2> loadLayout() {
        ArrayList<ItemInfo2> items = new ArrayList<>();
        List<ItemInfo2> stored = loadAllItems();
        if (stored.isEmpty()) {
            Context context = KGCommonApplication.getContext();
            for (ItemInfo item : DefaultScreenConfig.loadDefaultShortcuts(context)) {
                update(listener, item, item.container, item.screenId, item.cellX, item.cellY, item.spanX,
                        item.spanY, true);
                items.add(item);
            }
            flush();
        } else {
            Context context = KGCommonApplication.getContext();
            for (ItemInfo2 row : stored) {
                items.add(toShortcut(context, row));
            }
        }
        return items;
    }

    /** A stored row as a shortcut that the launcher can show. */
    private static ItemInfo toShortcut(Context context, ItemInfo2 row) {
        ItemInfo item = new ItemInfo(context, (int) row.itemId, (int) row.screenId, row.cellX, row.cellY,
                (int) row.container);
        item.id = row.id;
        item.spanX = row.spanX;
        item.spanY = row.spanY;
        item.rank = row.rank;
        if (row.title != null) {
            item.title = row.title;
        }
        return item;
    }

    private static synchronized LayoutDb getDb() {
        if (db == null) {
            db = new LayoutDb(KGCommonApplication.getContext());
        }
        return db;
    }

    /**
     * Moves the item to the given place and stores it; a deferred write waits for flush, so that a
     * whole relayout is written at once.
     */
    public static void update(Listener launcher, ItemInfo2 item, long container, long screenId, int cellX, int cellY,
            int spanX, int spanY, boolean deferred) {
        item.container = container;
        item.screenId = screenId;
        item.cellX = cellX;
        item.cellY = cellY;
        item.spanX = spanX;
        item.spanY = spanY;
        ContentValues values = toValues(item);
        synchronized (PENDING) {
            PENDING.put(item.id, values);
        }
        if (!deferred) {
            flush();
        }
    }

    /** Writes the deferred updates. */
    public static void flush() {
        List<ContentValues> rows;
        synchronized (PENDING) {
            rows = new ArrayList<>(PENDING.values());
            PENDING.clear();
        }
        if (rows.isEmpty()) {
            return;
        }
        SQLiteDatabase database = getDb().getWritableDatabase();
        database.beginTransaction();
        try {
            for (ContentValues row : rows) {
                database.insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public static void delete(ItemInfo2 item) {
        synchronized (PENDING) {
            PENDING.remove(item.id);
        }
        getDb().getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(item.id)});
    }

    /** The stored layout, in container, screen and cell order; empty before the first save. */
    public static List<ItemInfo2> loadAllItems() {
        flush();
        List<ItemInfo2> items = new ArrayList<>();
        Cursor cursor = getDb().getReadableDatabase().query(TABLE, null, null, null, null, null,
                "container DESC, screen, cell_x, cell_y");
        try {
            while (cursor.moveToNext()) {
                ItemInfo2 item = new ItemInfo2();
                item.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                item.itemId = cursor.getLong(cursor.getColumnIndexOrThrow("item_id"));
                item.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                item.container = cursor.getLong(cursor.getColumnIndexOrThrow("container"));
                item.screenId = cursor.getLong(cursor.getColumnIndexOrThrow("screen"));
                item.cellX = cursor.getInt(cursor.getColumnIndexOrThrow("cell_x"));
                item.cellY = cursor.getInt(cursor.getColumnIndexOrThrow("cell_y"));
                item.spanX = cursor.getInt(cursor.getColumnIndexOrThrow("span_x"));
                item.spanY = cursor.getInt(cursor.getColumnIndexOrThrow("span_y"));
                item.rank = cursor.getInt(cursor.getColumnIndexOrThrow("rank"));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * Loads the layout on a background thread (the preloaded one when there is one; the defaults,
     * stored, the first time) and binds it on the main thread.
     */
    public void startLoader() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<ItemInfo2> cached;
                synchronized (ItemDbWriter.this) {
                    cached = preloaded;
                    preloaded = null;
                }
                final ArrayList<ItemInfo2> items = cached != null ? cached : loadLayout();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        listener.onLoadReset();
                        listener.bindItems(items, 0, items.size(), false);
                        listener.onBindFinished();
                    }
                });
            }
        });
    }

    private static ContentValues toValues(ItemInfo2 item) {
        ContentValues values = new ContentValues();
        values.put("_id", item.id);
        values.put("item_id", item.itemId);
        values.put("title", item.title);
        values.put("container", item.container);
        values.put("screen", item.screenId);
        values.put("cell_x", item.cellX);
        values.put("cell_y", item.cellY);
        values.put("span_x", item.spanX);
        values.put("span_y", item.spanY);
        values.put("rank", item.rank);
        return values;
    }

    private static class LayoutDb extends SQLiteOpenHelper {
        LayoutDb(Context context) {
            super(context, "launcher_layout.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, item_id INTEGER, title TEXT,"
                    + " container INTEGER, screen INTEGER, cell_x INTEGER, cell_y INTEGER, span_x INTEGER,"
                    + " span_y INTEGER, rank INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
