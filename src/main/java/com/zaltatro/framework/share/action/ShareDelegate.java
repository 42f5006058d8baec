/*
 * Base for share panels that carry one piece of typed share data. It keeps a copy of the caller's
 * extras, creates a ShareRequest on first need, and forwards activity results and callback helpers
 * through it. When an item is tapped, shareAt checks connectivity, shows a progress dialog and
 * runs performShare on the activity's work looper. performShare attaches the data, runs the
 * inherited share, then reports the share and its channel. Subclasses build the panel from
 * inflateCurrentSongView or inflateSongView, which both store the new adapter in mAdapter for
 * onShareItemSelected, and may add a header through createHeaderView or block items through
 * canShare.
 */
package com.zaltatro.framework.share.action;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.remixflutter.RemixStatEvent;
import com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.share.ShareMoreDialog;
import com.zaltatro.android.wxapi.WeiXinShareHelper;
import com.zaltatro.common.datacollect.report.MusicReporter;
import com.zaltatro.common.share.ShareApmRecord;
import com.zaltatro.common.share.ShareApmReporter;
import com.zaltatro.common.share.model.ShareModel;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.share.ui.ShareItemAdapter2;
import com.zaltatro.common.share.ui.SimpleShareItemAdapter;
import com.zaltatro.common.sharev2.base.ShareBase;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.web.WebViewBridge;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.helper.CollectCallback;
import com.zaltatro.framework.share.qq.ImageShareHelper;
import com.zaltatro.framework.share.qq.QQShareSender;
import com.zaltatro.framework.share.qq.ShareToQQ;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.util.ArrayList;
import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 分享操作代理抽象类，提供内容显示封装
 */
public abstract class ShareDelegate<T> extends ShareBase {
    protected static String tag = ShareDelegate.class.getSimpleName();
    protected ArrayList<Long> idList;
    protected String extraInfo;
    protected WebViewBridge webViewBridge;
    protected boolean extraFlag = false;
    protected T shareData;
    /**
     * While true, onActivityResult drops incoming results instead of passing them to the
     * ShareRequest.
     */
    protected boolean resultHandled = false;// 分享回调结果有没处理
    /**
     * Empty means no override, so getTitle falls back to the inherited title.
     */
    protected String customTitle = "";
    protected ShareItemAdapter2 mAdapter;

    /**
     * Copies the caller's entries into a fresh extras map, so later puts on the caller's map don't
     * reach this delegate; a null or empty map leaves extras empty but never null.
     */
    public ShareDelegate(T shareData, HashMap<String, Object> extra) {
        this.shareData = shareData;
        extras = new HashMap<>();
        if (extra != null && !extra.isEmpty()) {
            extras.putAll(extra);
        }
    }

    /**
     * Same as the two-argument form with no extras.
     */
    public ShareDelegate(T shareData) {
        this(shareData, new HashMap<String, Object>());
    }

    /**
     * Creates the ShareRequest on the first call and reuses it after that; activity must already
     * be set, because the helper is built from it only once.
     */
    protected ShareRequest getShareHelper() {
        if (shareHelper == null) {
            shareHelper = new ShareRequest(activity);
        }
        return shareHelper;
    }

    protected ShareRequest shareHelper;

    /**
     * Creates the ShareRequest if needed, then hands out its handler.
     */
    protected Handler getHandler() {
        return getShareHelper().handler;
    }

    @Override
    protected ShareModel getShareModel() {
        // Reads the field rather than calling getShareHelper, so this returns null until something
        // else has created the helper and that helper holds an image share helper.
        if (shareHelper != null && shareHelper.hasImageShareHelper()) {
            return shareHelper.getImageShareHelper().getShareModel();
        }
        return null;
    }

    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    @Override
    protected String getTitle() {
        if (!TextUtils.isEmpty(customTitle)) {
            return customTitle;
        } else {
            return super.getTitle();
        }
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
    }

