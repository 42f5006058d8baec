/*
 * A lighter share delegate on SimpleShareBase: it holds the typed share data, copies extras,
 * creates a ShareRequest on demand, and sends both share checks to a canShare that each subclass
 * must implement.
 */
package com.zaltatro.framework.share.action;

import android.content.Intent;

import com.zaltatro.common.datacollect.report.MusicReporter;
import com.zaltatro.common.share.model.ShareModel;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.sharev2.base.SimpleShareBase;

import java.util.HashMap;

public abstract class ShareDelegateBase<T> extends SimpleShareBase {
    protected static String logTag = ShareDelegate.class.getSimpleName();
    protected T shareData;
    private ShareRequest shareHelper;

    /**
     * Copies a non-null extra map into a fresh one; null leaves extras empty.
     */
    public ShareDelegateBase(T shareData,HashMap<String,Object> extra){
        this.shareData = shareData;
        this.extras = new HashMap<String, Object>();
        if (extra != null) {
            this.extras.putAll(extra);
        }
    }

    protected ShareRequest getShareHelper() {
        if (shareHelper == null) {
            shareHelper = new ShareRequest(activity);
        }
        return shareHelper;
    }

    /**
     * The data is attached before the inherited share runs; the share report follows whatever the
     * result was.
     */
    @Override
    protected boolean performShare(ShareItem clickedItem) {
        clickedItem.shareParams.data = shareData;

        final boolean result = super.performShare(clickedItem);

        MusicReporter.reportShare(source,clickedItem.shareParams);
        return result;
    }

    @Override
    protected ShareModel getShareModel() {
        // Reads the field directly, so the helper must already exist when this is called.
        if (shareHelper.hasImageShareHelper()) {
            return shareHelper.getImageShareHelper().getShareModel();
        }
        return null;
    }

    @Override
    public boolean checkBeforeShare(ShareItem item) {
        return canShare(item, true);
    }

    @Override
    public boolean checkShare(ShareItem item) {
        return canShare(item, false);
    }

    protected abstract boolean canShare(ShareItem shareItem, boolean beforeRealShare);

    /**
     * Every result is forwarded, and the helper is created if needed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getShareHelper().onActivityResult(requestCode, resultCode, data);
    }
}
