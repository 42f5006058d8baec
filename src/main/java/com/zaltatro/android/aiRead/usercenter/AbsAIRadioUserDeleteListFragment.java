package com.zaltatro.android.aiRead.usercenter;

import android.view.View;

import com.zaltatro.android.aiRead.api.AiReadApi;
import com.zaltatro.android.aiRead.entity.AIOpusCollectionModel;
import com.zaltatro.android.aiRead.entity.ModifyOpusCommModel;
import com.zaltatro.android.aiRead.playmgr.KGAIOpusData;
import com.zaltatro.android.audiobook.OpusItem;
import com.zaltatro.android.audiobook.entity.AIUserData;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The user's own works: each can be deleted (after a confirmation) from its owner's action.
 */
public abstract class AbsAIRadioUserDeleteListFragment extends AbsAIOpusTabFragment {

    @Override
    protected rx.Observable<AIOpusCollectionModel> requestWorks(int page, int pageSize) {
        return AiReadApi.getPrivateOpusList(page, pageSize);
    }

    @Override
    protected boolean showsOwnerActions(OpusItem item) {
        return item.getUserId() != 0 && item.getUserId() == UserPrefs.getValidUserId();
    }

    /** A work of the list was tapped: its radio opens. */
    public void onOpusItemClick(View view) {
        openWork(view);
    }

    @Override
    protected void onWorkClick(View view) {
        onOpusItemClick(view);
    }

    @Override
    protected void onOwnerAction(View view) {
        onDeleteClick(view, false);
    }

    /**
     * Asks to delete what the view carries as tag: a radio (AIUserData) when isRadio, else a work
     * (KGAIOpusData). Once confirmed and deleted, the list loads again.
     */
    public void onDeleteClick(View view, final boolean isRadio) {
        final Object tag = view.getTag();
        final String id;
        if (isRadio && tag instanceof AIUserData) {
            id = ((AIUserData) tag).getRadio_id();
        } else if (!isRadio && tag instanceof KGAIOpusData) {
            id = ((KGAIOpusData) tag).getProduction_id();
        } else {
            return;
        }
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setTitleVisible(false);
        dialog.setMessage(getString(isRadio ? R.string.ai_delete_radio_confirm : R.string.ai_delete_work_confirm));
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                delete(id, isRadio);
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        dialog.show();
    }

    private void delete(String id, boolean isRadio) {
        (isRadio ? AiReadApi.deleteRadio(id) : AiReadApi.deleteOpus(id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ModifyOpusCommModel>() {
                    @Override
                    public void call(ModifyOpusCommModel result) {
                        if (result != null && result.isSuccess()) {
                            loadData();
                        } else {
                            showDeleteFailed();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showDeleteFailed();
                    }
                });
    }

    private void showDeleteFailed() {
        ToastUtils.show(KGCommonApplication.getContext(),
                KGCommonApplication.getContext().getString(R.string.ai_delete_failed));
    }
}
