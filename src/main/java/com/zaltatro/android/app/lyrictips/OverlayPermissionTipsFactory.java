/*
 * Builds an overlay permission dialog around the ROM-specific guide for the current device.
 */
package com.zaltatro.android.app.lyrictips;

import android.content.Context;

import com.zaltatro.android.app.lyrictips.dialog.OverlayPermissionDialog;
import com.zaltatro.android.app.lyrictips.dialog.TipsDialog;
import com.zaltatro.android.app.permission.guide.PermissionGuide;
import com.zaltatro.android.lyric.utils.RomUtils;

public class OverlayPermissionTipsFactory extends LyricTipsDialogFactoryBase {
    @Override
    public TipsDialog createDialog(Context ctx, int permissionType) {
        int romType = RomUtils.getRomType();
        PermissionGuide info = createTipsInfo(ctx, romType);
        // permissionType is not read, so every call yields an OverlayPermissionDialog.
        return new OverlayPermissionDialog(ctx, info);
    }
}