    /**
     * Puts shareData into the clicked item's params before the inherited share runs, so the share
     * sees it; the share report and the channel trace follow whatever the result was.
     */
    @Override
    protected boolean performShare(ShareItem clickedItem) {
        clickedItem.shareParams.data = shareData;
        final boolean result = super.performShare(clickedItem);
        MusicReporter.reportShare(source, clickedItem.shareParams);
        //trace 转发渠道统计
        trackShareChannel(clickedItem);
        return result;
    }

    /**
     * Maps the item type to a trace channel code and label: type 1 gives "1", 0 gives "2", 3 gives
     * "3" and 4 gives "4"; any other type, such as 8, keeps the defaults of type 1. Only ShareList
     * data is traced.
     */
    private void trackShareChannel(ShareItem item) {
        String channel = "1";
        String channelName = "微信";
        switch (item.getType()) {
            case 1:
                channel = "1";
                channelName = "微信";
                break;
            case 0:
                channel = "2";
                channelName = "朋友圈";
                break;
            case 3:
                channel = "3";
                channelName = "QQ";
                break;
            case 4:
                channel = "4";
                channelName = "QQ空间";
                break;
        }
        if (item.shareParams.data != null && item.shareParams.data instanceof ShareList) {
            ShareList list = (ShareList) item.shareParams.data;
            // List type 2 goes out as an album event with artist, timestamp and the channel label
            // (type 3 sends the label set for type 3); every other list type sends only the
            // channel code.
            if (list.getListType() == 2) {
                TraceReporter.reportFo(RemixStatEvent.ALBUM_SHARE_CHANNEL_SELECT_CLICK, list.getArtist(), String.valueOf(list.getTimestamp()), channelName);
            } else {
                TraceReporter.reportType(RemixStatEvent.SHARE_PAGE_CHANNEL_CLICK, channel);
            }
        }
    }

    /**
     * Both checks go to canShare and differ only in the second argument: true before the real
     * share, false otherwise.
     */
    @Override
    public boolean checkBeforeShare(ShareItem item) {
        return canShare(item, true);
    }

    @Override
    public boolean checkShare(ShareItem item) {
        return canShare(item, false);
    }

    public WeiXinShareHelper getWxApi() {
        return getShareHelper().getWeiXinShareHelper();
    }

    /**
     * Returns the ShareRequest's image share helper, which onShareSinaCallBack notifies of the
     * outcome.
     */
    public ImageShareHelper getWeiboCallback() {
        return getShareHelper().getImageShareHelper();
    }

    public ShareToQQ getQqCallback() {
        return getShareHelper().getShareToQQ();
    }

    protected QQShareSender getExtraCallback() {
        return getShareHelper().getQQShareSender();
    }

    protected CollectCallback getCollectCallback() {
        return getShareHelper().getCollectCallback();
    }

    /**
     * Results go to the ShareRequest only while resultHandled is false; the call creates the
     * helper if needed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!resultHandled) {
            getShareHelper().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onShareSinaCallBack(Intent intent, WbShareCallback baseResp) {
        super.onShareSinaCallBack(intent, baseResp);
        ImageShareHelper helper = getWeiboCallback();
        if (helper == null || intent == null) {
            return;
        }
        // The response code picks the outcome: 0 means success, 1 cancel and 2 failure; any other
        // code notifies nothing.
        if (intent.getExtras().getInt("_weibo_resp_errcode") == 0) {
            helper.onSuccess();
            Log.d(tag, "onShareSinaCallBack: 分享成功");
        } else if (intent.getExtras().getInt("_weibo_resp_errcode") == 1) {
            helper.onCancel();
        } else if (intent.getExtras().getInt("_weibo_resp_errcode") == 2) {
            helper.onFailure();
        }
    }

    @Override
    public void apmThirdPartyStartStat(ShareItem clickedItem) {
        if (DebugLog.isDebug) {
            DebugLog.d("apm_sharing", "apmThirdPartyStartStat");
        }
        // The share type, converted by ShareApmReporter.shareTypeToCode, becomes the location
        // field of the start report.
        startThirdPartyApm(ShareApmReporter.shareTypeToCode(clickedItem.getType()));
    }

    /**
     * Sends a start report only when shareData exists and ShareApmReporter can turn it into a
     * record; if either is missing the call ends quietly, with only the debug lines logged.
     */
    private void startThirdPartyApm(String shareLocation) {
        if (DebugLog.isDebug) {
            DebugLog.d("apm_sharing", "startThirdPartyAPM");
        }

        if (shareData == null) {
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.d("apm_sharing", "startThirdPartyAPM-> mShareData is Not Null");
        }
        ShareApmRecord apmRecord = ShareApmReporter.toApmRecord(shareData);
        if (apmRecord == null) return;
        if (DebugLog.isDebug) {
            DebugLog.d("apm_sharing", "startThirdPartyAPM-> Splitted Data From Entity");
        }
        ShareApmReporter.reportShareStart(apmRecord.getContentType(), apmRecord.getContentId(), shareLocation);
    }

