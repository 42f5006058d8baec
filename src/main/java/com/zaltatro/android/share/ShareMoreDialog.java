package com.zaltatro.android.share;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.ActionSheetClickListener;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.sharev2.base.ShareBase;
import com.zaltatro.common.sharev2.tools.KGShareMainActivity;

/**
 * The channels beyond the share panel's grid: copy the link, or hand the share to the system's
 * share sheet. The chosen one goes to the share that the host activity runs.
 */
public class ShareMoreDialog extends BaseFragmentDialog {

    public ShareMoreDialog(final KGShareMainActivity activity) {
        super(activity);
        setTitle(R.string.share_panel_title);
        addOptionRow(channel(R.drawable.share_panel_other, R.string.share_more_copy_link, ShareBase.TYPE_COPY_LINK));
        addOptionRow(channel(R.drawable.share_panel_other, R.string.share_panel_other, ShareBase.TYPE_OTHER));
        setNegativeHint(R.string.share_panel_cancel);
        setOnDialogClickListener(new ActionSheetClickListener() {
            @Override
            public void onNegativeClick() {
                dismiss();
            }

            @Override
            public void onOptionClick(DialogOption option) {
                dismiss();
                ShareBase share = activity.getShare();
                if (share != null) {
                    share.onChannelSelected((ShareItem) option.getTag());
                }
            }
        });
    }

    private DialogOption channel(int iconRes, int nameRes, int type) {
        String name = getContext().getString(nameRes);
        DialogOption option = new DialogOption(name);
        option.setTag(new ShareItem(iconRes, name, type));
        return option;
    }
}
