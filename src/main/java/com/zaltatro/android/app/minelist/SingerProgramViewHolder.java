/*
 * Shows one user-created radio program in a recycler row and handles its row and "more" button
 * clicks. bindData fills name, priority, episode count, cover and tag label, then stores the
 * program as a keyed tag on the row and on the more button. Each tag's key equals that view's id,
 * so onItemClick finds the program with v.getTag(v.getId()). A row tap opens the album detail page
 * and reports a trace; the more button opens a ListMoreDialog whose only entry, share, goes to
 * MineRadioTabFragment after network and click-block checks. The Menu is created once per holder
 * and rebuilt each time the dialog opens.
 */
package com.zaltatro.android.app.minelist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.navigation.minetab.MineRadioTabFragment;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerProgram;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class SingerProgramViewHolder extends KGBookRecRecyclerView.BookRecViewHolder implements View.OnClickListener {

    private ImageView coverImage;
    private TextView titleText;
    private TextView countText;
    private TextView infoText;
    private ImageView redDot;
    private DelegateFragment fragment;
    private SongItemToggleBtn moreButton;
    private Menu menu;
    private Context context;
    private BookTagMixLayout tagLayout;

    public SingerProgramViewHolder(View itemView, DelegateFragment frag, RecyclerView.Adapter adapter) {
        super(itemView);

        fragment = frag;
        coverImage = itemView.findViewById(R.id.i9t);
        titleText = itemView.findViewById(R.id.i9u);
        countText = itemView.findViewById(R.id.emw);
        infoText = itemView.findViewById(R.id.gpu);
        moreButton = itemView.findViewById(R.id.nn);
        moreButton.setColorAlpha(0.5f);
        moreButton.setPressAlpha(0.3f);
        redDot = itemView.findViewById(com.zaltatro.common.R.id.iv_reddot);
        // The context comes from the fragment, not the item view, and is used for Glide, the menu
        // and the dialog.
        context = frag.getContext();
        // Created once and reused by every dialog this holder opens; buildMenu refills it each
        // time.
        menu = DisplayUtil.createMenu(context);
        tagLayout = itemView.findViewById(R.id.gk6);
    }

    public void bindData(MineRadioItem item, int position) {
        SingerProgram program = (SingerProgram) item.data;
        titleText.setText(program.getName());

        // infoText shows the program's priority value, formatted as a count.
        AudiobookViewUtils.setCountText(program.getPriority(), infoText);
        countText.setVisibility(View.VISIBLE);
        AudiobookViewUtils.setEpisodeCountText(program.getSongCount(), countText);

        // The "{size}" placeholder is replaced with 150, so "a/{size}/b.jpg" becomes
        // "a/150/b.jpg". A null or empty URL sends no image request, so the cover shows the
        // placeholder.
        String url = program.getImgUrl();
        if (TextUtils.isEmpty(url)) {
            url = "";
        } else {
            url = url.replace("{size}", "150");
        }
        if (!TextUtils.isEmpty(url)) {
            com.bumptech.glide.Glide.with(context).load(url).placeholder(R.drawable.f0_).error(R.drawable.f0_).fitCenter()
                    .crossFade().into(coverImage);
        } else {
            coverImage.setImageResource(R.drawable.f0_);
        }
        AudiobookViewUtils.setBookTagLabel(program.getSpecial_tag(), tagLayout);

        // The tag keys match the view ids R.id.nn and R.id.b8m; onItemClick relies on this to read
        // the program back.
        moreButton.setTag(R.id.nn, program);
        itemView.setTag(R.id.b8m, program);
        itemView.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    public void onItemClick(View v) {
        SingerProgram program = (SingerProgram) v.getTag(v.getId());
        switch (v.getId()) {
            case R.id.b8m:
                // The program id is cast to int for the navigator, and the created-radio label is
                // appended to the fragment's source path.
                AudioBookNavigator.openAlbumDetailWithReplaceSource(fragment,
                        (int) program.getId(), fragment.getSourcePath() + "我创建的电台");
                EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.CLICK_RADIO_ITEM);
                task.setSvar1(program.getId() + "");
                task.setFt("我创建的电台");
                StatisticsReporter.report(task);
                break;
            case R.id.nn:
                showMoreDialog(program);
                break;
        }
    }

    private void showMoreDialog(SingerProgram program) {
        if (program == null) {
            return;
        }

        // The menu callback captures this program, so a share acts on the program the dialog was
        // opened for.
        ListMoreDialog.ListMoreAdapter adapter = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {
            @Override
            public void onItemClick3(MenuItem menuItem, View view) {
                onMoreMenuClick(program, menuItem, view);
            }
        });
        // The menu is rebuilt before it is handed to the adapter, so the dialog sees one fresh
        // share entry.
        buildMenu();
        ListMoreDialog dialog = new ListMoreDialog(context, adapter);
        adapter.setMenu(menu);
        // The title falls back to "我的电台" when the name is null or empty; a song count of 12 gives
        // the subtitle "12集".
        dialog.setTitleText(!TextUtils.isEmpty(program.getName()) ? program.getName() : "我的电台");
        dialog.setSubTitleText(program.getSongCount() + "集");
        dialog.show();
    }

    private void onMoreMenuClick(SingerProgram program, MenuItem menuItem, View view) {
        if (program == null) {
            return;
        }

        switch (menuItem.getItemId()) {
            case R.id.czr:
                // With no network, or when fee clicks are blocked, the share tap returns silently;
                // sharing also needs the host fragment to be a MineRadioTabFragment.
                if (!MusicStoreUtils.checkNetwork(context)) {
                    return;
                }
                if (MusicFeeUtils.isClickBlocked()) {
                    return;
                }
                if (fragment instanceof MineRadioTabFragment) {
                    MineRadioTabFragment rootFrag = (MineRadioTabFragment) fragment;
                    rootFrag.shareSingerProgram(program);
                }
                break;
        }
    }

    private void buildMenu() {
        // Clearing first stops share entries from piling up when the dialog is opened repeatedly.
        menu.clear();
        MenuItem shareItem = menu.add(0, R.id.czr, 0, R.string.c_f);
        shareItem.setIcon(R.drawable.ca);
    }

    @Override
    public void bind(Object item, int position) {
        bindData((MineRadioItem) item, position);
    }

    @Override
    public void onClick(View v) {
        // Tracking errors are swallowed so the click is still dispatched.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable t) {
        }

        onItemClick(v);
    }
}
