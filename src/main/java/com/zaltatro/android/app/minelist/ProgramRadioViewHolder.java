/*
 * Shows one subscribed program row and handles its clicks. bindItem takes the LocalProgram from
 * the row's Playlist payload and fills in the name, episode count, cover, tag label and
 * new-episode badge. It then stores the program as a tag on the row and on its toggle button.
 * Clicks pass through onClick, which tracks the click and calls handleClick. The toggle button
 * opens a menu dialog whose choices unsubscribe or share the program; a row click reports a trace
 * and hands the program to MineRadioTabFragment.
 */
package com.zaltatro.android.app.minelist;

import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.navigation.minetab.MineRadioTabFragment;
import com.zaltatro.android.audiobook.helper.AudioBookFormatter;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.mymusic.program.sync.ProgramFavSyncer;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class ProgramRadioViewHolder extends KGBookRecRecyclerView.BookRecViewHolder implements View.OnClickListener {

    private DelegateFragment fragment;
    private Playlist currentPlaylist;
    private Context context;
    private LocalProgram currentProgram;
    /**
     * A single menu object is made in the constructor and reused for every dialog; buildMenu
     * refills it each time.
     */
    private Menu menu;
    ProgramActionListener listener;
    private ImageView coverImage;
    private TextView nameText;
    private TextView countText;
    private ImageView badgeImage;
    private TextView badgeText;
    private RelativeLayout badgeLayout;
    private BookTagMixLayout tagLayout;

    /**
     * Its id doubles as the tag key for the program, which handleClick relies on.
     */
    private SongItemToggleBtn toggleButton;

    @Override
    public void bindData(Object data, int position) {
        bindItem((MineRadioItem) data, position);
    }

    interface ProgramActionListener {
    }

    public ProgramRadioViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView);
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.coverImage = (ImageView) itemView.findViewById(R.id.hx4);
        this.nameText = (TextView) itemView.findViewById(R.id.ieo);
        this.countText = (TextView) itemView.findViewById(R.id.iep);
        this.toggleButton = (SongItemToggleBtn) itemView.findViewById(R.id.nn);
        this.menu = DisplayUtil.createMenu(this.context);
        this.badgeText = (TextView) itemView.findViewById(R.id.v8);
        this.badgeImage = (ImageView) itemView.findViewById(R.id.v9);
        this.badgeLayout = (RelativeLayout) itemView.findViewById(R.id.ieq);
        this.toggleButton.setColorAlpha(0.5f);
        this.toggleButton.setPressAlpha(0.3f);
        tagLayout = (BookTagMixLayout) itemView.findViewById(R.id.gk6);
    }

    /**
     * Expects item.data to be a Playlist whose payload is a non-null LocalProgram; the subscribed
     * list in NavigationMineListAdapter ensures this for its type 2 rows. A null item leaves the
     * previous contents in place.
     */
    public void bindItem(MineRadioItem item, int position) {
        if (item == null) {
            return;
        }
        currentPlaylist = (Playlist) item.data;
        currentProgram = (LocalProgram) currentPlaylist.getPayload();
        nameText.setText(currentProgram.getName());
        // The badge count is getPosition() minus getLastReadPosition(). The badge shows only when that
        // count is positive and the config switch reads 1, which is also the default when unset.
        int hunLiuSize = currentProgram.getPosition() - currentProgram.getLastReadPosition();
        int configKey = com.zaltatro.common.config.ConfigManager.getInstance().getInt(AppConstants.PROGRAM_RADIO_BADGE_SWITCH, 1);
        boolean showHunLiu = hunLiuSize>0 && configKey == 1;
        badgeLayout.setVisibility(showHunLiu ? View.VISIBLE : View.GONE);
        if(DebugLog.isDebug){
            DebugLog.logDebug("ProgramRadio","==switchId==>"+configKey);
        }
        updateCountBadge(hunLiuSize > 0 ? hunLiuSize : 0);
        if (DebugLog.isDebug) {
            DebugLog.logDebug("ProgramRadio", "--increaseSongCount-->>" + hunLiuSize + "---" +
                    "name" +
                    "--->" + currentProgram.getName() + "---newCount--->" + currentProgram.getPosition() + "---oldCount-->>" + currentProgram.getLastReadPosition());
        }
        // Shows getPosition() formatted as the episode total, followed by the episode unit.
        countText.setText(AudioBookFormatter.formatCount(currentProgram.getPosition()) + "集");
        String coverUrl = currentProgram.getImgUrl();
        // The {size} token is set to 150 here. Placeholder and error use the same drawable, so an
        // empty or unloadable URL shows that drawable.
        if (TextUtils.isEmpty(coverUrl)) {
            coverUrl = "";
        } else {
            coverUrl = coverUrl.replace("{size}", "150");
        }
        AudiobookViewUtils.setBookTagLabel(currentProgram.getSpecial_tag(), tagLayout);
        com.bumptech.glide.Glide.with(fragment.getActivity())
                .load(coverUrl)
                .placeholder(R.drawable.f0_)
                .error(R.drawable.f0_)
                .crossFade()
                .into(coverImage);
        itemView.setOnClickListener(this);
        // Each tag is stored under the view's own id as key, so handleClick can read it back with
        // getTag(getId()).
        toggleButton.setTag(R.id.nn, currentProgram);
        itemView.setTag(R.id.hx1, currentProgram);
        itemView.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
    }

    /**
     * Sizes and places the badge from the count: above 99 it shows 99+ at 22 by 12 dp with a 50 dp
     * margin; 10 to 99 shows the number at 18 by 12 dp with 54 dp; 1 to 9 shows it at 12 by 12 dp
     * with 58 dp. For example, 150 shows 99+ and 42 shows 42. A count of 0 or less changes nothing
     * and keeps the earlier text and sizes; bindItem hides the layout in that case.
     */
    public void updateCountBadge(int newCount) {
        RelativeLayout.LayoutParams countLayoutParams = (RelativeLayout.LayoutParams) badgeImage.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) badgeLayout.getLayoutParams();
        if (newCount > 99) {
            badgeText.setText("99+");
            countLayoutParams.width = DisplayUtils.dip2px(22.0f);
            countLayoutParams.height = DisplayUtils.dip2px(12.0f);
            layoutParams.leftMargin = DisplayUtils.dip2px(50.0f);
            badgeImage.setBackgroundResource(R.drawable.ckg);
        } else if (newCount > 9) {
            badgeText.setText(String.valueOf(newCount));
            badgeImage.setBackgroundResource(R.drawable.f88);
            countLayoutParams.width = DisplayUtils.dip2px(18.0f);
            countLayoutParams.height = DisplayUtils.dip2px(12.0f);
            layoutParams.leftMargin = DisplayUtils.dip2px(54.0f);
        } else if (newCount > 0) {
            badgeImage.setBackgroundResource(R.drawable.f86);
            badgeText.setText(String.valueOf(newCount));
            countLayoutParams.width = DisplayUtils.dip2px(12.0f);
            countLayoutParams.height = DisplayUtils.dip2px(12.0f);
            layoutParams.leftMargin = DisplayUtils.dip2px(58.0f);
        }
        badgeImage.requestLayout();
    }


    /**
     * The view id both picks the action and keys the program tag, so the row branch runs when the
     * item view's id is hx1. That branch reports a content-click trace before passing the program
     * to the fragment, which must be a MineRadioTabFragment there.
     */
    public void handleClick(View view) {
        LocalProgram localProgram = (LocalProgram) view.getTag(view.getId());
        switch (view.getId()) {
            case R.id.nn:
                showMoreDialog(localProgram);
                return;
            case R.id.hx1:
                EasyTraceTask traceTask = new EasyTraceTask(EasyTraceKeys.MINE_RADIO_CLICK);
                traceTask.setSvar1("点击内容");
                traceTask.setFt("电台");
                StatisticsReporter.report(traceTask);
                ((MineRadioTabFragment) this.fragment).onCreateProgramClick(localProgram);
                return;
            default:
                return;
        }
    }

    /**
     * Refills the shared menu, then shows a dialog titled with the program name. Menu choices go
     * to handleMenuItem with this program.
     */
    private void showMoreDialog(LocalProgram program) {
        if (program == null) return;
        ListMoreDialog.ListMoreAdapter listMoreAdapter = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {
            @Override
            public void onItemClick3(MenuItem menuItem, View view) {
                handleMenuItem(program, menuItem, view);
            }
        });
        buildMenu();
        ListMoreDialog listMoreDialog = new ListMoreDialog(this.context, listMoreAdapter);
        listMoreAdapter.setMenu(this.menu);
        listMoreDialog.setTitleText(program.getName());
        // The subtitle shows getLastReadPosition() episodes, and only when it is non-zero.
        if (program.getLastReadPosition() != 0) {
            listMoreDialog.setSubTitleText(program.getLastReadPosition() + "集");
        }
        listMoreDialog.show();
    }

    /**
     * Each action first needs the network check to pass. cz3 unsubscribes through
     * ProgramFavSyncer. czr shares only when MusicFeeUtils reports no restriction and the fragment
     * is a MineRadioTabFragment; otherwise nothing happens.
     */
    private void handleMenuItem(LocalProgram program, MenuItem item, View anchorView) {
        if (program == null) return;
        switch (item.getItemId()) {
            case R.id.cz3:
                if (!MusicStoreUtils.checkNetwork(this.context)) return;
                ProgramFavSyncer.getInstance().unfavProgram(program);
                break;
            case R.id.czr:
                if (!MusicStoreUtils.checkNetwork(this.context)) return;
                if (!MusicFeeUtils.isRestricted()) {
                    DelegateFragment contextFragment = this.fragment;
                    if (contextFragment instanceof MineRadioTabFragment) {
                        ((MineRadioTabFragment) contextFragment).shareLocalProgram(program);
                        return;
                    }
                    return;
                }
                return;
            default:
                break;
        }
    }

    /**
     * Clearing first keeps the shared menu from gaining duplicate entries across dialogs.
     */
    private void buildMenu() {
        this.menu.clear();
        this.menu.add(0, R.id.czr, 0, R.string.c_f).setIcon(R.drawable.ca);
        this.menu.add(0, R.id.cz3, 0, com.zaltatro.common.R.string.ranking_list_stop_subscribe).setIcon(R.drawable.fhf);
    }

    public void setListener(ProgramActionListener listener) {
        this.listener = listener;
    }

    /**
     * Tracking errors are swallowed so the click is still handled.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable ignore) {
        }
        handleClick(v);
    }
}
