/*
 * Shows a giveaway report dialog in one of two modes. bindVipStatus fills it as a VIP-days report
 * and sets mode 0. bindAlbumStatus restyles and relabels it as an album claim report and sets mode
 * 1. The constructor sizes the window, inflates the layout and sizes the views from the screen
 * width, so a bind method must run after construction. onClick records tracking and passes the
 * view to handleClick, which dismisses the dialog and then calls the AlbumDialogListener, choosing
 * the callback by view id and mode.
 */
package com.zaltatro.android.userCenter.newest.tuhao;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoInfoEntity;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;

import java.util.Locale;

/**
 * 专辑，  补充专辑，领取专辑
 */
public class TuhaoAlbumDialog extends BaseDialog implements View.OnClickListener {


    private RoundedImageView coverImage;
    private View coverContainer;
    private ImageView badgeImage;
    private View bottomContainer;
    private TextView reportTitle;
    private TextView vipDaysText;
    private TextView scopeText;
    private TextView remainCountText;
    private TextView claimedCountText;
    private TextView claimButton;
    /**
     * Cover width in pixels, computed once in initViews; the bottom container height is derived
     * from it.
     */
    private int dialogWidth;
    /**
     * Optional; every callback is skipped while it is null.
     */
    private AlbumDialogListener listener;
    /**
     * 0 after bindVipStatus and 1 after bindAlbumStatus, and 0 if neither has run. It decides
     * which callback the supplement button fires and is passed on with claim clicks.
     */
    private int mode;
    private TextView supplementButton;

    public TuhaoAlbumDialog(Context context) {
        super(context, R.style.ew);
        // The window is sized before the content is set. initViews must follow setContentView
        // because it looks up views in the inflated layout.
        setupWindow();
        setContentView(R.layout.bdx);
        initViews();
    }

