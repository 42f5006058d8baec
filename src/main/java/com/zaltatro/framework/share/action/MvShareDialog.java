/*
 * Builds and runs the MV share panel inside the host share activity. It shows a horizontal row of
 * share channels and, when a listener is given, a second horizontal row of MV actions: favorite,
 * download, not interested, ringtone and related videos. Channel clicks go through shareAt. The
 * per-channel share methods forward to one lazily created MvManager, which attachActivity
 * initialises, so shareData and context must exist before any of them run. Action clicks call the
 * MvShareListener and then close the panel; closing posts a finish event on EventBus and ends the
 * host activity with a slide-out animation.
 */
package com.zaltatro.framework.share.action;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zaltatro.android.app.player.view.PlayerViewUtil;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.musiccircle.fragment.NewMusicZoneDynamicFragment;
import com.zaltatro.common.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.dialog8.playlist.ShareDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.share.ui.SimpleShareItemAdapter;
import com.zaltatro.common.sharev2.tools.KGShareMainActivity;
import com.zaltatro.common.utils.DisplayUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * MV分享
 *
 */
public class MvShareDialog<T extends MV> extends ShareDelegate<MV> {
	/**
	 * When true, the channel row is hidden and the action row offers at most the not-interested
	 * entry.
	 */
	private boolean limitedActions;
	private SimpleShareItemAdapter shareAdapter2;
	private SimpleShareItemAdapter actionAdapter;
	private MvManager mvHelper;
	/**
	 * Receives action-row clicks; when null, the action row and its divider are hidden.
	 */
	public MvShareListener actionListener;
	private boolean showRelatedMv;
	
	
	/**
	 * Delegates with an empty extras map, then stores the listener.
	 */
	public MvShareDialog(MV target, MvShareListener actionListener) {
		this(target,new HashMap<String, Object>());
		this.actionListener = actionListener;
	}
	
	public MvShareDialog(MV target,boolean showRelatedMv,MvShareListener actionListener) {
		this(target,actionListener);
		this.showRelatedMv = showRelatedMv;
	}

	public MvShareDialog(MV target, HashMap<String, Object> extras) {
		super(target, extras);
	}
	
	public void setLimitedActions(boolean flag){
		limitedActions = flag;
	}
	
	@Override
	public void attachActivity(KGShareMainActivity shareMainActivity) {
		super.attachActivity(shareMainActivity);
		initDelegate();
	}

	/**
	 * Created on first use from the share helper, shareData and context, so it must not run before
	 * those exist; later calls reuse the same instance.
	 */
	MvManager getMvHelper() {
		if (mvHelper == null) {
			mvHelper = new MvManager(getShareHelper(), shareData, context);
		}
		return mvHelper;
	}

