/*
 * Backs a list of accounts, each shown with a logo, a name, an introduction and an optional tag
 * badge, and in edit mode lets the user tick up to 20 of them. Ticks are kept in two parallel
 * lists, one of tags and one of row positions as strings. The host reads them through the getters
 * and clears them through the two clear methods.
 */
package com.zaltatro.android.userCenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.msgcenter.activity.adapter.BaseMessageAdapter;
import com.zaltatro.common.msgcenter.badge.MessageCenterUtils;
import com.zaltatro.common.msgcenter.entity.UnSubscribeBean;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.CommonRoundImageView;

import java.util.ArrayList;

public class UnSubscribeListAdapter extends BaseMessageAdapter<UnSubscribeBean> {

    private boolean editMode = false;
    /**
     * Tags of the ticked rows. A row's checkbox is restored from this list, so two rows with the
     * same tag show the same state.
     */
    private ArrayList<String> selectedTags = new ArrayList<>();
    /**
     * Row positions of the ticked rows as decimal strings, kept in step with selectedTags only by
     * the click handler.
     */
    private ArrayList<String> selectedPositions = new ArrayList<>();

    private Activity activity;

    public UnSubscribeListAdapter(Activity context) {
        super(context);
        activity = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflates only when there is no view to reuse; every view below is rebound on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.bfk, parent, false);
        }

        final UnSubscribeBean bean = getItem(position);

        SkinCustomCheckbox checkbox = (SkinCustomCheckbox) ViewHolderUtils.find(convertView, R.id.jm5);

        CommonRoundImageView logo = (CommonRoundImageView) ViewHolderUtils.find(convertView, R.id.jm6);

        TextView title = (TextView) ViewHolderUtils.find(convertView, R.id.jm7);

        TextView content = (TextView) ViewHolderUtils.find(convertView, R.id.jm8);

        LinearLayout rootView = (LinearLayout) ViewHolderUtils.find(convertView, R.id.jm4);

        View divider = ViewHolderUtils.find(convertView, R.id.jm9);

        ImageView tagIconView = (ImageView) ViewHolderUtils.find(convertView, R.id.aud);

        // The placeholder shows while loading, and the error drawable shows if the load fails.
        com.bumptech.glide.Glide.with(context).load(bean.icon).placeholder(R.drawable.eo7)
                .error(R.drawable.eo6).into(logo);

        // Only the "mchat:" and "singer:" tag prefixes set a badge. Other tags clear the icon view.
        if (!TextUtils.isEmpty(bean.tag) && bean.tag.startsWith("mchat:")) {
            MessageCenterUtils.showUserBadge(activity, tagIconView);
        } else if (!TextUtils.isEmpty(bean.tag) && bean.tag.startsWith("singer:")) {
            MessageCenterUtils.showUserBadge(activity, tagIconView, true, false, false);
        } else {
            tagIconView.setImageDrawable(null);
        }

        title.setText(bean.name);

        content.setText(!TextUtils.isEmpty(bean.introduction) ? bean.introduction : "暂无介绍");

        // Checkbox state comes from selectedTags rather than from the reused view, so a recycled
        // row shows its own tick.
        if (editMode) {//编辑模式
            checkbox.setVisibility(View.VISIBLE);
            checkbox.setChecked(selectedTags.contains(bean.tag));

            // The 1-pixel divider spans the full width but is indented by a different dimension in
            // each mode.
            int marginLeft = (int) activity.getResources().getDimension(com.zaltatro.common.R.dimen.kg_blacklist_line_padding_left_check);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    1);
            param.leftMargin = marginLeft;

            divider.setLayoutParams(param);
        } else {
            checkbox.setVisibility(View.GONE);
            // Unchecked as well as hidden, so the view carries no tick into edit mode; the
            // selections themselves are untouched.
            checkbox.setChecked(false);
            int marginLeft = (int) activity.getResources().getDimension(com.zaltatro.common.R.dimen.kg_blacklist_line_padding_left);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    1);
            param.leftMargin = marginLeft;

            divider.setLayoutParams(param);
        }

        // Replaced on every call so that it captures this row's bean, position and checkbox.
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collect(v);
                } catch (Throwable ignored) {
                }
                // Taps do nothing outside edit mode.
                if (editMode) {
                    // Only ticking is capped. With 20 tags selected, tapping an unticked row shows
                    // a toast, while tapping a ticked row still unticks it.
                    if (!checkbox.isChecked() && selectedTags.size() >= 20) {
                        ToastUtils.show(activity, "一次最多重新关注20个账号");
                    } else {
                        checkbox.toggle();
                        if (checkbox.isChecked()) {
                            selectedTags.add(bean.tag);
                            selectedPositions.add(String.valueOf(position));
                        } else {
                            // remove(Object) drops only the first equal entry, so with duplicate
                            // tags one copy stays.
                            selectedTags.remove(bean.tag);
                            selectedPositions.remove(String.valueOf(position));
                        }
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * 设置编辑模式状态
     */
    public void setEditMode(boolean isEditMode) {
        // Selections are kept across mode changes; the host must clear them itself.
        editMode = isEditMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * 清除所有选中记录
     */
    public void clearSelectedTags() {
        // Only the tags are cleared; clearSelectedPositions must also be called to keep the two
        // lists in step.
        selectedTags.clear();
    }

    public ArrayList<String> getSelectedTags() {
        // Returns the live list, so changes made by the caller affect which rows show as ticked.
        return selectedTags;
    }

    public ArrayList<String> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * 清除所有选中记录
     */
    public void clearSelectedPositions() {
        selectedPositions.clear();
    }




}
