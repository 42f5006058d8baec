/*
 * Callbacks the red-packet dialogs use to report the user's choice, mostly passing the bound
 * TuHaoInfoEntity.
 */
package com.zaltatro.android.userCenter.newest.tuhao;

import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoInfoEntity;

/**
 * 红包弹窗统一回调接口
 */
public interface RedPacketDialogListener {

    /** 专辑红包确认 */
    void onAlbumConfirmed(TuHaoInfoEntity tuHaoInfo);

    /** VIP红包确认 */
    void onVipConfirmed(TuHaoInfoEntity tuHaoInfo);

    /**
     * The received dialog calls this from its cancel action with position 0.
     */
    void onMemberClicked(TuHaoInfoEntity tuHaoInfo, int position);

    /** 领取成功弹窗点击确认 */
    void onReceiveConfirmed();

    void onDismiss();
}