	@Override
	protected ShareDialog createDialog() {
		dialog = super.createDialog();
		// Hides two views of the base dialog layout, and keeps the soft keyboard hidden without
		// resizing the window.
		dialog.findViewById(com.zaltatro.android.remix.R.id.yt).setVisibility(View.GONE);
		dialog.findViewById(com.zaltatro.android.remix.R.id.dxa).setVisibility(View.GONE);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING );
		return dialog;
	}

	@Override
	protected View createContentView() {
		View content = LayoutInflater.from(context).inflate(
				R.layout.comm_share_song_list_layout, null);
		RecyclerView shareGrid = (RecyclerView) content.findViewById(R.id.share_top_grid_id);
		shareGrid.setLayoutManager(createLayoutManager4(shareGrid));
		List<ShareItem> list = new ArrayList<>();
		// Full mode takes the inherited channel items and puts the type-13 dynamic-post entry
		// first; limited mode keeps the empty list and hides the title, divider and grid.
		if(!limitedActions){
			list = getShareItems();
			list.add(0, new ShareItem(
					R.drawable.comm_share_logo_dynamic, "酷狗动态", 13));
		}else{
			PlayerViewUtil.setVisibility(View.GONE,content.findViewById(R.id.share_title),content.findViewById(R.id.share_divider),shareGrid);
		}

		// shareAdapter2 is read inside the click callback, which can only run after this
		// assignment has completed.
		shareAdapter2 = new SimpleShareItemAdapter(context, list, new SimpleShareItemAdapter.OnSimpleItemClickListener() {
			
			@Override
			public void onItemClick(int position) {
				shareAt(position,shareAdapter2);
			}
		});
		shareGrid.setAdapter(shareAdapter2);

		final RecyclerView actionGrid = (RecyclerView) content.findViewById(com.zaltatro.android.remix.R.id.dh8);
		if(actionListener!=null){
			List<ShareItem> tmpList = new ArrayList<>();
			if(limitedActions){
				if (AudioEffectPreferences.getInstance().isPersonFmEnabled()) {
					tmpList.add(new ShareItem(R.drawable.comm_share_logo_nointerest,context.getString(R.string.mv_module_not_interest), -1));
				}
			}else {
				// The favorite icon depends on shareData.selected: dnm when it is set, the plain
				// favorite icon otherwise.
				tmpList.add(new ShareItem(shareData.selected ? com.zaltatro.android.remix.R.drawable.dnm : R.drawable.comm_share_logo_fav,"收藏", -1));
				tmpList.add(new ShareItem(R.drawable.comm_share_logo_download, "下载", -1));
				if (AudioEffectPreferences.getInstance().isPersonFmEnabled()) {
					tmpList.add(new ShareItem(R.drawable.comm_share_logo_nointerest,"不感兴趣", -1));
				}
				tmpList.add(new ShareItem(R.drawable.comm_share_logo_ring,"设为铃声", -1));
				if(showRelatedMv){
					tmpList.add(new ShareItem(R.drawable.comm_share_logo_relate_mv,"相关视频", -1));
				}
			}
			
			actionGrid.setLayoutManager(createLayoutManager4(actionGrid));
			actionAdapter = new SimpleShareItemAdapter(context,tmpList, new SimpleShareItemAdapter.OnSimpleItemClickListener() {
				@Override
				public void onItemClick(int position) {
					// Clicks are dispatched by label text, so each label checked here must match
					// one added above; any label that matches none falls through to onRingtone.
					ShareItem part = actionAdapter.getItem(position);
					if(part!=null && actionListener!=null){
						if("收藏".equals(part.getName())){
							actionListener.onFavorite();
						}else if("下载".equals(part.getName())){
							// The anchor is the grid's second child, which in full mode is the
							// download entry right after favorite.
							actionListener.onDownload(actionGrid.getChildAt(1));
						}else if("不感兴趣".equals(part.getName())){
							actionListener.onNotInterested();
						}else if("相关视频".equals(part.getName())){
							actionListener.onRelatedMv();
						}else{
							actionListener.onRingtone();
						}
						// The panel closes after every handled action.
						dismissDialog();
					}
				}
			});
			actionAdapter.applyTheme();
			actionGrid.setAdapter(actionAdapter);
		}else{
			actionGrid.setVisibility(View.GONE);
			content.findViewById(R.id.share_divider).setVisibility(View.GONE);
		}
		return content;
	}
	
	/**
	 * Returns a horizontal, non-reversed manager. As a side effect it sets left and right item
	 * spacing to zero and fixes the grid height at 65dp. The grid's layout params are cast to
	 * LinearLayout.LayoutParams, so its parent must be a LinearLayout.
	 */
	private RecyclerView.LayoutManager createLayoutManager4(RecyclerView gridView) {
		final LinearLayoutManager manager = new LinearLayoutManager(context,
	                LinearLayoutManager.HORIZONTAL, false);

        if (gridView != null) {
        	gridView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
            gridView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect,
                                           View view, RecyclerView parent,
                                           RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.left = DisplayUtils
                            .dipToPx(getContext(), 0.0F);
                    outRect.right = DisplayUtils
                            .dipToPx(getContext(), 0.0F);
                }
            });

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
            layoutParams.height = DisplayUtils.dipToPx(gridView
                    .getContext(), 65.0F);
            gridView.setLayoutParams(layoutParams);
        }
		
		return manager;
	}

	@Override
	public boolean openDynamicPost(ShareItem item) {
		// Without a logged-in user it opens the login screen and reports failure instead of
		// posting.
		if (!UserPrefs.hasValidUser()) {
			KGSystemUtil.startLoginFragment(getContext(),false, "分享");
			return false;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("MAX_INPUT_NUMBER", 10000);
		bundle.putBoolean("SHOW_IMAGE_PICKER_ENTRY", false);
		bundle.putInt("HAS_PERMISSION_FOR_UPLOADING_IMAGE", 1);
		bundle.putString("URL_FOR_APPLYING_PERMISSION","");
		bundle.putString("TOAST_FOR_NO_PERMISSION", "该功能仅对部分用户开放");
		bundle.putString("UGC_RESOURCE_LIMITED_MESSAGE", "动态必须配上音乐哦～");
		bundle.putString("UGC_RESOURCE_LIMITED", "100");
		// The shared item's data must be an MV, since it is cast before being passed as the video
		// payload.
		bundle.putParcelable("EXTRA_VIDEO_DATA", (MV) item.shareParams.data);
		bundle.putInt("from_", 6);

        FragmentLauncher.startFragment(NewMusicZoneDynamicFragment.class, bundle);
        
		return true;
	}
	
	private void initDelegate() {
		getMvHelper().init();
	}

	@Override
	public boolean onChannelSelected(ShareItem shareitem) {
		// The MV manager sees the selection first, then the base class decides the return value.
		getMvHelper().onChannelSelected(shareitem);
		return super.onChannelSelected(shareitem);
	}

	@Override
	protected boolean canShare(ShareItem shareitem, boolean isFriend) {
		return getMvHelper().canShare(shareitem,isFriend);
	}

	@Override
	public boolean shareToSina(ShareItem shareitem) {
		return getMvHelper().shareToSina(shareitem);
	}

	@Override
	public boolean shareToQq(ShareItem shareitem) {
		return getMvHelper().shareToQqClient(shareitem);
	}

	@Override
	public boolean shareToQzone(ShareItem shareitem) {
		return getMvHelper().shareToQzone(shareitem);
	}

	@Override
	public boolean shareToWeibo(ShareItem shareitem) {
		return  getMvHelper().shareToWeibo(shareitem);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// The event is posted before the base dismissal runs.
		EventBus.getDefault().post("mv_share_dilaog_finish");
		super.onDismiss(dialog);
	}
	
	@Override
	public boolean onClose() {
		super.onClose();
		// Result code 0 is Activity.RESULT_CANCELED. The host closes with no default animation and
		// then slides out to the bottom.
		activity.setResult(0);
		activity.finishWithoutAnimation();
		activity.overridePendingTransition(0, R.anim.comm_widget_push_bottom_out);
		return true;
	}
	
	/**
	 * Opens the MV's share panel with its actions for listener: showRelatedMv (the normal, not
	 * full-screen layout) offers the related videos too, limitedActions leaves only "not interested".
	 */
	public static void shareMVIsDefaultScreen(android.support.v4.app.Fragment fragment, MV mv, boolean showRelatedMv,
			boolean limitedActions, MvShareListener listener) {
		// Returns silently when the fragment, the MV or the host activity is missing.
		if (fragment == null || mv == null || fragment.getActivity() == null) {
			return;
		}
		MvShareDialog<MV> share = new MvShareDialog<>(mv, showRelatedMv, listener);
		// Set before the host starts, so the content view is built with this flag.
		share.setLimitedActions(limitedActions);
		KGShareMainActivity.start(fragment.getActivity(), share, null, -1);
	}

	public interface MvShareListener {
		void onFavorite();
		void onDownload(View anchor);
		void onNotInterested();
		void onRingtone();
		void onRelatedMv();
	}
}
