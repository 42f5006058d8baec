/*
 * Builds one cell per ChatMoreItem, reusing recycled views and a single layout, so there is one
 * view type. Each bind sets the icon and label, tints the icon with the skin's title colour and
 * recolours its background for the current skin. The bind also puts a fresh click handler on the
 * icon only. A tap first goes to click tracking and then to the ItemClickListener given at
 * construction.
 */
package com.zaltatro.android.app.msgchat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.bean.ChatMoreItem;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;

import java.util.ArrayList;

public class ChatMoreAdapter extends AbstractKGAdapter<ChatMoreItem> {
	/**
	 * Created once in the constructor from the given context and reused for every inflate in
	 * getView.
	 */
	protected LayoutInflater inflater = null;
	Context context;
	/**
	 * May be null; taps are then still tracked but reach no callback.
	 */
	private ItemClickListener listener;

	public interface ItemClickListener{
	    void onItemClick(ChatMoreItem item);
	}

	public ChatMoreAdapter(Context ctx, ArrayList<ChatMoreItem> datas, ItemClickListener listener) {
		super(datas);
		inflater = LayoutInflater.from(ctx);
		this.context = ctx;
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflated only when there is no recycled view; a recycled convertView keeps its old
			// children, so every field below must be reset on each bind.
			view = inflater.inflate(R.layout.kg_chat_more_item, null);
		}
		ImageView iv = (ImageView) ViewHolderUtils.findView(view, R.id.chat_more_item_img);
		TextView tv = (TextView) ViewHolderUtils.findView(view, R.id.chat_more_item_tv);
		ChatMoreItem item = getItem(position);

			iv.setImageResource(item.iconRes);
			iv.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR)); //图标使用标题主色
			applyBackgroundColor(iv);                                        //按皮肤设置图标背景色

		tv.setText(item.text);
		// The item travels on the view's tag so the handler reads the item of the current bind
		// from the view it was clicked on.
		iv.setTag(item);
		iv.setOnClickListener(new View.OnClickListener() {

			public void onItemTagClick(View v) {
				ChatMoreItem item = (ChatMoreItem) v.getTag();
				if (listener != null) {
					listener.onItemClick(item);
				}
			}

			@Override
			public void onClick(View v) {
				// Tracking is wrapped in a catch-all so a failure there can never stop the
				// listener callback that follows.
				try {
					DataCollector.getInstance().trackClick(v);
				} catch (Throwable e) {
				}
				onItemTagClick(v);
			}
		});

		return view;
	}
	
	/**
	 * Changes only a background that exists and is a GradientDrawable; a missing background or any
	 * other drawable type is left as it is.
	 */
	private void applyBackgroundColor(View view) {
		if (view != null) {
			if (view.getBackground(
					) != null) {
				if (view.getBackground(
						) instanceof GradientDrawable) {
					GradientDrawable drawable = (GradientDrawable) view.getBackground(
							);
					    /**白色皮肤，chat_more_item背景色白色*/
					    if (SkinUtils.isWhiteSkin() || SkinUtils.isLightSkin()){
							drawable.setColor(Color.parseColor("#FFFFFF"));
					    } else {
							drawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE)); //其他皮肤背景色
					    }
				}
			}
		}
	}

	/**
	 * A single view type matches the single layout inflated in getView, so any recycled view fits
	 * any position.
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

}
