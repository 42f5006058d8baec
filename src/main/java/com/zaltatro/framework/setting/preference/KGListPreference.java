/*
 * Replaces the standard list-selection dialog of a ListPreference with a custom dialog whose body
 * is a ListView marking the selected row. For a fixed set of keys it also restyles the preference
 * row. The constructor builds a styled dialog title chosen by key, and onBindView hides the
 * right-hand widget and shows the current entry text for those keys. On each open, showDialog
 * rebuilds the list and adapter and reports a click statistic. A row click runs key-specific side
 * effects (message settings, privacy updates, event-bus posts), sets the value without persisting
 * it, and dismisses the dialog through a handler message. mSelectItemPos is shared by setValue,
 * the dialog and the adapter to decide which row carries the marker.
 */
package com.zaltatro.framework.setting.preference;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.userinfo.UserInfoPrivacyUtil;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.msgcenter.follow.MsgSettingDao;
import com.zaltatro.common.msgcenter.badge.UnreadEvent;
import com.zaltatro.common.msgcenter.MsgSettingManager;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinCommonTransBtn;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.PrivacyChangedEvent;
import com.zaltatro.framework.setting.SearchChangedEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

public class KGListPreference extends ListPreference {

    /**
     * The list view and adapter are recreated on every showDialog, so they always reflect the
     * current entries.
     */
    protected ListView mListView = null;
    protected ListAdapter mListAdapter;
    /**
     * 列表元素是一个Charsequence的数组,选项弹窗中显示文本值
     */
    private CharSequence[] mListItemTitles = null;
    /**
     * 列表元素是一个Charsequence的数组,选项弹窗中设置选项的值
     */
    private CharSequence[] mListItemValues = null;
	/**
	 * 用于记录选择的位置
	 */
	private int mSelectItemPos = 0;

