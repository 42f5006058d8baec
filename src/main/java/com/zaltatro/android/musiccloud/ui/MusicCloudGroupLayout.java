/*
 * Renders a group header in the music cloud list, with a title, file count, expand arrow, optional
 * spacers and multi-select and upload-all buttons. The owner calls setGroupType and, when needed,
 * setFloatView and setUnBackupGroupExpand, then bindGroup, which reads those values to decide
 * visibility. Clicks on the two buttons go through onClick, which records the click before
 * handleButtonClick forwards it to whichever listener is registered. The header never changes its
 * own edit mode; it only reports the current one to the edit listener.
 */
package com.zaltatro.android.musiccloud.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.widget.SkinDownLinearLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.font.AkrobatFont;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;

/**
 * 音乐云盘分组标题
 */
public class MusicCloudGroupLayout extends SkinDownLinearLayout implements View.OnClickListener {

    private TextView titleView;
    private ImageView arrowView;
    private TextView countView;
    private View selectButton;
    private View adjustView;
    private TextView editButton;
    //全部上传
    private TextView allUploadButton;
    private AllUploadClickListener allUploadClickListener;
    private EditBtnClickListener editBtnClickListener;
    private View topSpaceView;
    private View bottomSpaceView;
    //本地可备份title第二种展示样式(type=1：已上传分组；type=2：本地可备份分组)
    private View typeTwoView;

    private boolean editMode;//是否为编辑
    private int groupType;//分组类型

    /**
     * Defaults to true, which keeps both spacers hidden; they show only when this is false, the
     * group type is 1 and unBackupExpand is false.
     */
    private boolean floatView = true;
    /**
     * Read only by setSpaceState during bindGroup, so setUnBackupGroupExpand must be called before
     * bindGroup to take effect.
     */
    private boolean unBackupExpand;
    private int padding;

    public MusicCloudGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = DisplayUtil.dipToPx(context, 11.0F);
    }

    public void setOnAllUploadBtnClickListener(AllUploadClickListener l) {
        allUploadClickListener = l;
    }

    public void setOnEditModeBtnClickListener(EditBtnClickListener l) {
        editBtnClickListener = l;
    }

    public void setFloatView(boolean b) {
        floatView = b;
    }

    /**
     * Every view field is looked up here, so all setters and bindGroup need inflation to have
     * finished first. Only selectButton and allUploadButton get this view as their click listener.
     */
    @Override
    protected void onFinishInflate() {

        titleView = (TextView) findViewById(R.id.i17);

        arrowView = (ImageView) findViewById(R.id.i16);

        editButton = (TextView) findViewById(R.id.i1a);

        selectButton = findViewById(R.id.i1_);

        allUploadButton = (TextView) findViewById(R.id.i19);

        adjustView = findViewById(R.id.i1b);

        countView = (TextView) findViewById(R.id.i18);

        topSpaceView = findViewById(R.id.i13);

        bottomSpaceView = findViewById(R.id.i15);

        typeTwoView = findViewById(R.id.i14);

        countView.setTypeface(AkrobatFont.getInstance().getTypeface());

        selectButton.setOnClickListener(this);
        allUploadButton.setOnClickListener(this);
    }

    /**
     * bindGroup reads groupType to pick the title and the upload-all visibility, so this has to
     * run before it. Any value other than 2 hides typeTwoView.
     */
    public void setGroupType(int groupType) {
        this.groupType = groupType;
        if (groupType == 2) {
            typeTwoView.setVisibility(View.VISIBLE);
        } else {
            typeTwoView.setVisibility(View.GONE);
        }
    }

    public interface EditBtnClickListener {
        void onEditModeClick(boolean editMode, int groupType);
    }

    public interface AllUploadClickListener {
        void onAllUploadClick();
    }

    /**
     * Type 1 always hides upload-all; any other type shows it only outside edit mode. Example:
     * type 2, editMode false, count 5 gives title 本地可备份, upload-all visible and label 多选; the same
     * call with count 0 hides both buttons.
     */
    public void bindGroup(MusicCloudListAdapter2.MusicCloudGroup group, boolean editMode) {
        this.editMode = editMode;
        int count = group.getFileCount();

        String title;
        if (groupType == 1) {
            title = "已上传云盘";
            allUploadButton.setVisibility(View.GONE);
        } else {
            title = "本地可备份";
            if (!editMode) {
                allUploadButton.setVisibility(View.VISIBLE);
            } else {
                allUploadButton.setVisibility(View.GONE);
            }
        }

        if (DebugLog.isDebug()) {
            DebugLog.debug("lkmGroup", "isExpand:" + group.expanded + " ** groupType:" + groupType + " ** title:" + title);
        }

        setTitleAndCount(title, String.valueOf(count));
        // An expanded group rotates the arrow to -90 degrees; otherwise it returns to 0.
        setCollapsed(group.expanded);
        setSpaceState(group.expanded);
        String btn = "多选";
        if (editMode) {
            btn = "取消";
        }
        // Reset to visible on every bind so that a header last bound with a count of 0 shows the
        // button again.
        selectButton.setVisibility(View.VISIBLE);
        editButton.setText(btn);

        //数目为0，不展示多选全部上传等操作
        if (count == 0) {
            selectButton.setVisibility(View.GONE);
            allUploadButton.setVisibility(View.GONE);
        }

    }

    /**
     * In edit mode both spacers are hidden whatever the type. Outside edit mode they show only for
     * type 1 when floatView is false and unBackupExpand is false; every other case hides them.
     */
    private void setSpaceState(boolean collapsed) {
        //多选模式
        if (editMode) {
            topSpaceView.setVisibility(View.GONE);
            bottomSpaceView.setVisibility(View.GONE);
            return;
        }
        if (groupType == 1 && !floatView) {
            if (unBackupExpand) {
                topSpaceView.setVisibility(View.GONE);
                bottomSpaceView.setVisibility(View.GONE);
            } else {
                topSpaceView.setVisibility(View.VISIBLE);
                bottomSpaceView.setVisibility(View.VISIBLE);
            }
        } else {
            topSpaceView.setVisibility(View.GONE);
            bottomSpaceView.setVisibility(View.GONE);
        }


    }

    public void setTitleAndCount(String title, String count) {
        titleView.setText(title);
        titleView.setContentDescription(title);
        countView.setText(count);
    }

    public void setCollapsed(boolean collapsed) {
        arrowView.setRotation(collapsed ? -90f : 0);
    }

    public void setAdjustViewVisibility(int visibility) {
        adjustView.setVisibility(visibility);
    }

    public void setUnBackupGroupExpand(boolean b) {
        unBackupExpand = b;
    }

    /**
     * Can also be called directly. Ids other than the two buttons are ignored, and a missing
     * listener makes the click do nothing. The edit listener gets the mode the header was bound
     * with, not a toggled value.
     */
    public void handleButtonClick(View view) {
        switch (view.getId()) {
            //多选
            case R.id.i1_:
                if (editBtnClickListener != null) {
                    editBtnClickListener.onEditModeClick(editMode, groupType);
                }
                break;
            //全部上传
            case R.id.i19:
                if (allUploadClickListener != null) {
                    allUploadClickListener.onAllUploadClick();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Any failure in click collection is swallowed, so it can never stop the button handling
        // below.
        try {
            DataCollector.getInstance().collectClick(view);
        } catch (Throwable e) {

        }
        handleButtonClick(view);
    }
}
