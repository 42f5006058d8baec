/*
 * Reports which purchased books are visible in a grid-style list, where each row of
 * AlbumStoreAdapter2 holds getColumnCount books from an AlbumStoreDataAdapter. A message gives a
 * start position in arg1 and a visible count in arg2. Rows are turned into book indices, and each
 * book id is queued with addItem before flushPending is called. onFlushItems reports a pending
 * batch under the purchased-books module string.
 */
package com.zaltatro.android.audiobook.mainv2.expose.collector;

import android.os.Message;
import android.widget.ListAdapter;

import com.zaltatro.android.audiobook.mainv2.base.ExposePage;
import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;
import com.zaltatro.android.audiobook.mainv2.navigation.NavStatistics;
import com.zaltatro.android.netmusic.ablumstore.adapter.AlbumStoreAdapter2;
import com.zaltatro.android.netmusic.ablumstore.adapter.AlbumStoreDataAdapter;
import com.zaltatro.android.netmusic.ablumstore.entity.AlbumStoreItem;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

public class BuyedBookExposeCollector extends ExposePage {
    public BuyedBookExposeCollector(String pageName) {
        super(pageName);
    }

    @Override
    protected boolean handleExposureMessage(Message msg) {
        if (!(msg.obj instanceof ListAdapter)) {
            return false;
        }

        if (DebugLog.isDebug) {
            DebugLog.log(logTag, "onHandle.adapter:" + (msg.obj == null ? "" : msg.obj.getClass().getSimpleName()));
        }
        ListAdapter adapter = unwrapAdapter(msg.obj);
        int length = msg.arg2;
        // offset and end are row indices once headers are removed. If end is below 1, no data row
        // is covered and the method returns false.
        int offset = msg.arg1 - getHeaderCount(msg.obj);
        int end = offset + length;

        if (end < 1) {
            return false;
        }

        if (!(adapter instanceof AlbumStoreAdapter2)) {
            return false;
        }

        AlbumStoreAdapter2 wrapperAdapter = (AlbumStoreAdapter2) adapter;

        if (!(wrapperAdapter.getDataAdapter() instanceof AlbumStoreDataAdapter)) {
            return false;
        }

        AlbumStoreDataAdapter dataAdapter = (AlbumStoreDataAdapter) wrapperAdapter.getDataAdapter();
        int columnCount = wrapperAdapter.getColumnCount();

        // A range that starts among the headers gives a negative offset, which is clamped to 0 so
        // the loop starts at the first data row.
        offset = Math.max(offset, 0);
        for (int index = offset; index < end; index++) {
            if (index >= wrapperAdapter.getCount()) {
                continue;
            }
            for (int i = 0; i < columnCount; i++) {
                // Maps rows to books: with 3 columns, row 2 covers books 6, 7 and 8. A short last
                // row stops at the data count through the break.
                int dataIndex = index * columnCount + i;
                if (dataIndex >= dataAdapter.getCount() || dataIndex < 0) {
                    break;
                }
                AlbumStoreItem book = dataAdapter.getItem(dataIndex);
                // A null book is skipped without ending the rest of its row.
                if (book == null) {
                    continue;
                }
                NavItem navigationBean = new NavItem(book.getId());
                addItem(navigationBean);
                if (DebugLog.isDebug) {
                    DebugLog.log(logTag, "book.name:" + book.getName());
                }
            }
        }
        flushPending();
        return true;
    }

    @Override
    protected void onFlushItems(List<NavItem> pending) {
        NavStatistics.exposeModuleSimple(KGCommonApplication.getContext().getString(R.string
                .lbook_my_buyed_module), pageName, pending);
    }

    @Override
    public String createLogTag() {
        return "BuyedBookExposeCollector";
    }
}
