/*
 * Builds a menu for a mini game. Its header shows the game's avatar and name, and its rows are
 * collect, share, report, download, rate, feedback and close. Each row click is tracked, reported
 * to the OnMenuItemClickListener with the row's view id, and then the dialog closes. The collect
 * row's label and icon follow the static collected flag, which all instances share and which this
 * class reads but never assigns.
 */
package com.zaltatro.android.app.minigame;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.base.BaseMenuDialog;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.common.widget.KGTransImageButton;

public class GameMenuDialog extends BaseMenuDialog implements View.OnClickListener {
    private View collectItem;
    private View shareItem;
    private View reportItem;
    private TextView collectLabel;
    private KGTransImageButton collectIcon;

    private View downloadItem;
    private View rateItem;
    private View feedbackItem;

    private OnMenuItemClickListener listener;
    /**
     * Static, so one value serves every menu. It is read when the dialog is built and again on
     * each collect click.
     */
    public static boolean collected;


    private CircleImageView avatar;
    private TextView gameName;
    private View closeItem;

    public GameMenuDialog(Context context, String name, String avatar, boolean likedTag) {
        super(context);
        setTitleVisible(false);
        // Order matters: bindData first sets the default save label and icon, then
        // refreshSaveState overwrites them from collected when the collect row is visible.
        bindData(name, avatar, likedTag);
        refreshSaveState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        initStyle();
        findViewById(R.id.b63).setVisibility(View.GONE);
    }

    @Override
    protected View[] createContentViews() {
        // Inflates the single content view, keeps references to its header and rows, and sends
        // clicks on the seven menu rows through this class's onClick.
        View content = getLayoutInflater().inflate(R.layout.c0i, null);
        collectItem = content.findViewById(R.id.l7o);
        collectLabel = (TextView) content.findViewById(R.id.l7q);
        collectIcon = (KGTransImageButton) content.findViewById(R.id.l7p);
        shareItem = content.findViewById(R.id.l7r);
        reportItem = content.findViewById(R.id.l7x);
        downloadItem = content.findViewById(R.id.l7k);
        rateItem = content.findViewById(R.id.l7u);
        feedbackItem = content.findViewById(R.id.l7z);
        closeItem = content.findViewById(R.id.l7m);
        avatar = (CircleImageView) content.findViewById(R.id.krm);
        gameName = (TextView) content.findViewById(R.id.kms);
        ImageView reportIcon = (ImageView) content.findViewById(R.id.krn);
        collectItem.setOnClickListener(this);
        shareItem.setOnClickListener(this);
        downloadItem.setOnClickListener(this);
        reportItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        rateItem.setOnClickListener(this);
        closeItem.setOnClickListener(this);
        // This view has its own listener, which tracks the click and dismisses without calling the
        // menu listener.
        content.findViewById(R.id.kt).setOnClickListener(new View.OnClickListener() {
            public void dismissDialog(View view) {
                GameMenuDialog.this.dismiss();
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable th) {
                }
                dismissDialog(view);
            }
        });
        // Tints the drawable held by the report icon grey through a skin color filter.
        reportIcon.getDrawable().setColorFilter(SkinManager2.createColorFilter(Color.parseColor("#888888")));
        return new View[]{content};
    }

    @Override
    protected void refreshLayout() {
        super.refreshLayout();
    }

    private void bindData(String name, String url, boolean tag) {
        collectLabel.setText(com.zaltatro.common.R.string.minigame_menu_save);
        collectIcon.setImageResource(R.drawable.d2m);
        com.bumptech.glide.Glide.with(getContext()).load(url).placeholder(R.drawable.d3l).into(avatar);
        if(!TextUtils.isEmpty(name)) {
            gameName.setText(name);
        }
    }

    private void refreshSaveState() {
        // A hidden collect row keeps whatever label and icon it already has.
        if(collectItem.getVisibility() == View.VISIBLE) {
            collectLabel.setText(collected?com.zaltatro.common.R.string.minigame_menu_no_save:com.zaltatro.common.R.string.minigame_menu_save);
            collectIcon.setImageResource(collected?R.drawable.d2v:R.drawable.d2m);
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void handleMenuClick(View view) {
        if(listener != null) {
            Bundle extra = null;
            // Only the collect row sends extras, where has_collect carries collected as it stands
            // at click time. The other rows pass null.
            if(view.getId() == R.id.l7o) {
                extra = new Bundle();
                extra.putBoolean("has_collect", collected);
            }
            listener.onMenuItemSelected(view.getId(), extra);
        }
        // The dialog closes after every row click, whether or not a listener is set.
        dismiss();
    }

    @Override
    protected boolean isUseCustomBg() {
        return true;
    }

    public interface OnMenuItemClickListener {
        void onMenuItemSelected(int menuId, Bundle extra);
    }

    @Override
    public void onClick(View view) {
        try {
            // Tracking failures are swallowed so the menu action still runs.
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable th) {
        }
        handleMenuClick(view);
    }
}
