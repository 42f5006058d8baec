/*
 * Keeps per-user room status and medal maps for a list of room users, fetched by two protocol
 * requests, and binds them onto list rows or a single anchor view, routing every click back
 * through onClick. loadUserStatuses and loadMedals replace the stored maps, refresh the weakly
 * held adapter and rebind the views set by bindUsers; bindUserStatus and bindMedal only read those
 * maps, so binding before data arrives hides the views. Medal badges get a nine-patch background
 * fetched through one static AsyncImageLoader shared by all instances, and a static map of waiting
 * callbacks lets one finished download refresh every view showing the same URL. Tapping a status
 * opens that user's room through the loaded module, and tapping a medal may ask for confirmation
 * before opening the medal page.
 */
package com.zaltatro.ktv.level;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.common.widget.AsyncImageLoader.ImageLoadCallback;
import com.zaltatro.common.R;
import com.zaltatro.crash.CrashReporter;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.toast.ToastMaker;
import com.zaltatro.dto.sing.kingpk.KingPkLevelConfig;
import com.zaltatro.dto.sing.main.KingPkMedal;
import com.zaltatro.dto.sing.main.KroomUserStatus;
import com.zaltatro.dto.sing.scommon.IKRoomUsers;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.constant.KtvConstants;
import com.zaltatro.ktv.android.common.dialog.CommonDialogs;
import com.zaltatro.ktv.android.common.helper.FragmentStartHelper;
import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;
import com.zaltatro.ktv.android.common.helper.KtvAppJumpHelper;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.room.KingPkMedalProtocol;
import com.zaltatro.ktv.android.protocol.room.RoomUserStatusProtocol;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.ktv.framework.common.sign.ConfigFlagChecker;
import com.zaltatro.ktv.statistics.EventTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

/**
 * 用于显示用户状态和k歌荣耀(等级)
 */
public class RoomUserStatusDelegate implements OnClickListener {
    private Context context;
    /**
     * Keyed by user id and replaced wholesale by each successful status request; null until the
     * first success.
     */
    private Map<Long, KroomUserStatus> userStatusMap;
    private Map<Long, KingPkMedal> medalMap;
    //用于k歌荣耀(等级)的点击事件
    private int medalClickMode;
    private String dialogMessage;//不为空且点击模式为1时,显示确认对话框
    private int pkRoomType; //pk房间类型
    /**
     * Receives each medal result or error after the delegate has stored and bound it.
     */
    private KingPkMedalProtocol.MedalCallback medalListener; //勋章回调监听
    /**
     * Null until the module subscription in initKtvTarget delivers; medal taps are refused while
     * it is null.
     */
    protected KtvDialogFactory ktvTarget;
    public Callback callback;
    /**
     * 用于加载k歌荣耀(等级)背景图
     */
    private volatile static AsyncImageLoader imageLoader;
    /**
     * 记录图片加载出来之前的回调, 待加载成功后依次通知
     */
    private volatile static Map<String, List<AsyncImageLoader.ImageLoadCallback>> pendingImageCallbacks;

    private View anchorView;
    private TextView levelView;
    private RoomUserStatusProtocol userStatusRequest;
    private KingPkMedalProtocol medalRequest;
    /**
     * Passed to playOpus as the source argument when a status row is tapped.
     */
    private String fromSource = "8";


    public void setPkRoomType(int pkRoomType) {
        this.pkRoomType = pkRoomType;
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }

    /**
     * Held weakly so the delegate does not keep the list adapter alive; notified after each
     * successful load.
     */
    private WeakReference<BaseAdapter> adapterRef;
    private IKRoomUsers users;
    private boolean disabled = false;

    public RoomUserStatusDelegate(Context context, BaseAdapter adapter) {
        this(context, adapter, null, null, null);
    }

