/*
 * Chooses a tips dialog by permission type. Type 1 gets the compact identify-ball dialog. Every
 * other type gets the desktop lyric guide with a fixed title and primary text, using the tracing
 * subclass on ROM types 12 and 13. Both branches take the ROM-specific guide built by the base
 * class.
 */
package com.zaltatro.android.app.lyrictips;

import android.content.Context;

import com.zaltatro.android.app.lyrictips.dialog.IdentifyBallPermissionDialog;
import com.zaltatro.android.app.lyrictips.dialog.LyricTipsDialog;
import com.zaltatro.android.app.lyrictips.dialog.LyricTipsTraceDialog;
import com.zaltatro.android.app.lyrictips.dialog.TipsDialog;
import com.zaltatro.android.app.permission.guide.PermissionGuide;
import com.zaltatro.android.lyric.utils.RomUtils;

public class LyricTipsDialogFactory extends LyricTipsDialogFactoryBase {
    @Override
    public TipsDialog createDialog(Context ctx, int permissionType) {
        int romType = RomUtils.getRomType();
        PermissionGuide info = createTipsInfo(ctx, romType);
        // Only the value 1 is special-cased; all other values take the lyric guide branch.
        if (permissionType == 1) {
            return new IdentifyBallPermissionDialog(ctx, info);
        } else {
            LyricTipsDialog dialog;
            if (romType == 12 || romType == 13) {
                dialog = new LyricTipsTraceDialog(ctx, romType, info);
            } else {
                dialog = new LyricTipsDialog(ctx, romType, info);
            }
            // Set after construction, these override the primary text that LyricTipsDialog binds
            // from resources.
            dialog.setTitleText("桌面歌词指引");
            dialog.setPrimaryText("若您的桌面歌词未生效，可参考以下步骤");
            return dialog;
        }
    }
}
