/*
 * Binds one subscribed-program row and handles its clicks. bindPlaylist fills the title, count,
 * update badge, special tag and cover from the row's LocalProgram payload, and stores that program
 * as a view tag on the row and on its toggle button. onClick logs the click and then calls
 * handleClick, which reads the program back from the tag. A row click reports a trace event and
 * opens the program in the host fragment. A toggle click opens a more dialog whose share and
 * unsubscribe items are routed through onMoreMenuItem.
 */
package com.zaltatro.android.audiobook.asset.main;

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
import com.zaltatro.android.audiobook.asset.MineProgramSubscribleFragment;
import com.zaltatro.android.audiobook.asset.ProgramTabPaths;
import com.zaltatro.android.audiobook.helper.AudioBookFormatter;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.mymusic.program.sync.ProgramFavSyncer;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.android.aiRead.make.EasyTraceReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class PlaylistViewHolder extends KGRecyclerView.ViewHolder implements View.OnClickListener{
    
    private Context context;
    private DelegateFragment fragment;
    private ImageView cover;
    private TextView titleText,countText;
    private SongItemToggleBtn toggleButton;

    /**
     * One menu per holder, created at construction and refilled by fillMenu each time the dialog
     * opens.
     */
    private Menu menu;

    private RedHotTextView updateBadge;
    private RelativeLayout updateLayout;

    private BookTagMixLayout tagLayout;

    @Override
    public void refresh(Object data, int position) {
        // Data that is not a Playlist throws ClassCastException here.
        bindPlaylist((Playlist)data,position);
    }

    public PlaylistViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView);

        this.fragment = fragment;
        context = fragment.getContext();
        cover = (ImageView)itemView.findViewById(R.id.hx4);

        titleText = (TextView)itemView.findViewById(R.id.ieo);
        countText = (TextView)itemView.findViewById(R.id.iep);
        toggleButton = (SongItemToggleBtn)itemView.findViewById(R.id.nn);
        menu = DisplayUtil.createMenu(context);

        updateBadge = (RedHotTextView)itemView.findViewById(R.id.v8);
        updateLayout = (RelativeLayout)itemView.findViewById(R.id.ieq);

        toggleButton.setColorAlpha(0.5f);
        toggleButton.setPressAlpha(0.3f);

        tagLayout = (BookTagMixLayout)itemView.findViewById(R.id.gk6);
    }

    public void bindPlaylist(final Playlist playlist, int position){
        if(playlist != null) {
            // A null playlist leaves the row showing what it was last bound to. The payload is
            // assumed to be a non-null LocalProgram, which PlaylistAdapter ensures by filtering.
            final LocalProgram progarm = (LocalProgram) playlist.getPayload();
            titleText.setText(progarm.getName());

            // Position minus song count: 120 and 100 give 20, and zero or below means no update.
            int count = progarm.getPosition() - progarm.getSongCount();

            // The badge container is shown only when that difference is positive and the config
            // flag equals 1, and the flag defaults to 1 when unset. showUpdateCount still sets the
            // badge itself either way.
            int isSyncStart = ConfigManager.getInstance().getInt(AppConstants.PROGRAM_UPDATE_BADGE, 1);

            int isShow = 0;
            if(count > 0){
                if(isSyncStart == 1){
                    isShow = 1;
                }
            }

            updateLayout.setVisibility(isShow == 1 ? View.VISIBLE : View.GONE);

            showUpdateCount(count > 0 ? count : 0);


            countText.setText(AudioBookFormatter.formatCount(progarm.getPosition()) + "集");

            String coverUrl = progarm.getImgUrl();

            // A missing image URL becomes an empty string; otherwise the {size} token is replaced
            // by 150.
            String url = TextUtils.isEmpty(coverUrl) ? "" :
                    coverUrl.replace("{size}", "150");

            // The tag strip appears only when the special tag passes hasFlag1, and is sized to 40
            // by 11 dp converted to pixels.
            if (AudiobookViewUtils.hasFlag1(progarm.getSpecial_tag())) {
                AudiobookViewUtils.setBookTagMark(progarm.getSpecial_tag(), tagLayout);
                tagLayout.setVisibility(View.VISIBLE);
                tagLayout.setImageSize(DisplayUtils.dip2px(40.0f),DisplayUtils.dip2px(11.0f));
            } else {
                tagLayout.setVisibility(View.GONE);
            }


            com.bumptech.glide.Glide.with(fragment.getActivity())
                    .load(url).placeholder(R.drawable.f0_).error(R.drawable.f0_).crossFade()
                    .into(cover);


            itemView.setOnClickListener(this);
            // The program is stored under each view's own id, because handleClick looks the tag up
            // with v.getId(). The row view must therefore carry the id hx1 for its clicks to find
            // the program.
            toggleButton.setTag(R.id.nn,progarm);

            itemView.setTag(R.id.hx1,progarm);
            itemView.setOnClickListener(this);
            toggleButton.setOnClickListener(this);

        }
    }

    /**
     * Caps the count at 99+ and adds a fixed suffix: 5 shows 5, 150 shows 99+, and 0 or below
     * hides the badge.
     */
    public void showUpdateCount(int count){
        if(count > 99){
            updateBadge.setVisibility(View.VISIBLE);
            updateBadge.setText("99+" + "更新");
        }else if(count > 0){
            updateBadge.setVisibility(View.VISIBLE);
            updateBadge.setText(String.valueOf(count) + "更新");
        }else{
            updateBadge.setVisibility(View.GONE);
        }
    }

    public void handleClick(View v) {
        final LocalProgram program = (LocalProgram)v.getTag(v.getId());

        int viewId = v.getId();

        if (viewId == R.id.hx1 ) {

            // The trace event records the program id and the current tab title. The host must be a
            // MineProgramSubscribleFragment, because the cast below is unchecked, unlike the share
            // path.
            EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.SUBSCRIBED_PROGRAM_CLICK);
            easyTraceTask.setSvar1(String.valueOf(program.getId()));
            easyTraceTask.setSvar2(ProgramTabPaths.getTabTitle());
            EasyTraceReporter.report(easyTraceTask);

            ((MineProgramSubscribleFragment) fragment).openProgram(program);

        } else if( viewId == R.id.nn) {
            showMoreDialog(program);
        } 
    }
    
    private void showMoreDialog(final LocalProgram program) {
        if (program == null) {
            return;
        }
        
        ListMoreDialog.ListMoreAdapter adapter =
                new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {
                    @Override
                    public void onItemClick3(MenuItem menuItem, View v) {
                        onMoreMenuItem(program, menuItem, v);
                    }
                });
        // The menu is refilled before it is handed to the adapter, so each dialog sees only the
        // two current items.
        fillMenu();
        ListMoreDialog mDialog = new ListMoreDialog(context, adapter);
        adapter.setMenu(menu);
        mDialog.setTitleText(program.getName());

        // The subtitle is left out when the song count is 0.
        if (program.getSongCount() != 0) {
            mDialog.setSubTitleText(program.getSongCount() + "集");
        }

        mDialog.show();
    }
    
    private void onMoreMenuItem(final LocalProgram program, MenuItem paramMenuItem,
                                  View v) {

        if (program == null) {
            return;
        }

        // Unsubscribing needs only network. Sharing also needs no MusicFeeUtils restriction and a
        // host that can share, and a failed check returns without acting.
        int id = paramMenuItem.getItemId();

        if (id == R.id.cz3) {
            if (!MusicStoreUtils.checkNetwork(context)) {
                return;
            }
            ProgramFavSyncer.getInstance().unfavProgram(program);

        } else if (id == R.id.czr) {
            if (!MusicStoreUtils.checkNetwork(context)) {
                return;
            }
            if(MusicFeeUtils.isRestricted()){
                return;
            }
            if(fragment instanceof  MineProgramSubscribleFragment) {
                ((MineProgramSubscribleFragment) fragment)
                        .shareProgram(program);
            }
        }
    }
    
    private void fillMenu() {
        // Clearing first stops items from piling up on the reused menu; share is added before
        // unsubscribe.
        menu.clear();
        menu.add(0, R.id.czr, 0, R.string.c_f)
                .setIcon(R.drawable.ca);
        menu.add(0, R.id.cz3, 0,
                com.zaltatro.common.R.string.ranking_list_stop_subscribe).setIcon(
                R.drawable.fhf);

    }

    @Override
    public void onClick(View v) {

        // Tracking failures are swallowed so handleClick still runs.
        try{
            DataCollector.getInstance().trackClick(v);
        }catch (Throwable e){

        }

        handleClick(v);
    }


}