    /**
     * userStatusRequest is always created here, while the medal request is created lazily in
     * loadMedals.
     */
    private RoomUserStatusDelegate(Context context, BaseAdapter adapter, View userContainer, TextView levelTv, IKRoomUsers users) {
        this.anchorView = userContainer;
        this.bindUsers(levelTv, users);
        this.context = context;
        userStatusRequest = new RoomUserStatusProtocol(context);
        if (adapter != null)
            adapterRef = new WeakReference<BaseAdapter>(adapter);
    }

    /**
     * Returns true when the module is NOT yet available, so callers return early on true; showTips
     * adds a loading toast.
     */
    boolean checkKtvTarget(boolean showTips){
        if(ktvTarget==null){
            if(showTips){
                ToastUtils.show(context,context.getString(R.string.ktv_dex_loading_tips));
            }
            return true;
        }
        return false;
    }

    /**
     * Fills ktvTarget asynchronously; a null fragment subscribes nothing, so ktvTarget stays null
     * and medal taps keep showing the loading tip.
     */
    public void initKtvTarget(KtvBaseFragment fragment){
        if(fragment!=null){
            KtvModuleManager.observeModule("KRoomUserStatusDelegate#init").subscribe(new Action1<KtvDialogFactory>(){

                @Override
                public void call(KtvDialogFactory target) {
                    ktvTarget = target;
                }
            }, new EmptyCallback());
        }
    }

    public void bindUsers(TextView levelTv, IKRoomUsers users) {
        this.users = users;
        this.levelView = levelTv;
    }

