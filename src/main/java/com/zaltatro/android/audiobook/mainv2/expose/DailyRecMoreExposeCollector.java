/*
 * Collects album exposures from a daily-recommendation list. handleExposureMessage accepts either
 * an AlbumRecAdapter or an AdapterWrapper around one. handleRecExposure maps the visible window in
 * msg.arg1 and msg.arg2 onto adapter indices and passes each item to handleItem, which queues a
 * NavItem per AudioBookAlbumBean. flushPending then hands the queue to onFlushItems, which reports
 * it under a module name read from a string resource.
 */
package com.zaltatro.android.audiobook.mainv2.expose;

import android.os.Message;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.android.app.player.domain.menu.font.adapter.AdapterWrapper;
import com.zaltatro.android.audiobook.entity.AudioBookAlbumBean;
import com.zaltatro.android.audiobook.mainv2.base.RecyclerExposePage;
import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;
import com.zaltatro.android.audiobook.mainv2.navigation.NavStatistics;
import com.zaltatro.android.audiobook.rec.AlbumRecAdapter;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

public class DailyRecMoreExposeCollector extends RecyclerExposePage {

    public DailyRecMoreExposeCollector(String pageName) {
        super(pageName);
    }

    @Override
    protected boolean handleExposureMessage(Message msg) {
        super.handleExposureMessage(msg);
        if (DebugLog.enabled) {
            DebugLog.debug(logTag, "onHandle.adapter:" + (msg.obj == null ? "" : msg.obj.getClass().getSimpleName()));
        }
        AlbumRecAdapter adapter = null;
        // A wrapper whose inner adapter is not an AlbumRecAdapter leaves adapter null, so that
        // message is refused with false like any other payload.
        if (msg.obj instanceof AdapterWrapper) {
            RecyclerView.Adapter wrappedAdapter = ((AdapterWrapper) msg.obj).getAdapter();
            if (wrappedAdapter instanceof AlbumRecAdapter) {
                adapter = (AlbumRecAdapter) wrappedAdapter;
            }
        } else if (msg.obj instanceof AlbumRecAdapter) {
            adapter = (AlbumRecAdapter) msg.obj;
        }
        if (adapter == null) {
            return false;
        } else {
            return handleRecExposure(msg, adapter);
        }
    }

    private boolean handleRecExposure(Message msg, AlbumRecAdapter adapter) {

        int firstVisiblePosition = msg.arg1;
        int visibleItemCount = msg.arg2;
        // Header rows are subtracted so positions index the adapter's items: first visible 5, 2
        // headers and 4 visible give realPos 3, 4, 5 and 6.
        int adjustPos = firstVisiblePosition - getHeaderCount(msg.obj);

        if (DebugLog.enabled) {
            DebugLog.debug(logTag, "onHandle:" + firstVisiblePosition + "," + visibleItemCount + "," + adjustPos);
        }

        for (int i = 0; i < visibleItemCount; i++) {
            int realPos = adjustPos + i;

            // Negative positions fall on headers and positions at or past getItemCount are outside
            // the list; both are skipped instead of read, and the catch below still covers a list
            // that shrinks between the count check and get.
            if (realPos < 0 || realPos >= adapter.getItemCount()) {
                continue;
            }
            try {
                handleItem(adapter.getItems().get(realPos));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                if (DebugLog.enabled) {
                    DebugLog.error(e);
                }
            }
        }

        // Flushing once after the whole window sends one batch per message instead of one per
        // item.
        flushPending();

        return true;
    }

    @Override
    protected void handleItem(Object result) {
        super.handleItem(result);
        if (result instanceof AudioBookAlbumBean) {
            AudioBookAlbumBean itemInfo = (AudioBookAlbumBean) result;
            if (DebugLog.enabled) {
                DebugLog.debug(logTag, "handleItem:AudioBookAlbumBean:" + itemInfo.getAlbum_name());
            }
            addItem(new NavItem(itemInfo.getAlbum_id()));
        }
    }

    @Override
    protected void onFlushItems(List<NavItem> items) {
        // The module name comes from a string resource rather than a field, and the base
        // onFlushItems is not called.
        NavStatistics.exposeModuleSimple(KGCommonApplication.getContext()
                .getString(R.string.lbook_radio_nav_daily_rec_more_module), pageName, items);
    }

    @Override
    public String createLogTag() {
        return "DailyRecMoreExposeCollector";
    }
}
