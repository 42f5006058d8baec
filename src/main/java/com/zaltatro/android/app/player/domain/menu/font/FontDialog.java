package com.zaltatro.android.app.player.domain.menu.font;

import android.content.Context;

import com.zaltatro.android.app.player.domain.menu.font.api.FontRequestResult.DataBean.FontsBean;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

import java.util.Locale;

/**
 * Asks before a lyric font is fetched. Type 1 is a free font, type 2 one for members; when
 * {@code needsMembership} is set the user is not a member yet and confirming leads to the
 * membership page instead of the download. The listener hears the confirm button only.
 */
public class FontDialog extends MessageDialog {

    public static final int TYPE_FREE = 1;
    public static final int TYPE_MEMBER = 2;

    public interface OnConfirmListener {
        void onConfirm();
    }

    private OnConfirmListener confirmListener;

    public FontDialog(Context context, FontsBean font, int fontType, boolean needsMembership) {
        super(context);
        String name = font != null && font.getName() != null ? font.getName() : "";
        setTitle(name);
        setMessage(buildMessage(name, font != null ? font.getSize() : 0, fontType, needsMembership));
        setButtonMode(BaseFragmentDialog.MODE_BOTH);
        setPositiveHint(needsMembership ? "开通VIP" : "下载");
        setNegativeHint("取消");
        setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    private static String buildMessage(String name, int sizeBytes, int fontType, boolean needsMembership) {
        if (needsMembership) {
            return "“" + name + "”是VIP专属字体，开通VIP后即可使用";
        }
        String size = sizeBytes > 0 ? "（" + formatSize(sizeBytes) + "）" : "";
        if (fontType == TYPE_MEMBER) {
            return "下载VIP专属字体“" + name + "”" + size + "？";
        }
        return "下载字体“" + name + "”" + size + "？";
    }

    private static String formatSize(int bytes) {
        if (bytes >= 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", bytes / (1024f * 1024f));
        }
        return String.format(Locale.US, "%.0fK", Math.max(1f, bytes / 1024f));
    }
}