    /**
     * Dispatches on the view's tag: a KroomUserStatus tag opens a room, and a KingPkMedal tag
     * opens the medal page; a null tag matches neither and the tap does nothing.
     */
    public void handleClick(View v) {
        Object target = v.getTag();
        if (target instanceof KroomUserStatus) {
            KroomUserStatus kroomUserStatus = (KroomUserStatus) v.getTag();
            if (kroomUserStatus != null) {
                enterRoom(kroomUserStatus);
            }
        }else if(target instanceof KingPkMedal){
            //k歌荣耀(等级)
            if(medalClickMode==-1){
                // A medalClickMode of -1 turns medal taps off entirely.
                return;
            }
            // Mode 1 with a non-empty message asks first; only the positive button opens the page
            // and fires onMedalConfirmed, and the negative one just closes the dialog.
            if(medalClickMode==1 && !StringUtils.isEmpty(dialogMessage)){
                CommonDialogs.showTwoButtonDialog(v.getContext(), dialogMessage, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onMedalClicked(v,(KingPkMedal)target);
                        if(callback!=null){
                            callback.onMedalConfirmed();
                        }
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                    }
                });
            }else{
                onMedalClicked(v,(KingPkMedal)target);
            }
        }
    }

    /**
     * 点击等级跳转k主页
     */
    final void onMedalClicked(View v,KingPkMedal medal){
        if(medal==null){
            return;
        }

        // The event arguments are "2" if the external app is installed, else "1"; the room type,
        // or an empty string when pkRoomType is 0 or less; and "1" for a level above 0, else "2".
        // For example, pkRoomType 3 and level 0 give "3" and "2".
        if(v!=null){
            String jumpSource = KtvAppJumpHelper.getInstance().isInstalled(v.getContext()) ? "2" : "1";//1表示未安装2表示安装
            String currentRoom = pkRoomType > 0 ? String.valueOf(pkRoomType) : "";
            String isChoice = medal.getLevel() > 0 ? "1" : "2";
            EventTracker.track(v.getContext(), "ktv_singerpk_kugousing_medal_click", jumpSource, currentRoom, isChoice);
        }
        // The event is recorded before the readiness check, so a tap is counted even when the
        // module is not loaded.
        if (checkKtvTarget(true)) {
            return;
        }
        // With the flag off, the in-app medal page always opens; with it on, the external app is
        // preferred when installed.
        if(!ConfigFlagChecker.isConfigFlag1005()){
            FragmentStartHelper.startKingPkMainFragment2(context);
            return ;
        }
        if(KtvAppJumpHelper.getInstance().isInstalled(v.getContext())){
            KtvAppJumpHelper.getInstance().jumpToType28(v.getContext());
        }else{
            FragmentStartHelper.startKingPkMainFragment2(context);
        }
    }


    /**
     * Each tap subscribes afresh; onKtvCreate runs before playOpus, an exception from playOpus
     * goes to the crash reporter instead of propagating, and a module load failure shows a toast.
     */
    private void enterRoom(final KroomUserStatus kroomUserStatus) {
        KtvModuleManager.observeModule("KRoomUserStatusDelegate.java#onClick").subscribe(new Action1<KtvDialogFactory>() {

            @Override
            public void call(KtvDialogFactory ktvTarget) {
                ktvTarget.getKtvTarget().onKtvCreate();
                try {
                    ktvTarget.getKtvTarget().playOpus(
                            context, kroomUserStatus.getRoomId(), 0,
                            kroomUserStatus.getUserId(),
                            kroomUserStatus.getUsername(),
                            kroomUserStatus.getAvatarUrl(),
                            fromSource);
				} catch (Exception e) {
					CrashReporter.getInstance(context).report(e);
				}

            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable t) {
                ToastMaker.makeText(context, "唱模块加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Empties the maps without nulling them, so hasMedal is false for everyone afterwards, and
     * cancels any request still in flight.
     */
    public void clear() {
        if (userStatusMap != null) {
            userStatusMap.clear();
        }
        if (userStatusRequest != null) {
            userStatusRequest.cancel();
        }
        if (medalMap != null) {
            medalMap.clear();
        }
        if (medalRequest != null) {
            medalRequest.cancel();
        }
    }

    /**
     * A null or empty user list sends no request; errors are ignored, so the previous status map
     * stays in place.
     */
    public void loadUserStatuses(List<? extends IKRoomUsers> users) {
        List<Long> userIds = collectUserIds(users);
        if (userIds == null) {
            return;
        }
        userStatusRequest.request(userIds, new RoomUserStatusProtocol.UserStatusCallback() {


            @Override
            public void onSuccess(Map<Long, KroomUserStatus> data) {
                if (data == null) {
                    return;
                }
                userStatusMap = data;
                if (adapterRef != null && adapterRef.get() != null)
                    adapterRef.get().notifyDataSetChanged();
                // Rebinds the single anchor view set through the constructor or bindUsers, in
                // addition to the adapter rows.
                if (anchorView != null && RoomUserStatusDelegate.this.users != null) {
                    bindUserStatus(anchorView, RoomUserStatusDelegate.this.users);
                }
            }

            @Override
            public void onError(int errorCode, String failReason, ProtocolError error) {
            }
        });
    }


    /**
     * Same id collection as for statuses, plus the signed-in user's own id.
     */
    public void loadMedals(List<? extends IKRoomUsers> users) {
        List<Long> userIds = collectUserIds(users);
        if (userIds == null) {
            return;
        }
        // 当前用户的勋章也一并查询
        userIds.add(GlobalUser2.getKugouUserId());
        // Created once and reused, so clear can cancel whatever request is outstanding.
        if (medalRequest == null) {
            medalRequest = new KingPkMedalProtocol(context);
        }
        medalRequest.request(userIds, new KingPkMedalProtocol.MedalCallback() {

            @Override
            public void onSuccess(Map<Long, KingPkMedal> data) {
                if (data == null) {
                    return;
                }
                medalMap = data;
                if (adapterRef != null && adapterRef.get() != null)
                    adapterRef.get().notifyDataSetChanged();
                if (levelView != null && RoomUserStatusDelegate.this.users != null) {
                    bindMedalView(levelView, RoomUserStatusDelegate.this.users);
                }
                // Forwarded only after the map is stored and views are rebound, so the listener
                // sees the updated state.
                if(medalListener!=null){
                    medalListener.onSuccess(data);
                }
            }


            @Override
            public void onError(int errorCode, String errorMessage, ProtocolError error) {
                if(medalListener!=null){
                    medalListener.onError(errorCode, errorMessage, error);
                }
            }
        });
    }

    /**
     * Adds each user's id, plus their oriUserId when it is positive and different; users {5, ori
     * 5} and {7, ori 9} give [5, 7, 9]. Duplicates across users are kept. Null is returned for an
     * empty input so callers skip the request, and the list is a mutable ArrayList so loadMedals
     * can append to it.
     */
    private List<Long> collectUserIds(List<? extends IKRoomUsers> users) {
        if (users == null || users.size() == 0) {
            return null;
        }
        List<Long> userIds = new ArrayList<Long>();
        for (IKRoomUsers user : users) {
            userIds.add(user.getUserId());
            if (user.getOriUserId() > 0 && user.getUserId() != user.getOriUserId()) {
                userIds.add(user.getOriUserId());
            }
        }
        return userIds;
    }

    /**
     * 绑定等级显示
     */
    public void bindMedalView(TextView levelView, IKRoomUsers user) {
        bindMedal(levelView, null, user);
    }

    /**
     * There are three outcomes: hidden when the user or their map entry is missing; a fixed
     * default badge in room type 3 when the medal is absent or its level is 0 or less; otherwise
     * the medal's own badge.
     */
    public void bindMedal(TextView levelView, ImageView ivHonor, IKRoomUsers user) {
        if (user == null) {
            if (levelView != null) {
                levelView.setVisibility(View.GONE);
            }
            return;
        }
        // Before any medal data has loaded, the map is null, so every badge is hidden.
        if (!hasMedal(user)) {
            if (levelView != null) {
                levelView.setVisibility(View.GONE);
            }
            return;
        }
        long userId = user.getUserId();
        KingPkMedal medal = medalMap.get(userId);

        if (medal == null || medal.getLevel()<=0) {
            //k歌荣耀(等级)青铜1
            if (levelView != null) {
                if(pkRoomType == 3){
                    levelView.setVisibility(View.VISIBLE);
                    levelView.setText("青铜1");
                    // The tag may be null here, in which case a tap reaches handleClick and does
                    // nothing.
                    levelView.setTag(medal);
                    levelView.setOnClickListener(this);
                    levelView.setTextColor(Color.WHITE);
                    // applyDefaultBackground sets the padding; its background is then replaced by
                    // the level-one drawable.
                    applyDefaultBackground(levelView);
                    levelView.setBackgroundResource(R.drawable.ktv_kingpk_level1);
                }else{
                    levelView.setVisibility(View.GONE);
                }
            }
            if (ivHonor != null) {
                ivHonor.setVisibility(View.GONE);
            }
            return;
        }
        // The text view takes priority; the image view is only filled when no text view is given.
        if (levelView != null) {
            levelView.setVisibility(View.VISIBLE);
            levelView.setTag(medal);
            levelView.setOnClickListener(this);
            bindHonorLevel(levelView, medal.getLevelInfo());
        } else if (ivHonor != null) {
            // The image view is sized to 20 by 17 dp, but only when its layout params are
            // RelativeLayout or LinearLayout params.
            int ivHeight = DisplayUtil.dipToPx(ivHonor.getContext(), 17);
            int ivWidth = DisplayUtil.dipToPx(ivHonor.getContext(), 20);
            ivHonor.setScaleType(ScaleType.CENTER_INSIDE);

            if (ivHonor.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) ivHonor.getLayoutParams()).height = ivHeight;
                ((RelativeLayout.LayoutParams) ivHonor.getLayoutParams()).width = ivWidth;
            } else if (ivHonor.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) ivHonor.getLayoutParams()).height = ivHeight;
                ((LinearLayout.LayoutParams) ivHonor.getLayoutParams()).width = ivWidth;
            }
            ivHonor.setVisibility(View.VISIBLE);
            ivHonor.setTag(medal);
            ivHonor.setOnClickListener(this);
            loadHonorContent(medal.getLevelInfo(), ivHonor);
        }

    }

    public boolean hasMedal(IKRoomUsers user) {
        return medalMap != null && user != null && medalMap.containsKey(user.getUserId());
    }

    /**
     * 绑定状态
     *
     * @param container 父窗口, 当 container 为 null 时, 直接返回 false
     * @param user      传入不为空
     * @return 是否有用户状态
     */
    public boolean bindUserStatus(View container, IKRoomUsers user) {
        // Only a status value of 1 makes the container visible; any other value, or no entry,
        // hides it.
        if (container == null || user == null) {
            // 控件和参数有为空的
            return false;
        }
        long userId = user.getUserId();
        KroomUserStatus status = null;
        if (userStatusMap != null) {
            if (userStatusMap.containsKey(userId)) {
                status = userStatusMap.get(userId);
            }
        }
        if (status != null && status.getStatus() == 1) {
            // 状态为1时才显示
            status.setUsername(user.getUserName());
            status.setAvatarUrl(user.getUserAvatar());
            container.setVisibility(View.VISIBLE);
            container.setTag(status);
            container.setOnClickListener(this);
            return true;
        } else {
            container.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * 绑定k歌荣耀(等级)结果
     */
    public static void bindHonorLevel(TextView view, KingPkLevelConfig levelInfo) {
        // A null level config hides the view.
        if(levelInfo==null || view==null){
            if(view!=null){
                view.setVisibility(View.GONE);
            }
            return;
        }
        view.setText(loadHonorContent(levelInfo, null));
        int textColor = Color.WHITE;
        try {
            // A missing or unparsable colour string leaves the text white.
            textColor = Color.parseColor(levelInfo.getTypeColor2());
        } catch (Exception e) {
        }
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextColor(textColor);
        view.setText(levelInfo.getHonorContent());
        view.setVisibility(View.VISIBLE);

        // Without an image URL the default background is used and nothing is downloaded.
        if(StringUtils.isEmpty(levelInfo.getAndroidImg2())){
            applyDefaultBackground(view);
            return;
        }
        // Double-checked lazy creation; the shared loader is built from the context of the first
        // view that needs it.
        if(imageLoader==null){
            synchronized (AsyncImageLoader.class) {
                if(imageLoader==null){
                    imageLoader = new AsyncImageLoader(view.getContext());
                }
            }
        }
        if(pendingImageCallbacks==null){
            synchronized (AsyncImageLoader.ImageLoadCallback.class) {
                if(pendingImageCallbacks==null){
                    pendingImageCallbacks = new HashMap<String, List<ImageLoadCallback>>();
                }
            }
        }
        // The cache file name is the MD5 of the image URL inside the hidden directory, and the
        // directory is created if it is missing.
        final String saveFilePath = KtvConstants.hiddenKingPkDir +Md5Utils.getMd5(levelInfo.getAndroidImg2());
        if(!FileUtils2.exists(KtvConstants.hiddenKingPkDir)){
            FileUtils2.ensureDir(KtvConstants.hiddenKingPkDir,0);
        }
        final String rawUrl = ImageUrlUtil.format(levelInfo.getAndroidImg2());
        if(imageLoader!=null && pendingImageCallbacks!=null){
            // The view is tagged with the URL so that a late load is only applied if the view
            // still shows that URL, for example after a list row is recycled.
            view.setTag(R.id.tag_key,rawUrl);
            ImageLoadCallback callback = new ImageLoadCallback(){

                @Override
                public void imageLoaded(Bitmap data, String url) {
                    String tag = (String)view.getTag(R.id.tag_key);
                    if(tag!=null && tag.equals(url)){
                        applyNinePatchBackground(view, data);
                    }

                    // Callbacks run from the pending list are marked NOTIFY_REFRESH so they apply
                    // their bitmap without fanning out again.
                    String argsStr = this.args == null ? null : (this.args+"");
                    if(!StringUtils.isEmpty(argsStr) && "NOTIFY_REFRESH".equals(argsStr)){
                        return;//防止多次通知
                    }
                    // The first callback to complete notifies every callback waiting on the same
                    // URL and then drops the entry.
                    List<ImageLoadCallback> viewList = pendingImageCallbacks==null ? null : pendingImageCallbacks.get(url);
                    if(CollectionUtils.isEmpty(viewList)){
                        return;
                    }
                    for (ImageLoadCallback callback : viewList) {
                        if(callback==null){
                            continue;
                        }
                        callback.args = "NOTIFY_REFRESH";
                        callback.imageLoaded(data, url);
                    }
                    if(pendingImageCallbacks!=null){
                        pendingImageCallbacks.remove(url);
                    }
                }
            };

            // The code treats a null return as not yet loaded: the callback is queued under the
            // URL and the default background is shown until it fires.
            Bitmap src = imageLoader.loadBitmap(rawUrl, saveFilePath, callback);
            if(src==null){
                List<ImageLoadCallback> viewList = pendingImageCallbacks.containsKey(rawUrl) ? pendingImageCallbacks.get(rawUrl) : null;
                if(viewList==null){
                    viewList = new ArrayList<AsyncImageLoader.ImageLoadCallback>();
                }
                viewList.add(callback);
                pendingImageCallbacks.put(rawUrl, viewList);

                applyDefaultBackground(view);
            }else{
                applyNinePatchBackground(view, src);
            }
        }else{
            applyDefaultBackground(view);
        }
    }

    /**
     * k歌荣耀(等级)图标
     */
    public static String loadHonorContent(KingPkLevelConfig levelInfo,ImageView iv){
        // Returns the honor text, or an empty string for null config; when an image view is given,
        // it also loads the small icon into it with a placeholder.
        if(levelInfo==null){
            return "";
        }
        String honorContent = levelInfo.getHonorContent();
        if(iv!=null){
            com.bumptech.glide.Glide.with(iv.getContext()).load(ImageUrlUtil.format(levelInfo.getAndroidImg3()))
            .placeholder(R.drawable.ktv_kingpk_level_s_default).into(iv);
        }
        return honorContent;
    }

    /**
     * Only a live bitmap with a valid nine-patch chunk is used; anything else falls back to the
     * default background.
     */
    private static void applyNinePatchBackground(TextView view,Bitmap src){
        if (src != null && !src.isRecycled() && view!=null) {
            byte[] chunk = src.getNinePatchChunk();
            if (NinePatch.isNinePatchChunk(chunk)) {
                boolean isSmallScreen = isSmallScreen(view);
                NinePatchDrawable npd = new NinePatchDrawable(
                        view.getResources(), src, chunk, new Rect(), null);
                int densityDpi1 = view.getResources().getDisplayMetrics().densityDpi;
                if (DebugLog.isEnabled()) {
                    DebugLog.log("kpk densityDpi1:" + densityDpi1 + " height:" + npd.getIntrinsicHeight()+" isSmallScreen:"+isSmallScreen);
                }
                view.setBackgroundDrawable(npd);
                // On larger screens, 640 dpi and above is scaled with target density 880, and
                // padding is 25 dp on the left and 5.5 dp on the right.
                if(!isSmallScreen){
                    if(densityDpi1>=640){
                        npd.setTargetDensity(880);//高分辨率压缩大小
                    }
                    view.setPadding(DisplayUtil.dipToPx(view.getContext(), 25), 0, DisplayUtil.dipToPx(view.getContext(), 5.5f), 0);
                }else{
                    //小屏幕
                    view.setMaxLines(1);
                    float default_padding = 36;
                    // On small screens the target density follows the table below. 320 dpi on SDK
                    // 22 gives 260, and on SDK 21 gives 240. 320 dpi on SDK 19 gives 120, a height
                    // of 30 dp and a minimum width of 44 dp. 240 dpi on SDK 19 gives 160 with a 44
                    // dp left padding. 160 to 239 dpi on SDK 19 or lower leaves the density
                    // unchanged.
                    if (densityDpi1 >= 320 && Build.VERSION.SDK_INT ==22) {
                        npd.setTargetDensity(260);
                    } else if (densityDpi1 >= 320&& Build.VERSION.SDK_INT > 19) {
                        npd.setTargetDensity(240);
                    } else if (densityDpi1 >= 240) {
                    	if(Build.VERSION.SDK_INT <=19){
                    	 	if(densityDpi1==320) {
                            	view.getLayoutParams().height=DisplayUtil.dipToPx(view.getContext(), 30);
                                npd.setTargetDensity(120);
                                view.setMinWidth(DisplayUtil.dipToPx(view.getContext(),44));
                            }else{
                            	view.getLayoutParams().height=DisplayUtil.dipToPx(view.getContext(), 30);
                                npd.setTargetDensity(160);
                                default_padding = 44;
                                view.setMinWidth(DisplayUtil.dipToPx(view.getContext(),44));
                            }
                    	}else{
                    		npd.setTargetDensity(160);
                    	}
                       
                    } else if (densityDpi1 >= 160 && Build.VERSION.SDK_INT > 19) {
                        npd.setTargetDensity(70);
                    }
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("kpk densityDpi2:" + densityDpi1 + " height:" + npd.getIntrinsicHeight());
                    }
                    //长屏手机使用默认左边距
                	int[] screenWH = DisplayUtil.getScreenSize(view.getContext());
                	// A screen counts as long when height divided by width exceeds 1.8, such as
                	// 1080 by 2160, a ratio of 2.0; long screens get a 25 dp left padding instead
                	// of default_padding.
                	boolean isLongScreen = screenWH[0] > 0 && (screenWH[1]/1.0f/screenWH[0]) > 1.8f;
                    view.setPadding(DisplayUtil.dipToPx(view.getContext(), isLongScreen ? 25 : default_padding), 0, DisplayUtil.dipToPx(view.getContext(), 5.5f), 0);
                }
            } else {
                applyDefaultBackground(view);
            }
        } else if(view!=null) {
            applyDefaultBackground(view);
        }
    }

    //根据分辨率判断是否是小屏幕手机
    private static boolean isSmallScreen(TextView view) {
        if (view == null)
            return false;
        Resources resources = view.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        if (dm == null)
            return false;

        // A screen is small at DENSITY_HIGH (240 dpi) or below, or when either pixel dimension is
        // under 800. For example, 720 by 1280 at 320 dpi is small because 720 is less than 800.
        boolean isDpi = dm.densityDpi <= DisplayMetrics.DENSITY_HIGH;

        int w = dm.widthPixels;
        int h = dm.heightPixels;

        boolean isSmallPx = w < 800 || h < 800;

        return isDpi || isSmallPx;
    }

    /**
     * The fallback badge uses its own padding of 14 dp on the left and 4 dp on the right, and the
     * default drawable.
     */
    private static void applyDefaultBackground(TextView view) {
        if(view!=null) {
	        view.setPadding(DisplayUtil.dipToPx(view.getContext(), 14), 0, DisplayUtil.dipToPx(view.getContext(), 4f), 0);
	        view.setBackgroundResource(R.drawable.ktv_kingpk_level_default);
        }
    }

    /**
     * 回调监听
     */
    public interface Callback{
        /**
         * 点击k歌荣耀(等级)并且确认
         */
        public void onMedalConfirmed();
    }

    @Override
    public void onClick(View v){
        // Any throwable from data collection is swallowed so that handleClick always runs.
        try {
            DataCollector.getInstance().collect(v);
        } catch (Throwable e) {//防止崩溃
        }

        handleClick(v);
    }

}
