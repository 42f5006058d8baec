/*
 * Builds a dialog of up to four tappable options under a left-aligned title. A tap is passed to
 * the matching ActionListener method and then closes the dialog. Options are tinted with the
 * current skin's colours when built and again through updateSkin. The second and third options can
 * be hidden.
 */
package com.zaltatro.android.netmusic.bills.special.superior.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

public class BillActionDialog extends BaseFragmentDialog implements View.OnClickListener {
    private ActionListener listener;
    /**
     * Looked up in the title area built by createTitleArea, so the layout gb must contain view we.
     */
    private TextView titleView = (TextView) getTitleArea().findViewById(R.id.we);
    private View bodyView;
    private boolean tagVisible;

    /**
     * Shows or hides the third option (jcw). It takes effect at once because bodyView is already
     * set by the constructor.
     */
    public void setTagVisible(boolean flag) {
        tagVisible = flag;
        if (bodyView != null)
            bodyView.findViewById(R.id.jcw).setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides the second option, saving the cover (jcu); GONE also removes its space. */
    public void setSaveCoverVisible(boolean visible) {
        if (bodyView != null)
            bodyView.findViewById(R.id.jcu).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public BillActionDialog(Context context, ActionListener listener) {
        super(context);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        // The body must be inflated before initOptions, which looks up each option in it.
        bodyView = getLayoutInflater().inflate(R.layout.bbs, null);
        addBodyViews(new View[]{bodyView});

        initOptions();
        this.listener = listener;

    }

    /**
     * With no listener, or with a view whose id matches no option, the tap only closes the dialog.
     */
    public void handleClick(View view) {
        if (listener != null) {
            int id = view.getId();

            switch (id) {
                case R.id.jcs:
                    listener.onFirstOption();
                    break;
                case R.id.jcu:
                    listener.onSecondOption();
                    break;
                case R.id.jcw:
                    listener.onThirdOption();
                    break;
                case R.id.jcy:
                    listener.onFourthOption();
                    break;
            }
        }
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Each call registers this dialog again as the options' click listener and reapplies the
     * colours, so it can be repeated.
     */
    public void initOptions() {
        bindOption(R.id.jcu);
        bindOption(R.id.jcw);
        bindOption(R.id.jcy);
    }

    /** The skin changed: the options are tinted again with its colours. */
    public void updateSkin() {
        initOptions();
    }

    // Registers the click listener and tints the option's icon and text with the current skin colors.
    private void bindOption(int resId) {
        // The option must be a RelativeLayout, and only a TextView as its first child is tinted.
        // Index 0 of getCompoundDrawables is the left drawable, so only a left icon gets the
        // widget colour.
        RelativeLayout layout = (RelativeLayout) bodyView.findViewById(resId);
        layout.setOnClickListener(this);
        if (layout.getChildCount() > 0) {
            View itemText = layout.getChildAt(0);
            if (itemText != null && itemText instanceof TextView) {
                TextView text = (TextView) itemText;
                Drawable[] drawables = text.getCompoundDrawables();

                if (drawables.length > 0 && drawables[0] != null) {
                    drawables[0].setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET)));
                }

                text.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
            }
        }
    }

    @Override
    protected View createTitleArea() {
        return getLayoutInflater().inflate(R.layout.gb, null);
    }

    public void setTitleText(CharSequence s) {
        titleView.setText(s);
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
            // click tracking must never keep the click from being handled
        }
        handleClick(v);
    }

    /**
     * Each method matches one option id: first jcs, second jcu, third jcw, fourth jcy.
     */
    public interface ActionListener {
        public void onFirstOption();
        public void onSecondOption();
        public void onThirdOption();
        public void onFourthOption();
    }
}