    private void initViews() {
        //小于0.75就是高，否则就是取0.5
        int width = DisplayUtils.getScreenWidth();
        float ratio = (float) width / DisplayUtils.getScreenHeight();
        // Screens wider than 3:4 use half the screen width as the base. Example: 1080x2340 gives a
        // ratio of 0.46, so width stays 1080 and dialogWidth = (int)(1080 * 0.736) = 794.
        if (ratio > 0.75F) {
            width /= 2;
        }
        dialogWidth = (int) (width * 0.736F);
        coverContainer = findViewById(R.id.jiy);
        coverImage = findViewById(R.id.jj1);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) coverContainer.getLayoutParams();
        layoutParams.width = dialogWidth;
        coverContainer.setLayoutParams(layoutParams);
        badgeImage = findViewById(R.id.jiz);
        bottomContainer = findViewById(R.id.jj0);
        reportTitle = findViewById(R.id.jj3);
        vipDaysText = findViewById(R.id.jj6);
        scopeText = findViewById(R.id.jj_);
        remainCountText = findViewById(R.id.jjb);
        claimedCountText = findViewById(R.id.jje);
        claimButton = findViewById(R.id.jjg);
        supplementButton = findViewById(R.id.jjh);
        findViewById(R.id.jiw).setOnClickListener(this);
        coverContainer.setOnClickListener(this);
        claimButton.setOnClickListener(this);
        supplementButton.setOnClickListener(this);
        findViewById(R.id.jix).setOnClickListener(this);
        // Runs last because it reads dialogWidth.
        adjustContainerHeight();
    }


    public void setListener(AlbumDialogListener listener) {
        this.listener = listener;
    }


    public void bindVipStatus(TuHaoInfoEntity entity) {
        mode = 0;
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Mode 0 styling: a pale solid claim button and a left-to-right gradient supplement
        // button. The very large corner radius gives both buttons pill ends.
        gradientDrawable.setColor(0xffffe7e7);
        gradientDrawable.setCornerRadius(1000F);
        claimButton.setBackground(gradientDrawable);

        gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(1000);
        gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        gradientDrawable.setColors(new int[]{0xffff7758, 0xffff5581});
        supplementButton.setBackground(gradientDrawable);
        PlayerUtils.hideViews(
                findViewById(R.id.jj8)
        );
        // Non-VIP users see the day count, with a friends-only scope when rank is 2 and "all"
        // otherwise. VIP users get a masked day count and scope "all".
        if (!entity.isVip()) {
            vipDaysText.setText(String.format(Locale.CHINA, "%d天豪华VIP", entity.getCount()));
            if (entity.getRank() == 2) {
                scopeText.setText("仅好友");
            } else {
                scopeText.setText("全部");
            }
        } else {
            vipDaysText.setText("*天豪华VIP");
            scopeText.setText("全部");
        }
        remainCountText.setText(String.valueOf(entity.getRemaining()));
        claimedCountText.setText(String.valueOf(entity.getLevel()));
        // handleClick passes this tag to onClaimAlbum; without a bind, the claim button only
        // dismisses.
        claimButton.setTag(entity);
    }

    public void bindAlbumStatus(TuHaoInfoEntity entity) {
        mode = 1;
        PlayerUtils.showViews(findViewById(R.id.jj2));
        badgeImage.setImageResource(R.drawable.ez2);
        PlayerUtils.showViews(findViewById(R.id.jj8));

        // Album mode shrinks the cover to a 53dp square with 6dp corners and switches both buttons
        // to a blue style.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
        params.width = DisplayUtils.dpToPx(53);
        params.height = DisplayUtils.dpToPx(53);
        coverImage.setLayoutParams(params);
        coverImage.setCornerRadius(DisplayUtils.dpToPx(6));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(0x190090ff);
        gradientDrawable.setCornerRadius(1000F);
        claimButton.setBackground(gradientDrawable);
        claimButton.setTextColor(0xff0090ff);
        gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(1000);
        gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        gradientDrawable.setColor(0xff0090ff);
        supplementButton.setBackground(gradientDrawable);
        ((TextView) findViewById(R.id.jj5)).setText("当前送出专辑：");
        ((TextView) findViewById(R.id.jj9)).setText("专辑歌手：");
        ((TextView) findViewById(R.id.jja)).setText("已领张数");
        ((TextView) findViewById(R.id.jjd)).setText("剩余张数");
        reportTitle.setText("专辑领取报告");
        // The placeholder drawable shows until Glide finishes loading the album image into the
        // cover.
        Glide.with(getContext()).load(entity.getImageUrl()).placeholder(R.drawable.ez_).into(coverImage);

        vipDaysText.setText(String.format(Locale.CHINA, "《%s》", entity.getName()));
        scopeText.setText(entity.getAvatar());
        // Remaining is position minus length, clamped at zero. For example, position 10 and length
        // 3 show 7 remaining and 3 claimed, and a negative length shows as 0 claimed.
        int remaining = Math.max(0, entity.getPosition() - entity.getLength());
        remainCountText.setText(String.valueOf(remaining));

        remaining = Math.max(0, entity.getLength());
        claimedCountText.setText(String.valueOf(remaining));

        supplementButton.setText("补充专辑");
        claimButton.setTag(entity);

    }

    private void adjustContainerHeight() {
        // The height keeps a fixed ratio to the cover width: a 794 px width gives (int)(794 *
        // 0.4188) = 332 px.
        int height = (int) (dialogWidth * 0.4188F);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();
        layoutParams.height = height;
        bottomContainer.setLayoutParams(layoutParams);
    }

    private void setupWindow() {
        Window window = getWindow();
        // Without a window, no sizing happens and the dialog keeps its default layout attributes.
        if (window == null) return;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }


    /**
     * Every handled button dismisses before notifying, so listener callbacks run with the dialog
     * already closing.
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.jiw:
            case R.id.jix:
                dismiss();
                break;
            case R.id.jjg:
                dismiss();
                // The claim callback fires only when a bind method has tagged the button with an
                // entity.
                if (v.getTag() instanceof TuHaoInfoEntity) {
                    TuHaoInfoEntity entity = (TuHaoInfoEntity) v.getTag();
                    if (listener != null) {
                        listener.onClaimAlbum(entity, mode);
                    }
                }
                break;
            case R.id.jjh:
                dismiss();
                // The same button triggers "supplement album" in album mode and the report
                // callback in VIP mode.
                if (mode == 1) {
                    if (listener != null) {
                        listener.onSupplementAlbum();
                    }
                } else {
                    if (listener != null) {
                        listener.onAlbumReport();
                    }
                }
                break;
        }
    }

    /**
     * Callbacks for the dialog buttons, each invoked after dismiss(). onClaimAlbum receives the
     * current mode so the two report kinds can be told apart.
     */
    public interface AlbumDialogListener {
        void onClaimAlbum(TuHaoInfoEntity entity, int mode);

        void onAlbumReport();

        void onSupplementAlbum();
    }




    @Override
    public void onClick(View v) {
        // Tracking errors are swallowed so the click is still handled.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {

        }
        handleClick(v);
    }
}
