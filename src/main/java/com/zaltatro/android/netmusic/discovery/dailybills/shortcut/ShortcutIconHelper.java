/*
 * Switches the launcher shortcut for the daily recommendation item between two icon states,
 * tracked by the DailyBillsPreference show-new-icon flag. refreshShortcut sets the new icon when
 * the birthday check and skin option 4 are both on and the flag is not yet set. It resets the icon
 * when the flag is set but the birthday check is off. Both paths walk the current drop layout and
 * change only the BubbleTextView children whose tagged ItemInfo has containerId meiriTuijianId.
 */
package com.zaltatro.android.netmusic.discovery.dailybills.shortcut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zaltatro.android.launcher.BubbleTextView;
import com.zaltatro.android.launcher.DefaultScreenConfig;
import com.zaltatro.android.launcher.ItemInfo;
import com.zaltatro.android.launcher.Launcher;
import com.zaltatro.android.launcher.ShortcutAndWidgetContainer;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillsPreference;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;

public class ShortcutIconHelper {
    // Switches the launcher shortcut between the special and the default icon
    public static void refreshShortcut(Context context) {
        boolean shownewicon = DailyBillsPreference.getInstance().shouldShowNewIcon();
        boolean dailyrecom = DateUtils2.isBirthdayToday();
        boolean currentBirthday = SkinManager2.getInstance().isEnabled(4);
        // Example: birthday true, skin option on and the flag false sets the icon; the flag true
        // with birthday false resets it; any other mix, such as birthday true with the skin option
        // off, leaves the icon as it is.
        if (dailyrecom && currentBirthday && !shownewicon) {
            Drawable drawable = createIconDrawable(context);
            setShortcutIcon(context, drawable);
        }
        else if (shownewicon && !dailyrecom) {
            resetShortcutIcon();
        }

    }

    public static void resetShortcutIcon() {

        // The flag acts as a guard: with no new icon shown there is nothing to reset, and it is
        // cleared before the launcher is touched.
        if (!DailyBillsPreference.getInstance().shouldShowNewIcon())
            return;
        DailyBillsPreference.getInstance().setShowNewIcon(false);
        Context context = KGCommonApplication.getContext();
        Bitmap bitmap = new ItemInfo(context,
                DefaultScreenConfig.meiriTuijianId, 0, 1, 1,
                -100, 5).createBitmap();
        ShortcutAndWidgetContainer layout = null;
        try {
            // A null anywhere along the launcher chain is logged, and the method then returns with
            // the flag already cleared.
            layout = Launcher.getInstance(context).getWorkspace().getCurrentDropLayout().getShortcutsAndWidgets();
        } catch (NullPointerException e) {
            DebugLog.e(e);
        }
        if (layout == null)
            return;

        ShortcutAndWidgetContainer container = layout;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (!(child instanceof BubbleTextView))
                continue;
            // Child tags must be ItemInfo; here the icon is set on that ItemInfo rather than on
            // the view itself.
            ItemInfo info = (ItemInfo) child.getTag();
            if (info.containerId == DefaultScreenConfig.meiriTuijianId)
                info.setIcon(bitmap);


        }
    }

    private static Drawable createIconDrawable(Context context) {
        // The flag is set before the icon reaches any view. setShortcutIcon clears it again if the
        // launcher chain fails, so the next refresh retries.
        DailyBillsPreference.getInstance().setShowNewIcon(true);
        Bitmap bitmap = new ItemInfo(context, DefaultScreenConfig.meiriTuijianId, 0, 1, 1, -100, 5).createBitmap();
        return new BitmapDrawable(bitmap);
    }

    public static void setShortcutIcon(Context context, Drawable drawable) {
        try {
            ShortcutAndWidgetContainer container = Launcher.getInstance(context).getWorkspace().getCurrentDropLayout().getShortcutsAndWidgets();
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (!(child instanceof BubbleTextView))
                    continue;
                ItemInfo info = (ItemInfo) child.getTag();
                // Only matching children get the drawable, so a page without the shortcut leaves
                // the flag set with no icon changed.
                if (info.containerId == DefaultScreenConfig.meiriTuijianId) {
                    ((BubbleTextView) child).setIcon(drawable);
                }
            }
        } catch (Exception e) {
            // Any failure, including a null along the launcher chain, clears the flag so
            // refreshShortcut tries again next time.
            e.printStackTrace();
            DailyBillsPreference.getInstance().setShowNewIcon(false);
        }
    }


}
