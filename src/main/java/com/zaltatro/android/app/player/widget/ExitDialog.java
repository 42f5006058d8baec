/*
 * Builds an exit dialog body as a vertical list of rows, all inflated from one item layout. An
 * exit row is always added; for a logged-in user a thin divider and a switch-account row follow
 * it. Both rows are filled by bindItem, which sets the icon, its skin tint and the texts. Both
 * rows report clicks to DataCollector before calling the ExitDialogListener. The switch-account
 * row dismisses the dialog itself after its callback, while the exit row does not dismiss it.
 */
package com.zaltatro.android.app.player.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.base.BaseDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.utils.DisplayUtil;

public class ExitDialog extends BaseDialog {
	
	/**
	 * Read at click time and null-checked in both handlers.
	 */
	private ExitDialogListener listener;
	
	public interface ExitDialogListener{
		void onExit();
		
		void onSwitchAccount();
	}

	@Override
	protected View[] createContentViews() {
        
        LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);
        
        View exitView = LayoutInflater.from(getContext()).inflate(R.layout.kg_exit_dialog_item, null);
        // adjustIcon is false here, so the exit icon keeps the size given by its layout.
        bindItem(exitView, com.zaltatro.android.remix.R.drawable.di7, "", "关闭后，声海将停止运行", false);
        exitView.findViewById(R.id.kg_exit_dialog_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                if (listener != null) {
                    listener.onExit();
                }
            }
        });
        layout.addView(exitView);
        
        // Login state is read only once, when the content is built.
        if (UserPrefs.isLogin()) {
            View switchView = LayoutInflater.from(getContext()).inflate(R.layout.kg_exit_dialog_item, null);
            // This icon is passed adjustIcon true, so bindItem enlarges it by 5 dp.
            bindItem(switchView, com.zaltatro.android.remix.R.drawable.svg_skin_kg_navigation_spread_item_fx_avatar_icon, "", "退出后，可切换其他帐号登录", true);
            // The divider is added before the switch row so it sits between the two rows; it is
            // full width and 0.5 dp high, in pixels.
            layout.addView(LayoutInflater.from(getContext()).inflate(R.layout.skin_line, null), LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getContext(), 0.5f));
            layout.addView(switchView);
            switchView.findViewById(R.id.kg_exit_dialog_item)
            .setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						DataCollector.getInstance().trackClick(v);
					} catch (Throwable e) {
					}
					if(listener != null) {
						listener.onSwitchAccount();
					}
					// Dismisses only after the callback, so the listener runs while the dialog is
					// still showing.
					dismiss();
				}
			});
        }
        return new View[] { layout };
	}

    /**
     * Fills one row. With adjustIcon, the icon grows by width pixels in both directions while each
     * side margin shrinks by half of that. Example: if 5 dp converts to 15 px, width and height
     * each grow by 15 and each margin drops by 7. Because of integer division, the total
     * horizontal space grows by 1 px.
     */
    private void bindItem(View view, int iconRes, String title, String subtitle, boolean adjustIcon) {
        ImageView iconView = (ImageView)view.findViewById(R.id.kg_exit_dialog_icon);
        if (adjustIcon) {
            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
            // The size change happens only when the inflated icon already has layout params.
            if (iconParams != null) {
                int width = DisplayUtil.dip2px(getContext(), 5);
                int halfWidth = width / 2;

                iconParams.width += width;
                iconParams.height += width;
                iconParams.rightMargin -= halfWidth;
                iconParams.leftMargin -= halfWidth;
                iconView.setLayoutParams(iconParams);
            }
        }

        TextView titleView = (TextView)view.findViewById(R.id.kg_exit_dialog_title);
        TextView subtitleView = (TextView)view.findViewById(R.id.kg_exit_dialog_subtitle);
		iconView.setImageResource(iconRes);
		// Tints the icon with the current skin color using SRC_ATOP, so the icon shape is kept but
		// recoloured.
		iconView.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET), PorterDuff.Mode.SRC_ATOP);
		titleView.setText(title);
		subtitleView.setText(subtitle);
    }

	protected ExitDialog() {
		super((Context) null);
	}
}