    /**
     * Reports success without reading the clicked item.
     */
    @Override
    public void apmThirdPartySuccessStat(ShareItem clickedItem) {
        ShareApmReporter.reportShareSuccess();
    }

    /**
     * Always returns a horizontal, non-reversed LinearLayoutManager. With a non-null view it also
     * sets that view's spacing and size; each call adds another item decoration, so this should
     * run once per view or the left offsets add up.
     */
    protected RecyclerView.LayoutManager createLayoutManager(final RecyclerView gridView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        if (gridView != null) {
            gridView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
            gridView.addItemDecoration(new RecyclerView.ItemDecoration() {
                /**
                 * 通过Rect为每一个子view设置padding值，其含义是该padding区域用于绘制ItemDecoration
                 */
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Each item gets a 4dp left gap and no right gap, converted to pixels for the
                    // panel context.
                    outRect.left = DisplayUtils.dip2px(getContext(), 4.0f);
                    outRect.right = DisplayUtils.dip2px(getContext(), 0f);
                }
            });
            // The cast requires the RecyclerView's parent to be a LinearLayout; the view gets a
            // 3dp left margin, no bottom margin and a fixed 85dp height.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
            params.leftMargin = DisplayUtils.dip2px(gridView.getContext(), 3.0f);
            params.bottomMargin = DisplayUtils.dip2px(gridView.getContext(), 0f);
            params.height = DisplayUtils.dip2px(gridView.getContext(), 85.0f);
            gridView.setLayoutParams(params);
        }
        return layoutManager;
    }

    /**
     * Builds the single-song panel for whatever is playing now: the share items sit in a
     * horizontal list, and the song name, singer and album art come from PlaybackServiceUtil's
     * current track, which must exist when this runs.
     */
    protected View inflateCurrentSongView() {
        View contentView = LayoutInflater.from(activity).inflate(com.zaltatro.common.R.layout.comm_share_single_song_layout, null);
        RecyclerView gridView = (RecyclerView) contentView.findViewById(com.zaltatro.android.remix.R.id.dh8);
        gridView.setLayoutManager(createLayoutManager(gridView));
        // Replaces mAdapter, so onShareItemSelected indexes into the items of the most recently
        // inflated panel.
        mAdapter = new ShareItemAdapter2(activity, createShareItems(), new ShareItemAdapter2.OnGridItemClickListener() {
            @Override
            public void onItemClick(int index) {
                onShareItemSelected(index);
            }
        });
        mAdapter.setBottomMarginEnabled(false);
        // The extra item opens a new ShareMoreDialog on each click and ignores the index.
        mAdapter.setExtraItemClickListener(new ShareItemAdapter2.OnExtraItemClickListener() {

            @Override
            public void onExtraItemClick(int index) {
                ShareMoreDialog dialog = new ShareMoreDialog(activity);
                dialog.show();
            }
        });
        TextView mBarSongName = (TextView) contentView.findViewById(com.zaltatro.common.R.id.share_song_name);
        TextView mBarSingerName = (TextView) contentView.findViewById(com.zaltatro.common.R.id.share_singer_name);
        ImageView mBarPlayerImg = (ImageView) contentView.findViewById(com.zaltatro.common.R.id.share_player_img);

        gridView.setAdapter(mAdapter);
        KGMusic mCurrMusic = PlaybackServiceUtil.getCurKGMusicWrapper().getMusic();
        String fileName = mCurrMusic.getSongName();
        String artistName = mCurrMusic.getSingerName();
        com.bumptech.glide.Glide.with(activity).load(mCurrMusic.getAlbumImageUrl()).into(mBarPlayerImg);
        mBarSongName.setText(fileName);
        mBarSingerName.setText(artistName);
        return contentView;
    }

    private ShareSong shareSong;

    protected TextView collectText;
    protected KGTransImageButton likeButton;
    protected KGTransImageButton deleteButton;

    /**
     * Builds the same song panel from the given ShareSong instead of the playing track, and keeps
     * that ShareSong in shareSong. It shows the delete row only for favourites. It leaves
     * likeButton, collectText and deleteButton pointing into the new view for subclasses; they
     * stay null until this runs.
     */
    protected View inflateSongView(final ShareSong shareInfo) {
        shareSong = shareInfo;
        View
                contentView = LayoutInflater.from(activity).inflate(com.zaltatro.common.R.layout.comm_share_single_song_layout, null);
        RecyclerView gridView = (RecyclerView) contentView.findViewById(com.zaltatro.android.remix.R.id.dh8);
        gridView.setLayoutManager(createLayoutManager(gridView));
        mAdapter = new ShareItemAdapter2(activity, createShareItems(), new ShareItemAdapter2.OnGridItemClickListener() {
            @Override
            public void onItemClick(int index) {
                onShareItemSelected(index);
            }
        });
        mAdapter.setBottomMarginEnabled(false);
        mAdapter.setExtraItemClickListener(new ShareItemAdapter2.OnExtraItemClickListener() {

            @Override
            public void onExtraItemClick(int index) {
                ShareMoreDialog dialog = new ShareMoreDialog(activity);
                dialog.show();
            }
        });
        TextView mBarSongName = (TextView) contentView.findViewById(com.zaltatro.common.R.id.share_song_name);
        TextView mBarSingerName = (TextView) contentView.findViewById(com.zaltatro.common.R.id.share_singer_name);
        ImageView mBarPlayerImg = (ImageView) contentView.findViewById(com.zaltatro.common.R.id.share_player_img);

        LinearLayout delete_Ll_ = (LinearLayout) contentView.findViewById(com.zaltatro.common.R.id.remix_player_delete_ll);
        LinearLayout add_to_playlist_ = (LinearLayout) contentView.findViewById(com.zaltatro.common.R.id.remix_player_add_to_playlist_ll);
        gridView.setAdapter(mAdapter);
        if (shareInfo.isFavorite) {
            delete_Ll_.setVisibility(View.VISIBLE);
        } else {
            delete_Ll_.setVisibility(View.GONE);
        }
        String artistName = shareInfo.artistName;

        // The image request uses shareInfo.albumAudioId as its source and shows the bundled
        // background drawable while loading and on error.
        com.bumptech.glide.Glide.with(activity).load(shareInfo.albumAudioId).placeholder(com.zaltatro.common.R.drawable.remix_player_img_bg).error(com.zaltatro.common.R.drawable.remix_player_img_bg).into(mBarPlayerImg);

        // A wrapper that has a song name is shown at once; otherwise the file name is parsed on
        // the io scheduler and the result is set on the main thread, so the name appears after
        // this method has returned the view.
        KGMusicWrapper decodeModel = shareInfo.getMusicWrapper();
        if (decodeModel != null && !TextUtils.isEmpty(decodeModel.getSongName())) {
            mBarSongName.setText(decodeModel.getSongName());
        } else {
            // 在后台线程拆分文件名，主线程显示歌名
            rx.Observable.just(shareInfo.fileName).subscribeOn(Schedulers.io()).map(new Func1<String, String[]>() {

                @Override
                public String[] call(String content) {
                    return SongNameParser.parse(content);
                }

            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String[]>() {

                @Override
                public void call(String[] data) {
                    // Element 1 of the parsed array is taken as the song name.
                    String fileName = data[1];
                    mBarSongName.setText(fileName);
                }
            });
        }

        mBarSingerName.setText(artistName);

        likeButton = (KGTransImageButton) contentView.findViewById(com.zaltatro.common.R.id.remix_player_like);
        collectText = (TextView) contentView.findViewById(com.zaltatro.common.R.id.share_collect_song_tv);
        deleteButton = (KGTransImageButton) contentView.findViewById(com.zaltatro.common.R.id.remix_player_delete);

        return contentView;
    }

    /** A view over the panel's content; null for none. */
    protected View createHeaderView() {
        return null;
    }

    /** The panel's content, under the header when the share has one. */
    @Override
    protected View createLayout() {
        View content = super.createLayout();
        View header = createHeaderView();
        if (header == null) {
            return content;
        }
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(header);
        column.addView(content);
        return column;
    }

    /**
     * Passes a grid tap to shareAt with the adapter built by the last inflate call.
     */
    protected void onShareItemSelected(int index) {
        shareAt(index, mAdapter);
    }

    /**
     * Stops with a toast when there is no network, and with the offline tip when EnvManager
     * reports offline. Only then does it look up the item; any adapter other than the two known
     * types yields no item and the method returns without doing anything.
     */
    protected void shareAt(int position, final RecyclerView.Adapter adapter) {
        if (!DisplayUtils.isNetworkAvailable(this.getContext())) {
            ToastUtils.show(this.getContext(), com.zaltatro.android.remix.R.string.c2a);
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(this.getContext());
            return;
        }

        ShareItem shareItem = null;
        if (adapter instanceof ShareItemAdapter2) {
            shareItem = ((ShareItemAdapter2) adapter).getItem(position);
        } else if (adapter instanceof SimpleShareItemAdapter) {
            shareItem = ((SimpleShareItemAdapter) adapter).getItem(position);
        }
        if (shareItem == null) return;

        // Records the chosen type on the activity and shows the progress dialog before the work is
        // queued, so the dialog is up while performShare runs.
        activity.shareType = shareItem.getType();
        activity.showProgressDialog(381736261, 43);
        final ShareItem clickedItem = shareItem;
        // performShare runs on a SafeHandler over the activity's work looper, not the caller's
        // thread; the empty message only triggers handleMessage. The dialog is dismissed on the UI
        // thread, and only when performShare returns true.
        Handler gh = new SafeHandler(activity.getWorkLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (performShare(clickedItem)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.dismissProgressDialog();
                        }
                    });
                }
            }
        };
        gh.sendEmptyMessage(0);
    }


    /**
     * @param shareItem 分享菜单
     */
    protected boolean canShare(ShareItem shareItem, boolean beforeRealShare) {
        // The default allows every item at both stages; subclasses override this to block items.
        return true;
    }

    /** The page that opened the share panel (its context). */
    protected android.content.Context getPageHost() {
        return context;
    }

    /** The title that the shared content goes out with. */
    protected String getShareTitle() {
        return getTitle();
    }

    /** The system share sheet, under the name that some delegates override. */
    @Override
    public boolean shareToOther(ShareItem item) {
        return shareToOthers(item);
    }

    /**
     * Calls the inherited shareToOther directly, so the shareToOther override above, which
     * delegates here, doesn't loop back into itself.
     */
    public boolean shareToOthers(ShareItem item) {
        return super.shareToOther(item);
    }
}
