/*
 * Binds BlacklistUser rows with avatar, nickname and blacklist time, and in edit mode lets the
 * user tick rows through a checkbox. Ticking a row adds its user id to selectedIds and its row
 * position to selectedNames, and unticking removes them. getSelectedIdsString joins the ids for a
 * caller. setEditMode switches modes and rebinds the visible rows, so checkbox visibility and
 * divider indent follow the flag.
 */
package com.zaltatro.android.userCenter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.useraccount.entity.BlacklistUser;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.CommonRoundImageView;

import java.util.ArrayList;
import java.util.Iterator;

public class BlacklistAdapter extends com.zaltatro.common.msgcenter.activity.adapter.BaseMessageAdapter<BlacklistUser> {
    /**
     * Row positions as strings, kept in step with selectedIds by the checkbox listener; removal
     * drops the first equal string.
     */
    private ArrayList<String> selectedNames;
    /**
     * User ids as strings in tick order; each row's checkbox state is restored from this list.
     */
    private ArrayList<String> selectedIds;
    private Activity activity;
    private boolean editMode = false;

    public BlacklistAdapter(Activity activity) {
        super(activity);
        selectedIds = new ArrayList<>();
        selectedNames = new ArrayList<>();
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflated against parent without attaching, so the row gets the parent's layout params
        // while the list view adds it itself.
        final View convertView1 = convertView == null
                ? LayoutInflater.from(activity).inflate(R.layout.a7u, parent, false)
                : convertView;
        final BlacklistUser item = getItem(position);
        final SkinCustomCheckbox selectBox = (SkinCustomCheckbox) ViewHolderUtils.get(convertView1, R.id.b1f);
        CommonRoundImageView avatar = (CommonRoundImageView) ViewHolderUtils.get(convertView1, R.id.b1l);
        TextView nameText = (TextView) ViewHolderUtils.get(convertView1, R.id.b1k);
        TextView timeText = (TextView) ViewHolderUtils.get(convertView1, R.id.b1m);
        final LinearLayout rootRow = (LinearLayout) ViewHolderUtils.get(convertView1, R.id.b1g);
        View divider = ViewHolderUtils.get(convertView1, R.id.b1h);
        // 加载头像图片
        com.bumptech.glide.Glide.with(context)
                .load(item.avatarUrl)
                .placeholder(com.zaltatro.common.R.drawable.kg_msg_msg_item_pic)
                .into(avatar);
        nameText.setText(item.nickname + "");
        timeText.setText("拉黑时间:" + item.blacklistTime);
        // 编辑模式：显示选择框
        if (editMode) {
            selectBox.setVisibility(View.VISIBLE);
            // Restore this row's checked state without notifying the previous bind's listener.
            selectBox.setOnCheckedChangeListener(null);
            // The lookup uses the same userId + "" form that the listener stores, so a ticked row
            // stays ticked after scrolling recycles its view.
            selectBox.setChecked(selectedIds.contains(item.userId + ""));
            // The divider is 1 pixel high, with a left margin from the check-mode dimension
            // truncated to int; the other branch differs only in using the plain dimension.
            int dividerIndent = (int) activity.getResources()
                    .getDimension(com.zaltatro.common.R.dimen.kg_blacklist_line_padding_left_check);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = dividerIndent;
            divider.setLayoutParams(params);
        } else {
            selectBox.setVisibility(View.GONE);
            selectBox.setChecked(false);
            int dividerIndent = (int) activity.getResources()
                    .getDimension(com.zaltatro.common.R.dimen.kg_blacklist_line_padding_left);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = dividerIndent;
            divider.setLayoutParams(params);
        }
        // Set anew on every bind so it captures this row's item and position; for example, ticking
        // position 3 for user 1001 adds "1001" to selectedIds and "3" to selectedNames.
        selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void handleCheckedChanged(CompoundButton checkbox, boolean checked) {
                if (checked) {
                    selectedIds.add(item.userId + "");
                    selectedNames.add(position + "");
                } else {
                    selectedIds.remove(item.userId + "");
                    selectedNames.remove(position + "");
                }
            }

            @Override
            public void onCheckedChanged(CompoundButton checkbox, boolean checked) {
                // Collector failures are swallowed so the selection update below still runs.
                try {
                    DataCollector.getCheckedCollector().collect(checkbox, checked);
                } catch (Throwable e) {
                    // ignore data collection errors
                }
                handleCheckedChanged(checkbox, checked);
            }
        });
        // A row tap toggles the box only in edit mode; toggle fires the checked listener, which
        // updates both lists.
        rootRow.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (editMode) {
                    selectBox.toggle();
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getClickCollector().collect(v);
                } catch (Throwable e) {
                    // ignore data collection errors
                }
                handleClick(v);
            }
        });
        return convertView1;
    }

    /**
     * notifyDataSetChanged rebinds the visible rows so their checkboxes and divider margins
     * switch.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    /**
     * Only the ids are cleared; call clearSelectedNames too to reset both lists.
     */
    public void clearSelectedIds() {
        this.selectedIds.clear();
    }

    /**
     * Joins the ids with commas and cuts the trailing one, so ["12","34"] gives "12,34"; an empty
     * list gives an empty string.
     */
    public String getSelectedIdsString() {
        String ids = "";
        if (this.selectedIds != null && this.selectedIds.size() > 0) {
            Iterator iterator = this.selectedIds.iterator();
            while (iterator.hasNext()) {
                ids = ids + (String) iterator.next() + ",";
            }
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }

    /**
     * Returns the adapter's own list, so changes made by a caller affect it.
     */
    public ArrayList<String> getSelectedNames() {
        return this.selectedNames;
    }

    public void clearSelectedNames() {
        this.selectedNames.clear();
    }
}
