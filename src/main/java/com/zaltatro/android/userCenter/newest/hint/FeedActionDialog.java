/*
 * Builds an action menu for one feed item and passes the chosen action to a caller-supplied
 * listener. The constructor looks up the option rows, routes their clicks to onClick, and calls
 * refreshActions once. refreshActions decides which rows show by comparing the item's owner with
 * the signed-in user id and by checking the item's top, hide, upload, share-link and allow fields.
 * A click is tracked, closes the dialog, and is then matched by view id to a notify method that
 * forwards the same item.
 */
package com.zaltatro.android.userCenter.newest.hint;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.MusicCircleBean;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.base.BaseDialog;
import com.zaltatro.common.environment.UserPrefs;

public class FeedActionDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Every callback receives the item the dialog was built with, and it fires only after the
     * dialog has been dismissed.
     */
    public interface ActionListener {

        void onShare(BaseFlowBean flowBean);

        void onTop(BaseFlowBean flowBean);

        void onHide(BaseFlowBean flowBean);

        void onReport(BaseFlowBean flowBean);

        void onDelete(BaseFlowBean flowBean);
    }

    private BaseFlowBean flowBean;

    private View shareView;
    private View topView;
    private View hideView;
    private View reportView;
    private View deleteView;
    private TextView topText;
    private TextView hideText;

    private ActionListener listener;

    /**
     * Every lookup below is used without a null check, so the option views must be findable once
     * super returns, and flowBean must be non-null for refreshActions.
     */
    public FeedActionDialog(Context context, BaseFlowBean flowBean) {
        super(context);

        this.flowBean = flowBean;

        topText = findViewById(R.id.jqc);
        hideText = findViewById(R.id.jqf);
        shareView = findViewById(R.id.jqb);
        topView = findViewById(R.id.jqh);
        hideView = findViewById(R.id.jql);
        deleteView = findViewById(R.id.jqe);
        reportView = findViewById(R.id.jqj);

        shareView.setOnClickListener(this);
        topView.setOnClickListener(this);
        hideView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        refreshActions();
    }

    private void refreshActions() {

        // Owner branch: report, hide and top start hidden, and only the rows for the user's own
        // items are reconsidered.
        if (flowBean.userId == UserPrefs.getValidUserId()) {

            PlayerUtils.hideViews(reportView, hideView, topView, findViewById(R.id.jqi), findViewById(R.id.jqk));

            long userId = UserPrefs.getValidUserId();
            // Top is offered only when topFlag is 0, a real user is signed in (id above 0) and
            // canLike accepts the item; for example, topFlag 1 keeps it hidden.
            if (flowBean.topFlag == 0 && userId > 0 && userId == flowBean.userId && canLike(flowBean)) {
                PlayerUtils.showViews(new View[]{topView});
            } else {
                PlayerUtils.hideViews(new View[]{topView});
            }

            //是我的动态
            if (!TextUtils.isEmpty(flowBean.shareLink)) {
                shareView.setVisibility(View.VISIBLE);
            } else {
                shareView.setVisibility(View.GONE);
            }

            // A MusicCircleBean whose upload failed hides share and delete, even when the
            // share-link check above showed share.
            if (flowBean instanceof MusicCircleBean && ((MusicCircleBean) flowBean).dynamicEntity != null
                    && ((MusicCircleBean) flowBean).dynamicEntity.isUploadingFailed) {
                PlayerUtils.hideViews(shareView, deleteView);
            }

            //置顶状态
            if (flowBean.isTopStatus) {
                // An item already on top hides the top row even if the check above showed it, and
                // the label is still switched to its toggled wording.
                PlayerUtils.hideViews(new View[]{topView});
                topText.setText("取消置顶该动态");
            } else {
                topText.setText("置顶该动态");
            }

            if (flowBean.isHideStatus) {
                hideText.setText("取消隐藏该动态");
            } else {
                hideText.setText("隐藏该动态");
            }

            PlayerUtils.hideViews(deleteView, findViewById(R.id.jqd));

        } else {

            // Non-owner branch: report starts hidden and is shown only for a music-circle item
            // whose entity passes canRetweet.
            PlayerUtils.hideViews(new View[]{reportView});
            if (flowBean instanceof MusicCircleBean) {
                MusicCircleBean obj = (MusicCircleBean) flowBean;
                if (obj.dynamicEntity != null && MusicCircleHelper.canRetweet(obj.dynamicEntity)) {
                    PlayerUtils.showViews(new View[]{reportView});
                }
            }
            PlayerUtils.hideViews(shareView, topView, deleteView, findViewById(R.id.jqd), findViewById(R.id.jqg), findViewById(R.id.jqi));
            // A null or empty allow counts as "all"; any other value, such as "friends", hides
            // report again even after canRetweet showed it.
            String allow = "all";
            if (flowBean.allow != null && flowBean.allow.length() != 0) {
                allow = flowBean.allow;
            }
            if (!"all".equals(allow)) {
                PlayerUtils.hideViews(new View[]{reportView});
            }
        }
    }

    /**
     * Returns true for the listed content types unless the item is a MusicCircleBean whose
     * sourceType is one of the two liked sources. For example, type 5 with "kdy_liked" gives
     * false, and type 12 falls through to false.
     */
    private static boolean canLike(BaseFlowBean flowBean) {
        switch (flowBean.contentType) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 31:
            case 32:
            case 61:
            case 62:
                if (flowBean instanceof MusicCircleBean) {
                    DynamicEntity dynamicEntity = ((MusicCircleBean) flowBean).dynamicEntity;
                    if (dynamicEntity != null) {
                        if ("kdy_liked".equals(dynamicEntity.sourceType)
                        || "shortvideo_liked".equals(dynamicEntity.sourceType)) {
                            return false;
                        }
                    }
                }
                return true;
        }

        return false;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected View[] createBodyViews() {
        LayoutInflater layoutInflater = getLayoutInflater();
        final View view = layoutInflater.inflate(R.layout.bhu, null);
        return new View[]{view};
    }

    /**
     * Each notify method does nothing without a listener, so the click then only closes the
     * dialog.
     */
    private void notifyShare() {
        if (listener != null) {
            listener.onShare(flowBean);
        }
    }

    private void notifyTop() {
        if (listener != null) {
            listener.onTop(flowBean);
        }
    }

    private void notifyHide() {
        if (listener != null) {
            listener.onHide(flowBean);
        }
    }

    private void notifyReport() {
        if (listener != null) {
            listener.onReport(flowBean);
        }
    }

    private void notifyDelete() {
        if (listener != null) {
            listener.onDelete(flowBean);
        }
    }

    public void handleClick(View view) {
        // Dismisses before dispatching, so the listener runs with the dialog already closed; an id
        // that isn't listed below only closes it.
        dismiss();

        switch (view.getId()) {
            case R.id.jqb:
                notifyShare();
                break;

            case R.id.jqh:
                notifyTop();
                break;

            case R.id.jql:
                notifyHide();
                break;

            case R.id.jqj:
                notifyReport();
                break;

            case R.id.jqe:
                notifyDelete();
                break;
        }
    }

    /**
     * Returns true for every item and ignores its argument.
     */
    public static boolean isEnabled(BaseFlowBean flowBean) {
        return true;
    }

    @Override
    public void onClick(View view) {
        // Any tracking failure is swallowed so the click still reaches handleClick.
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {
        }

        handleClick(view);
    }
}
