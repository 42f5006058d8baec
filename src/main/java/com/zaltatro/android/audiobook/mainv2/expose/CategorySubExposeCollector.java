/*
 * Turns exposure messages that carry an AbstractKGRecyclerAdapter into exposure reports. The base
 * page's shared walk passes each visible item to handleItem. handleItem queues a NavItem for each
 * CmmBookAlbum, keyed by its album id. onFlushItems then sends the queued batch under the module
 * and page names given at construction.
 */
package com.zaltatro.android.audiobook.mainv2.expose;

import android.os.Message;

import com.zaltatro.android.audiobook.entity.CmmBookAlbum;
import com.zaltatro.android.audiobook.mainv2.base.RecyclerExposePage;
import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;
import com.zaltatro.android.audiobook.mainv2.navigation.NavStatistics;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;

import java.util.List;

public class CategorySubExposeCollector extends RecyclerExposePage {
    public CategorySubExposeCollector(String moduleName, String pageName) {
        // The base constructor receives an empty string first, then pageName before moduleName;
        // keep this order if the signature is touched.
        super("", pageName, moduleName);
    }

    @Override
    protected boolean handleExposureMessage(Message msg) {
        super.handleExposureMessage(msg);
        AbstractKGRecyclerAdapter adapter = ExposeHelper.asRecyclerAdapter(msg.obj);
        // Any other payload, including null, returns false and queues nothing.
        if (adapter == null) {
            return false;
        } else {
            return handleExposeMessage(msg, adapter);
        }
    }

    @Override
    protected void onFlushItems(List<NavItem> items) {
        super.onFlushItems(items);
        // The report is sent after the base class's own flush handling and uses the moduleName and
        // pageName fields.
        NavStatistics.exposeModuleSimple(moduleName, pageName, items);
    }

    @Override
    protected void handleItem(Object result) {
        super.handleItem(result);
        // Results of any other type add nothing and are only logged as undisposed.
        if (result instanceof CmmBookAlbum) {
            if (DebugLog.enabled) {
                DebugLog.debug(logTag, "handleItem:CmmBookAlbum" + ((CmmBookAlbum) result).getAlbum_name());
            }
            addItem(new NavItem(((CmmBookAlbum) result).getAlbum_id()));
        } else {
            if (DebugLog.enabled) {
                DebugLog.error(logTag, "handleItem: end no dispose.");
            }
        }
    }

    @Override
    public String createLogTag() {
        return "CategorySubExposeCollector";
    }
}