    private String mFootText = "";
    private Context mContext;
    private SpannableString mTitleSpan;
    /**
     * Holds the dialog from the latest showDialog; the handler dismisses whichever dialog is
     * stored here.
     */
    private BaseFragmentDialog dialog;
	/**
	 * Dismisses the dialog on message 0. The click handler removes any pending 0 before sending a
	 * new one, so repeated clicks queue only one dismissal.
	 */
	private Handler mHandler = new SafeHandler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == 0)
			{
				dialog.dismiss();
			}
		}
		
	};
    /**
     * Every branch calls getKey().equals, so the preference must be declared with a key. Keys not
     * listed leave mTitleSpan null.
     */
    public KGListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setWidgetLayoutResource(R.layout.c9o);
        /**
         * 根据不同的设置项设置弹窗标题及其颜色
         */
        if(getKey().equals("SWING_ACCURACY")){
            mTitleSpan = new SpannableString("选择切歌触发条件");
            mTitleSpan.setSpan(new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT)), 0, mTitleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else if(getKey().equals(mContext.getResources().getString(com.zaltatro.common.R.string.st_offlineplay_net_type_key))){
            mTitleSpan = new SpannableString("选择歌单离线网络条件\n提示：所有网络下离线可能会产生流量费用");
            // The first 11 characters are the ten-character first line plus its newline, and they
            // take the theme colour. From index 11 to the end, the tip line is shrunk to 0.8 size
            // and greyed.
            mTitleSpan.setSpan(new ForegroundColorSpan(SkinManager.getThemeColor()), 0, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTitleSpan.setSpan(new RelativeSizeSpan(0.8f), 11, mTitleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTitleSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#848484")), 11, mTitleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else if(getKey().equals("WHISPER_KEY")){
            mTitleSpan = new SpannableString("谁可以跟我聊天");
            mTitleSpan.setSpan(new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT)), 0, mTitleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else if(getKey().equals("KUQUNCHAT_KEY")){
            mTitleSpan = new SpannableString("群消息提醒设置");
            mTitleSpan.setSpan(new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT)), 0, mTitleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else if(getKey().equals("USERINFO_WHICH_LOOK_KEY")){
            mTitleSpan = new SpannableString("谁可以看到我的个人主页");
            mTitleSpan.setSpan(new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT)), 0, mTitleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else if(getKey().equals("MUSIC_ZONE_WHICH_LOOK_KEY")){
            mTitleSpan = new SpannableString("谁可以看到我的音乐圈动态");
            mTitleSpan.setSpan(new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT)), 0, mTitleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else if(getKey().equals("FOLLOWS_AND_FANS_KEY")){
            mTitleSpan = new SpannableString("谁可以看到我的关注、粉丝列表");
            mTitleSpan.setSpan(new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT)), 0, mTitleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    protected void onBindView(View view) {
        // The key list here must match the constructor's titled keys for the layout change to
        // apply. The offline quality key appears only in the colour list below.
        super.onBindView(view);
        if (getKey().equals("SWING_ACCURACY")
                || getKey().equals("WHISPER_KEY")
                || getKey().equals("USERINFO_WHICH_LOOK_KEY")
                || getKey().equals("MUSIC_ZONE_WHICH_LOOK_KEY")
                || getKey().equals("KUQUNCHAT_KEY")
                || getKey().equals("FOLLOWS_AND_FANS_KEY")
                || getKey().equals(mContext.getResources().getString(com.zaltatro.common.R.string.st_offlineplay_net_type_key))
        ) {//隐藏右侧控件,并调整右边距
            // Reads the intrinsic background width of the widget frame's first child before hiding
            // the frame, then moves ds0 right with a margin of the dimension plus one third of
            // that width; for example, a 30px background adds 10px. The layout needs widget_frame
            // to be a LinearLayout whose first child has a background.
            int widgetFrameIconMarginWidth = ((LinearLayout)view.findViewById(android.R.id.widget_frame)).getChildAt(0).getBackground().getIntrinsicWidth();
            view.findViewById(android.R.id.widget_frame).setVisibility(View.GONE);
			RelativeLayout.LayoutParams tempparam1 = (RelativeLayout.LayoutParams)view.findViewById(R.id.ds0).getLayoutParams();
            tempparam1.setMargins(0, 0, mContext.getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.preference_childitem_marginright)+widgetFrameIconMarginWidth/3, 0);
            tempparam1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            view.findViewById(R.id.ds0).setLayoutParams(tempparam1);
        }
		TextView tv = (TextView) view.findViewById(R.id.ds0);
		if(null != tv){
            if(getKey().equals("USERINFO_WHICH_LOOK_KEY") || getKey().equals("FOLLOWS_AND_FANS_KEY")){
                // Uses the pixel unit because getDimensionPixelSize already returns pixels, so the
                // size is not scaled a second time.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.eo));
            }
            if (getKey().equals("SWING_ACCURACY")
                    || getKey().equals("WHISPER_KEY")
                    || getKey().equals("USERINFO_WHICH_LOOK_KEY")
                    || getKey().equals("MUSIC_ZONE_WHICH_LOOK_KEY")
                    || getKey().equals("KUQUNCHAT_KEY")
                    || getKey().equals("FOLLOWS_AND_FANS_KEY")
                    || getKey().equals(mContext.getResources().getString(com.zaltatro.common.R.string.st_offlineplay_quality_key))
                    || getKey().equals(mContext.getResources().getString(com.zaltatro.common.R.string.st_offlineplay_net_type_key))
            ) {
                tv.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
                // getEntry gives the label for the current value, so the row shows the chosen
                // option's text rather than its stored value.
                tv.setText(getEntry());
            } else {
                // Keys outside the list only get their colour changed; the text keeps whatever the
                // bound layout holds.
                tv.setTextColor(mContext.getResources().getColor(R.color.a44));
            }
        }
    }

    public void setValue(String value) {
        // After super stores the value, every entry value is scanned and the last match wins; with
        // no match the position stays 0. For values {"0","1","2"}, "2" gives 2 and "9" gives 0.
        super.setValue(value);
        int itemPos = 0;
        for(int i = 0;i<getEntryValues().length;i++){
            if(getValue().equals(getEntryValues()[i])){
                itemPos = i;
            }
        }
        mSelectItemPos = itemPos;
    }
    /**
     * Returns the entry value at mSelectItemPos, so it reflects the most recent setValue, dialog
     * open or row click.
     */
    public CharSequence getSelectedValue(){
        return getEntryValues()[mSelectItemPos];
    }


    /**
     * The standard ListPreference dialog is never built; state is ignored and a new dialog is
     * created on every open.
     */
    protected void showDialog(Bundle state) {
        if(getKey().equals(mContext.getResources().getString(com.zaltatro.common.R.string.st_offlineplay_net_type_key))){
            com.zaltatro.framework.service.util.BackgroundServiceUtil.trace(new EasyTraceTask(mContext,EasyTraceEvent.CLICK_OFFLINE_NET_TYPE));
        }

		/**
		 * 当前value在数组中的位置
		 */
        int itemPos = 0;
        for(int i = 0;i<getEntryValues().length;i++){
            if(getValue().equals(getEntryValues()[i])){
                itemPos = i;
            }
        }
		// This statistic, tagged with the preference title, is reported on every open, whatever
		// the key.
		EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.CLICK_LIST_PREFERENCE);
		task.setFt(getTitle().toString());
		com.zaltatro.common.statistics.report.StatisticsReporter.report(task);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListView = (ListView) inflater.inflate(R.layout.jl, null);
        // The adapter reads mListItemTitles, so the entries are copied before the adapter is
        // attached.
        mListItemTitles = getEntries();
        mListItemValues = getEntryValues();
        mListAdapter = new ListAdapter();
        mListView.setDividerHeight(0);
        mListView.setAdapter(mListAdapter);
        // Set before show so the adapter marks the row of the current value when the list first
        // lays out.
        mSelectItemPos=itemPos;

		
        dialog = new BaseFragmentDialog(mContext);
        dialog.setTitleView(createTitleView(mTitleSpan));
        dialog.setBodyView(mListView);
        // Only one button text is set and no click handler is attached to it here.
        dialog.setButtonText("取消");

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // 处理选项被选中后的逻辑
            public void handleItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                // The index is updated first, so getSelectedValue and setValueIndex below use the
                // clicked row. On the early returns below, this new index stays set while the
                // value is not saved and the dialog stays open.
                mSelectItemPos = position;
                if(getKey().equals(mContext.getResources().getString(com.zaltatro.common.R.string.st_offlineplay_net_type_key))){
                    if(mSelectItemPos == 0){
                        com.zaltatro.framework.service.util.BackgroundServiceUtil.trace(new EasyTraceTask(mContext,EasyTraceEvent.SELECT_OFFLINE_NET_TYPE_FIRST));
                    } else {
                        com.zaltatro.framework.service.util.BackgroundServiceUtil.trace(new EasyTraceTask(mContext,EasyTraceEvent.SELECT_OFFLINE_NET_TYPE_OTHER));
                    }
                }
                if(getKey().equals("WHISPER_KEY")){
                    // Skips type 2: row 0 maps to 1, row 1 to 3, and row 2 to 4.
                    int mMsgSettingType = mSelectItemPos > 0 ? mSelectItemPos+2 : mSelectItemPos+1;
                    MsgSettingManager.getInstance().updateMsgSetting("__CHAT:SETTING:TYPE__", mMsgSettingType);
                }else if(getKey().equals("KUQUNCHAT_KEY")){
                    // The row index is saved as a string, the same index is applied to every
                    // notify flag, and an UnreadEvent is posted so listeners refresh.
                    AudioEffectPreferences.getInstance().setKuqunChatKey(mSelectItemPos+"");
                    MsgSettingDao.updateAllNotifyFlag(mSelectItemPos);
                    EventBus.getDefault().post(new UnreadEvent(true));
                }else if ("SWING_ACCURACY".equals(getKey())) {
					// A second report of the same statistic, so a click on this key reports once
					// for the open and once for the selection.
					EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.CLICK_LIST_PREFERENCE);
					task.setFt(getTitle().toString());
					com.zaltatro.common.statistics.report.StatisticsReporter.report(task);
                    // Checks bounds and null before indexing, so an empty or short value array
                    // skips the write instead of throwing.
                    if (mListItemValues != null && mListItemValues.length > 0 && mSelectItemPos >= 0 && mSelectItemPos < mListItemValues.length && mListItemValues[mSelectItemPos] != null) {
                        AudioEffectPreferences.getInstance().setSwingAccuracy(mListItemValues[mSelectItemPos].toString());
                    }
                }else if ("USERINFO_WHICH_LOOK_KEY".equals(getKey())) {
                    // 个人主页隐私
                    if(!NetworkUtils.isNetworkAvailable(mContext))
                    {
                        // Without a network, returns before the privacy update and before the
                        // value is set, so nothing changes and the dialog is not dismissed.
                        return ;
                    }
                    CharSequence val = getSelectedValue();
                    // The entry value must be numeric, or Integer.parseInt throws
                    // NumberFormatException.
                    UserInfoPrivacyUtil.updateInfoDetailsPrivacy(Integer.parseInt(val.toString()));
                    EventBus.getDefault().post(new PrivacyChangedEvent(val));
                }else if ("FOLLOWS_AND_FANS_KEY".equals(getKey())) {
                    //粉丝列表互动
                    if(!NetworkUtils.isNetworkAvailable(mContext))
                    {
                        // As with the privacy key, no network means the value is not set and no
                        // event is posted.
                        return ;
                    }
                    CharSequence val = getSelectedValue();
                    EventBus.getDefault().post(new SearchChangedEvent(val));
                }else if("MUSIC_ZONE_WHICH_LOOK_KEY".equals(getKey())){
                    CharSequence val = getSelectedValue();
                    // Also parses the entry value as an int, with no network check before the
                    // update.
                    MusicZoneUtils.updateVisibleScope(Integer.parseInt(val.toString()));
                }
                // Persistence is turned off around setValueIndex, so the value is set (and
                // setValue recomputes mSelectItemPos) without this call writing it to the shared
                // preferences.
                setPersistent(false);
                setValueIndex(mSelectItemPos);
                setPersistent(true);

                // Triggers a rebind so onBindView shows the newly chosen entry text.
                notifyChanged();

                // Clears any queued dismissal before sending a new one, so at most one pending
                // message 0 exists.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessage(0);
            }

            public void onItemClick(AdapterView parent, View view,
                                    int position, long id) {
                try {
                    // Collector failures are swallowed so they cannot stop the selection handling
                    // below.
                    DataCollector.getInstance().collectItemClick(parent, view, position, id);
                } catch (Throwable e) {}
                handleItemSelected(parent, view, position, id);
            }
        });
        dialog.show();

    }

    /**
     * Inflated without a parent. For keys with no styled title, content is null and the title text
     * is left empty.
     */
    private View createTitleView(SpannableString content) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.hq, null);
        ((TextView)v.findViewById(R.id.yt)).setText(content);
        return v;
    }

    /**
     * Holds the row's views and is stored as the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    static class Cache {
        TextView title;
        SkinCommonTransBtn radioButton;
        View divider;
    }

    private class ListAdapter extends BaseAdapter {

        public int getCount() {
            return mListItemTitles.length;
        }

        public Object getItem(int position) {
            return mListItemTitles[position];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given one, so every visible state (text, marker, divider) is set
         * on each call to overwrite what the previous row left.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            Cache cache = null;
            if (convertView == null) {
                cache = new Cache();
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.bse, null);
                cache.title = (TextView) convertView.findViewById(R.id.axs);
                cache.radioButton = (SkinCommonTransBtn) convertView
                        .findViewById(R.id.axl);
                cache.divider = convertView.findViewById(R.id.bb1);
                convertView.setTag(cache);
            } else {
                cache = (Cache) convertView.getTag();
            }

            cache.title.setText(mListItemTitles[position]);
            cache.radioButton.setTag(new Integer(position));
            
            cache.divider.setVisibility(View.VISIBLE);
            // Only the row equal to mSelectItemPos shows the marker; the others are set GONE so
            // that a recycled row does not keep it.
            if (mSelectItemPos == position) {
                cache.radioButton.setVisibility(View.VISIBLE);
            } else {
                cache.radioButton.setVisibility(View.GONE);
            }
            // The last row hides its divider; with 3 items, row 2 has none, and the visibility set
            // above is overridden here.
            if(position == getCount()-1){
            	cache.divider.setVisibility(View.GONE);
            } else {
            	cache.divider.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }
}
