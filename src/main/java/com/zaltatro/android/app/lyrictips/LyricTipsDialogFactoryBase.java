/*
 * Maps the integer ROM type to a concrete guide object that supplies the setting path, action
 * title and support flag shown by the dialogs. Subclasses call createTipsInfo and wrap the result
 * in a dialog of their choice. Any ROM type not listed falls back to a generic guide.
 */
package com.zaltatro.android.app.lyrictips;

import android.content.Context;

import com.zaltatro.android.app.lyrictips.dialog.TipsDialog;
import com.zaltatro.android.app.permission.guide.BasePermissionGuide;
import com.zaltatro.android.app.permission.guide.ColorOsLyricTipsInfo;
import com.zaltatro.android.app.permission.guide.DefaultLyricTipsInfo;
import com.zaltatro.android.app.permission.guide.DesktopLyricTipsInfo;
import com.zaltatro.android.app.permission.guide.FallbackLyricTipsInfo;
import com.zaltatro.android.app.permission.guide.HuaweiLyricTipsInfo;
import com.zaltatro.android.app.permission.guide.MeizuLyricTipsInfo;
import com.zaltatro.android.app.permission.guide.MiuiLyricTipsInfo;
import com.zaltatro.android.app.permission.guide.OppoLyricTipsInfo;
import com.zaltatro.android.app.permission.guide.PermissionGuide;
import com.zaltatro.android.app.permission.guide.VivoLyricTipsInfo;

public abstract class LyricTipsDialogFactoryBase {
    /**
     * Each call builds a new guide and passes the ROM type on, so types sharing a class can still
     * differ inside it. Values without a case, such as 6, 17 or negatives, reach the fallback.
     */
    protected PermissionGuide createTipsInfo(Context ctx, int romType) {
        BasePermissionGuide info;
        switch (romType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 15:
                info = new DefaultLyricTipsInfo(ctx, romType);
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                info = new MiuiLyricTipsInfo(ctx, romType);
                break;
            // These are the same two types that LyricTipsDialogFactory routes to
            // LyricTipsTraceDialog.
            case 12:
            case 13:
                info = new DesktopLyricTipsInfo(ctx, romType);
                break;
            case 14:
                info = new HuaweiLyricTipsInfo(ctx, romType);
                break;
            case 16:
                info = new VivoLyricTipsInfo(ctx, romType);
                break;
            case 18:
            case 19:
                info = new OppoLyricTipsInfo(ctx, romType);
                break;
            case 20:
                info = new MeizuLyricTipsInfo(ctx, romType);
                break;
            case 5:
                info = new ColorOsLyricTipsInfo(ctx, romType);
                break;
            default:
                info = new FallbackLyricTipsInfo(ctx, romType);
        }
        return info;
    }

    /**
     * The meaning of permissionType is left to each subclass; OverlayPermissionTipsFactory ignores
     * it.
     */
    public abstract TipsDialog createDialog(Context context, int permissionType);
}
