/*
 * Binds the row shown for list entities of type 9, which holds a login button that opens the login
 * flow through LoginGuard with the context given at construction. The adapter routes the item with
 * isForViewType and binds it through convert. The row shows no entity data; bindLogout only sets
 * the click listener, replacing any listener left on a recycled view.
 */
package com.zaltatro.ktv.android.main.mine2;

import android.content.Context;
import android.view.View;

import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.ktv.android.common.adapter.multi.base.ItemViewDelegate;
import com.zaltatro.ktv.android.common.adapter.multi.base.ViewHolder;
import com.zaltatro.ktv.android.common.user.LoginGuard;
import com.zaltatro.ktv.android.main.entity.KtvMineListEntity;
import com.zaltatro.ktv.android.main.widget.KtvSkinableCornerButton;

public class LogoutItem implements ItemViewDelegate {

    private Context context;

    public LogoutItem(Context context) {
        this.context = context;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.ktvcom_mine_logout_view_layout;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return isLogoutEntity((KtvMineListEntity) item, position);
    }

    @Override
    public void convert(ViewHolder holder, Object item, int position) {
        bindLogout(holder, (KtvMineListEntity) item, position);
    }

    public boolean isLogoutEntity(KtvMineListEntity item, int position) {
        if (item.type == 9) {
            return true;
        }
        return false;
    }

    public void bindLogout(ViewHolder holder, KtvMineListEntity item, int position) {
        KtvSkinableCornerButton loginBtn = (KtvSkinableCornerButton) holder.getView(R.id.ktv_empty_login);
        // Click tracking runs first and its failures are swallowed, so LoginGuard.login is still
        // called when tracking throws.
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // 埋点失败不影响点击
                }
                LoginGuard.login(context);
            }
        });
    }

}
