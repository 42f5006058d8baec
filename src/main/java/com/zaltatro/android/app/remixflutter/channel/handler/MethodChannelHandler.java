/*
 * Routes Flutter MethodChannel calls by method name to native Android actions: it shows dialogs
 * and menus, launches fragments, changes container UI state, and posts events on the default
 * EventBus for other components to act on. handleCall returns true for every name it recognizes
 * and false otherwise, so a caller can try other handlers for unknown names. Many cases find the
 * target Flutter container with FlutterContainerFragment.findByRoute using the "uniqueId"
 * argument, and they skip their work when no container matches. The menu helpers pass the dialog's
 * selection straight to result.success and call FlutterContainerFragment.resumeFlutterCallbacks
 * when the dialog is dismissed. Some cases reply at once, some reply later from a dialog or picker
 * callback, and some never answer the Result.
 */
package com.zaltatro.android.app.remixflutter.channel.handler;

import com.zaltatro.android.app.remixflutter.FlutterConstants;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.google.protobuf.InvalidProtocolBufferException;
import com.idlefish.flutterboost.containers.FlutterSplashView;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.remixflutter.RemixStatEvent;
import com.zaltatro.android.app.remixflutter.net.BarrageApi;
import com.zaltatro.android.app.remixflutter.channel.proto.Share;
import com.zaltatro.android.app.remixflutter.comment.ReportDialog;
import com.zaltatro.android.app.remixflutter.data.ReportEntity;
import com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter;
import com.zaltatro.android.app.remixflutter.model.PendingCall;
import com.zaltatro.android.app.remixflutter.model.Task;
import com.zaltatro.android.app.remixflutter.model.TrackEntry;
import com.zaltatro.android.app.remixflutter.model.UploadParams;
import com.zaltatro.android.app.remixflutter.bridge.ImagePickerDelegate;
import com.zaltatro.android.app.remixflutter.bridge.VideoPickHandler;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.app.remixflutter.view.dialog.CommentMoreDialog;
import com.zaltatro.android.app.remixflutter.view.dialog.FollowMenuDialog;
import com.zaltatro.android.app.remixflutter.view.dialog.StringListDialog;
import com.zaltatro.android.app.remixflutter.view.dialog.ProfileMenuDialog;
import com.zaltatro.android.app.remixflutter.view.dialog.ChatMenuDialog;
import com.zaltatro.android.app.remixflutter.view.dialog.DynamicActionDialog;
import com.zaltatro.android.app.remixflutter.view.dialog.PlaylistActionDialog;
import com.zaltatro.android.app.remixflutter.view.RemixPlayerPageFragment;
import com.zaltatro.android.netmusic.discovery.video.VideoCompressManager;
import com.zaltatro.android.qrcodescan.QRCodeScanFragment;
import com.zaltatro.android.useraccount.dialog.BirthdayPickerDialog;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.dialog8.ActionSheetClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Flutter MethodChannel 调用处理器。
 */
public class MethodChannelHandler {

    /**
     * 处理 Flutter 端发来的 MethodChannel 调用。
     *
     * @return true 表示已处理，false 表示未处理
     */
    public static boolean handleCall(MethodCall methodCall, final MethodChannel.Result result) {
        // The method name string picks the case; a name with no case falls out of the switch to
        // the final return false.
        switch (methodCall.method) {

            // The sheet is built only when a current fragment with an attached activity exists;
            // otherwise the case still returns true but nothing is shown and no reply is sent.
            case "showCommonSheet": {
                Fragment topFragment = FragmentLauncher.getCurrentFragment();
                if (null != topFragment && null != topFragment.getActivity()) {
                    StringListDialog dialog = new StringListDialog(FragmentLauncher.getCurrentFragment().getActivity());
                    // Items are set only when a "list" argument is present; the codec must deliver
                    // it as an ArrayList of strings for the assignment to succeed.
                    if (methodCall.hasArgument("list")) {
                        ArrayList<String> list = methodCall.argument("list");
                        dialog.setItems(list);
                    }
                    // The reply comes later, from the selection callback, through sendIndexResult;
                    // for example, picking the entry reported as index 2 sends the map {"index":
                    // 2} back to Flutter.
                    dialog.setOnStringSelectListener((index, data) -> {
                        sendIndexResult(result, index, data);
                    });
                    dialog.create();
                    dialog.show();
                }
                return true;
            }

            // No picker is opened here: the uniqueId and the Result are wrapped in a PendingCall
            // and posted on the default EventBus, so replying becomes the job of whichever
            // subscriber handles it. Without a "uniqueId" nothing is posted and Flutter gets no
            // reply.
            case "pickPhoto": {
                if (methodCall.hasArgument("uniqueId")) {
                    String uniqueId = methodCall.argument("uniqueId");
                    EventBus.getDefault().post(new PendingCall(uniqueId, PendingCall.noCode, result));
                }
                return true;
            }

            // This case and showOtherActivityActionMenu both go to showActivityActionMenu, which
            // picks the self or other mode from the commentUserId argument.
            case "showActivityCommentActionMenu": {
                showActivityActionMenu(methodCall, result);
                return true;
            }

            case "showChatActionMenu": {
                showChatActionMenu(methodCall, result);
                return true;
            }

            case "showSelfActivityActionMenu": {
                showSelfActivityMenu(methodCall, result);
                return true;
            }

            case "showOtherActivityActionMenu": {
                showActivityActionMenu(methodCall, result);
                return true;
            }

            /* 私聊 */
            case "musicicanPrivateChat": {
                // Replies come from ChatMenuDialog's selection through showPrivateChatMenu.
                showPrivateChatMenu(methodCall, result);
                return true;
            }

            // The network request waits until the user picks a reason in the ReportDialog; showing
            // the dialog alone sends nothing.
            case "showBarrageReprotMenu": {
                // The unboxing cast needs barrageId to arrive as an Integer, while mixSongId may
                // arrive as any Number. A missing argument or a barrageId of another boxed type
                // throws before any dialog is built.
                int barrageId = (int) methodCall.argument("barrageId");
                long mixSongId = ((Number) methodCall.argument("mixSongId")).longValue();
                ReportDialog.CommentReportListener listener = new ReportDialog.CommentReportListener() {
                    @Override
                    public void onReasonSelected(String selectedReason) {
                        // The request runs on the io scheduler and its outcome is delivered on the
                        // main thread, which is why the callbacks can show toasts directly.
                        BarrageApi.reportBarrage(barrageId, selectedReason, mixSongId)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<ReportEntity>() {
                                    @Override
                                    public void call(ReportEntity reportEntity) {
                                        onReportResult(reportEntity);
                                    }

                                    public void onReportResult(ReportEntity response) {
                                        // Status 1 shows the success text; any other status shows
                                        // the server's error text only when it is non-null, and
                                        // otherwise shows nothing.
                                        if (response.getStatus() == 1) {
                                            ToastUtils.showErrorToast(FragmentLauncher.getCurrentFragment().getActivity(), "举报成功");
                                        } else if (response.getError() != null) {
                                            ToastUtils.showErrorToast(FragmentLauncher.getCurrentFragment().getActivity(),
                                                    response.getError());
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    // A failed request ends in onReportError, whose body is empty,
                                    // so neither a toast nor a channel reply follows.
                                    @Override
                                    public void call(Throwable throwable) {
                                        onReportError(throwable);
                                    }

                                    public void onReportError(Throwable th) {
                                    }
                                });
                    }
                };
                // The case never calls the Result, so Flutter gets no reply for a report; the
                // dialog needs a current fragment with an activity, and a null one throws here.
                ReportDialog dialog = new ReportDialog(FragmentLauncher.getCurrentFragment().getActivity(), listener);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                return true;
            }

            // The slide flag passed on is the inverse of "disable": disable=true turns sliding
            // off, and a missing argument keeps the default false, which leaves sliding on.
            case "disableScrollNativeFlutterContainer": {
                String uniqueId = methodCall.argument("uniqueId");
                // 默认 disable == false, scroll == true
                boolean disable = false;
                if (methodCall.hasArgument("disable")) {
                    disable = methodCall.argument("disable");
                }

                FlutterContainerFragment f = FlutterContainerFragment.findByRoute(uniqueId);
                if (f != null) {
                    // The cast requires the container to be hosted by a MediaActivity; any other
                    // host throws ClassCastException.
                    MediaActivity activity = (MediaActivity) f.getActivity();
                    activity.getDelegate().setSlideEnabled(f, !disable);
                    // The success reply is sent only when a container matched the route; an
                    // unknown uniqueId gets no reply.
                    result.success(null);
                }

                return true;
            }

            // Nothing happens when the play queue is empty, and this case never answers the Result
            // either way.
            case "toPlayerPage": {
                if (CollectionUtils.isNotEmpty(PlaybackServiceUtil.getPlayQueue())) {
                    // With playback already running the player page opens at once.
                    if (PlaybackServiceUtil.isPlaying()) {
                        FragmentLauncher.startFragment(RemixPlayerPageFragment.class, null, true);
                    } else {
                        // Otherwise playback is started and the preference flag is set first, and
                        // the page launch is wrapped in a Task posted on the EventBus, so the
                        // fragment opens when a subscriber runs that Task rather than inside this
                        // call.
                        PlaybackServiceUtil.play(1);
                        UserPrefs.setKey188Enabled(true);
                        EventBus.getDefault().post(new Task(new Runnable() {
                            @Override
                            public void run() {
                                FragmentLauncher.startFragment(RemixPlayerPageFragment.class, null, true);
                            }
                        }));
                    }
                }
                return true;
            }

            case "openWebPage": {
                // Each missing argument falls back to a default: empty strings for title and url
                // and false for both bar flags; the boolean casts need Boolean values and throw on
                // any other type.
                String title = methodCall.hasArgument("title") ? (String) methodCall.argument("title") : "";
                String url = methodCall.hasArgument("url") ? (String) methodCall.argument("url") : "";
                boolean isShowPlayBar = methodCall.hasArgument("isShowPlayBar") ? (boolean) methodCall.argument("isShowPlayBar") : false;
                boolean isShowTabBar = methodCall.hasArgument("isShowTabBar") ? (boolean) methodCall.argument("isShowTabBar") : false;
                // The page is opened without any reply on the Result.
                KugouWebUtils.openWebPage(title, url, isShowPlayBar, isShowTabBar);
                return true;
            }

            case "selectImages": {
                /* 选择图片 */
                if (methodCall.hasArgument("uniqueId")) {
                    String uniqueId = methodCall.argument("uniqueId");
                    showImagePicker(uniqueId, methodCall, result);
                }
                return true;
            }

            case "selectVideo": {
                /* 选择视频 */
                if (methodCall.hasArgument("uniqueId")) {
                    String uniqueId = methodCall.argument("uniqueId");
                    showVideoPicker(uniqueId, methodCall, result);
                }
                return true;
            }

            case "cancelBuildVideo": {
                /* 取消压缩视频 */
                if (methodCall.hasArgument("uniqueId")) {
                    String uniqueId = methodCall.argument("uniqueId");
                    if (methodCall.hasArgument("uniqueId")) {
                        VideoCompressManager.getInstance().cancel();
                    }
                }
                return true;
            }

            case "share": {
                // The arguments must arrive as a HashMap; "type" defaults to 0 and must be an
                // Integer when present.
                HashMap trackMap = (HashMap) methodCall.arguments;
                Object typeObj = trackMap.get("type");
                int type = typeObj != null ? (int) typeObj : 0;

                // Type 1 posts a TrackEntry built from collectList, pathSource and identifySource,
                // each left null or 0 when absent.
                if (type == 1) {
                    Object collectListObj = trackMap.get("collectList");
                    Object pathSourceObj = trackMap.get("pathSource");
                    Object identifySourceObj = trackMap.get("identifySource");

                    HashMap collectList = collectListObj != null ? (HashMap) collectListObj : null;
                    String pathSource = pathSourceObj != null ? (String) pathSourceObj : null;
                    int identifySource = identifySourceObj != null ? (int) identifySourceObj : 0;

                    EventBus.getDefault().post(new TrackEntry(type, collectList, pathSource, identifySource));
                }

                // Type 2 posts only when "songInfo" is present; other type values post nothing.
                if (type == 2) {
                    Object songInfoObj = trackMap.get("songInfo");
                    if (songInfoObj != null) {
                        HashMap songInfoMap = (HashMap) songInfoObj;
                        EventBus.getDefault().post(new TrackEntry(type, songInfoMap, null, 0));
                    }
                }

                // The share exposure stat is reported for every type, including 0 and a type 2
                // call with no songInfo.
                TraceReporter.reportFunction(RemixStatEvent.SONG_LIST_PAGE_SHARE_EXPOSE);

                return true;
            }

            case "showMusicMoreSheet": {
                // Like type 2 of "share", this posts a TrackEntry with type 2 and the songInfo
                // map, but it reports no stat and posts nothing when songInfo is missing.
                HashMap trackMap = (HashMap) methodCall.arguments;
                Object songInfoObj = trackMap.get("songInfo");
                String source = (String) trackMap.get("source");

                if (songInfoObj != null) {
                    HashMap songInfoMap = (HashMap) songInfoObj;
                    TrackEntry trackEntry = new TrackEntry(2, songInfoMap, null, 0);

                    // The constant-first equals also handles a missing "source"; only the exact
                    // value "recently" marks the entry selected.
                    if ("recently".equals(source)) {
                        trackEntry.selected = true;
                    }

                    EventBus.getDefault().post(trackEntry);
                }

                return true;
            }

            case "ugcActivityShare": {
                Share.ShareActivityRequest protoMsg = null;
                // The arguments are the raw bytes of a ShareActivityRequest protobuf message; a
                // parse failure only prints the stack trace, posts nothing and still returns true.
                byte[] data = (byte[]) methodCall.arguments;
                try {
                    protoMsg = Share.ShareActivityRequest.parseFrom(data);

                    // The message fields map to the share params as follows: color to color,
                    // content to content, song title to songTitle.
                    String type = protoMsg.getColor();
                    String cover1 = protoMsg.getImage();
                    String cover2 = protoMsg.getSongTitle();
                    String activityName = protoMsg.getContent();
                    // The first entry of the covers list, or null when the list is empty.
                    String cover3 = CollectionUtils.isNotEmpty(protoMsg.getCoversList()) ? protoMsg.getCovers(0) : null;
                    String cover4 = protoMsg.getKgSong().getCover();
                    if (cover4 != null) {
                        // The song cover is a template whose "{size}" placeholder becomes "240";
                        // for example "img/{size}/a.jpg" turns into "img/240/a.jpg".
                        cover4 = cover4.replace("{size}", "240");
                    }

                    UploadParams params = new UploadParams();
                    params.color = type;
                    // Cover priority is the first covers entry, then the image, then the sized
                    // song cover; for example, with no covers and image "a.jpg" the cover is
                    // "a.jpg". If all three are empty, params.cover keeps its initial value.
                    if (!TextUtils.isEmpty(cover3)) {
                        params.cover = cover3;
                    } else if (!TextUtils.isEmpty(cover1)) {
                        params.cover = cover1;
                    } else if (!TextUtils.isEmpty(cover4)) {
                        params.cover = cover4;
                    }
                    params.content = activityName;
                    params.songTitle = cover2;
                    params.userAvatar = protoMsg.getUserAvatar();
                    params.favCount = protoMsg.getFavCount();
                    params.commentCount = protoMsg.getCommentCount();
                    params.userId = protoMsg.getUserId();
                    params.objectId = protoMsg.getObjectId();
                    params.nickName = protoMsg.getNickName();
                    params.hideSaveImage = protoMsg.getHideSaveImage();
                    params.isMixesMusician = protoMsg.getIsMixesMusician();
                    // The filled params go out on the EventBus for a subscriber to build the
                    // share; the Result is not answered.
                    EventBus.getDefault().post(params);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                return true;
            }

            case "openLoginPage": {
                // This assumes a current fragment exists; a null one throws before the login page
                // opens.
                NavigationUtils.startLoginFragment(FragmentLauncher.getCurrentFragment().getHostActivity(), "手动登录");
                return true;
            }

            case "showSoftInput": {
                // Acts only when the top fragment is a MainFragmentContainer; its current child is
                // then cast to FlutterContainerFragment, so any other child type throws
                // ClassCastException.
                if (FragmentLauncher.getCurrentFragment() != null && FragmentLauncher.getCurrentFragment() instanceof MainFragmentContainer) {
                    MainFragmentContainer fragmentContainer = (MainFragmentContainer) FragmentLauncher.getCurrentFragment();
                    FlutterContainerFragment flutterContainerFragment = (FlutterContainerFragment) fragmentContainer.getCurrentFragment();
                    // Focus is taken by the native inputView and released again, then handed to
                    // the first child of the FlutterSplashView; that last step is skipped when the
                    // Flutter fragment's view is not a FlutterSplashView.
                    flutterContainerFragment.inputView.requestFocus();
                    flutterContainerFragment.inputView.clearFocus();
                    View flutterView = flutterContainerFragment.getFlutterFragment().getView();
                    if (flutterView instanceof FlutterSplashView) {
                        FlutterSplashView flutterSplashView = (FlutterSplashView) flutterView;
                        View realFlutterView = flutterSplashView.getChildAt(0);
                        realFlutterView.requestFocus();
                    }
                }
                return true;
            }
            case "hideSoftInput": {
                if (FragmentLauncher.getCurrentFragment() != null) {
                    // The keyboard is hidden from the current fragment's activity; with no current
                    // fragment nothing happens.
                    DisplayUtil.hideSoftInput(FragmentLauncher.getCurrentFragment().getActivity());
                }
                return true;
            }
            case "switchToTab": {
                // Only the mine, home and dynamic tab identifiers are accepted; any other uniqueId
                // leaves switchFlag false and nothing happens.
                String uniqueId = methodCall.argument("uniqueId");
                String mineTab = FlutterConstants.TabIdentifiers.MINE_TAB;
                String homeTab = FlutterConstants.TabIdentifiers.HOME_TAB;
                String discoverTab = FlutterConstants.TabIdentifiers.DYNAMIC_TAB;
                boolean switchFlag = false;
                if (mineTab.equals(uniqueId)) {
                    switchFlag = true;
                } else if (homeTab.equals(uniqueId)) {
                    switchFlag = true;
                } else if (discoverTab.equals(uniqueId)) {
                    switchFlag = true;
                }

                if (switchFlag) {
                    if (null != FragmentLauncher.getCurrentFragment()) {
                        MainFragmentContainer mainFragmentContainer = FragmentLauncher.getCurrentFragment().getMainFragmentContainer();
                        // When the container's current child is not the home fragment and the
                        // container is not on top of the stack, that child is told to skip its
                        // next resume before the tab changes.
                        if (null != mainFragmentContainer
                                && null != mainFragmentContainer.getCurrentFragment()
                                && mainFragmentContainer.getCurrentFragment() != mainFragmentContainer.getHomeFragment()
                                && !mainFragmentContainer.isOnStackTop()) {
                            // The cast requires that child to be a FlutterContainerFragment;
                            // another type throws ClassCastException.
                            FlutterContainerFragment flutterFrag = (FlutterContainerFragment) mainFragmentContainer.getCurrentFragment();
                            flutterFrag.setSkipNextResume(true);
                        }
                    }

                    // The first switchTab argument differs per tab: mine passes 2, home passes 0
                    // and the dynamic tab passes 1; the other two arguments are the same for all
                    // three.
                    if (mineTab.equals(uniqueId)) {
                        MainFragmentContainer.switchTab(2, 1, true);
                    } else if (homeTab.equals(uniqueId)) {
                        MainFragmentContainer.switchTab(0, 1, true);
                    } else if (discoverTab.equals(uniqueId)) {
                        MainFragmentContainer.switchTab(1, 1, true);
                    }

                }
                return true;
            }
            case "hideLoading": {
                // The loading indicator is hidden only on the container matching the route, and
                // success is sent only then.
                String routeUrl = (String) methodCall.argument("uniqueId");
                FlutterContainerFragment f = FlutterContainerFragment.findByRoute(routeUrl);
                if (f != null) {
                    f.hideLoading();
                    result.success(null);
                }
                return true;
            }
            case "showLoading": {
                // Mirrors hideLoading: without a matching container there is neither an indicator
                // nor a reply.
                String routeUrl = (String) methodCall.argument("uniqueId");
                FlutterContainerFragment f = FlutterContainerFragment.findByRoute(routeUrl);
                if (f != null) {
                    f.showLoading();
                    result.success(null);
                }
                return true;
            }
            case "showSelfSpecialActionMenu": {
                showSpecialActionMenu(methodCall, result);
                return true;
            }
            case "showDatePickerSheet": {
                // The current date string is handed to the picker as its initial selection before
                // it is shown.
                String currentSelectedDateStr = (String) methodCall.argument("currentSelectedDateStr");
                if (null != FragmentLauncher.getCurrentFragment() && null != FragmentLauncher.getCurrentFragment().getActivity()) {
                    BirthdayPickerDialog birthdayPicker = new BirthdayPickerDialog(FragmentLauncher.getCurrentFragment().getActivity());
                    birthdayPicker.setNegativeButton("取消", true);
                    birthdayPicker.setCanceledOnTouchOutside(true);
                    birthdayPicker.setBirthday(currentSelectedDateStr);
                    birthdayPicker.setListener(new BirthdayPickerDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            birthdayPicker.getBirthdayString();
                            birthdayPicker.dismiss();

                            // Confirming dismisses the picker and replies with {"action":
                            // "select", "data": <birthday string>}.
                            HashMap params = new HashMap();
                            params.put("action", "select");
                            params.put("data", birthdayPicker.getBirthdayString());
                            result.success(params);
                        }
                    });
                    birthdayPicker.setOnDialogClickListener(new ActionSheetClickListener() {
                        @Override
                        public void onNegativeClick() {
                            // Cancelling only dismisses the picker, so Flutter gets no reply on
                            // this path.
                            birthdayPicker.dismiss();
                        }

                        @Override
                        public void onOptionClick(DialogOption dialogOption) {
                        }
                    });
                    birthdayPicker.show();
                }
                return true;
            }
            case "showMeMoreActionMenu": {
                showMeMoreMenu(methodCall, result);
                return true;
            }
            case "showSearchRankSelectMenu": {
                // Without a "uniqueId" the rank menu is not built and no reply is sent.
                if (methodCall.hasArgument("uniqueId")) {
                    String uniqueId = methodCall.argument("uniqueId");
                    showSearchRankMenu(uniqueId, methodCall, result);
                }
                return true;
            }
            case "showScaner": {
                // The scanner opens as a new fragment, and no reply is sent.
                FragmentLauncher.startFragment(QRCodeScanFragment.class, null, true);
                return true;
            }
            case "showKGToast": {
                String toastMessage = (String) methodCall.argument("msg");
                // The application context is used, so the toast does not depend on a current
                // fragment; success is sent right after it is requested.
                ToastUtils.showToast(KGApplication.getContext(), toastMessage);
                result.success(null);
                return true;
            }
            case "hideBottomBar": {
                if (methodCall.hasArgument("uniqueId")) {
                    String uniqueId = methodCall.argument("uniqueId");
                    FlutterContainerFragment f = FlutterContainerFragment.findByRoute(uniqueId);
                    // "isHide" is unboxed before the container check, so a missing or null value
                    // throws even when no container matches; the Result is never answered here.
                    boolean isHide = methodCall.argument("isHide");
                    if (f != null) {
                        f.setBarsHidden(isHide);
                    }
                }
                return true;
            }
            case "homeBackPress": {
                Fragment topFragment = FragmentLauncher.getCurrentFragment();
                // Back is forwarded only when the top fragment is a MainFragmentContainer, but the
                // success reply is sent in every case.
                if (topFragment instanceof MainFragmentContainer) {
                    ((MainFragmentContainer) topFragment).onBackPressed();
                }
                result.success(null);
                return true;
            }
        }
        // Reached only by names with no matching case, telling the caller the call was not
        // handled.
        return false;
    }

    /**
     * Replies with a fresh map holding only the selected index under "index".
     */
    private static void sendIndexResult(final MethodChannel.Result result, int index, String data) {
        HashMap params = new HashMap();
        params.put("index", index);
        result.success(params);
    }

    /**
     * Does nothing when no container matches the route; otherwise the picker delegate gets the
     * method call and Result, so replying is left to it.
     */
    private static void showImagePicker(String uniqueId, MethodCall methodCall, MethodChannel.Result result) {
        FlutterContainerFragment flutterContainerFragment = FlutterContainerFragment.findByRoute(uniqueId);
        if (flutterContainerFragment != null) {
            ImagePickerDelegate imagePickerHandler = new ImagePickerDelegate(flutterContainerFragment, methodCall, result);
            // "max" is optional and must be an Integer when present; without it the delegate keeps
            // its own limit.
            if (methodCall.hasArgument("max")) {
                int maxCount = methodCall.argument("max");
                imagePickerHandler.setMaxCount(maxCount);
            }
            // The delegate is removed and re-added as a plugin hook on the container before
            // pickImages runs, so the hook is in place when the picker starts.
            flutterContainerFragment.removePluginHook(imagePickerHandler);
            flutterContainerFragment.addPluginHook(imagePickerHandler);
            imagePickerHandler.pickImages();
        }
    }

    /**
     * Same pattern as showImagePicker: the handler is hooked onto the matching container before
     * the selector opens, and the handler owns the reply.
     */
    private static void showVideoPicker(String uniqueId, MethodCall methodCall, MethodChannel.Result result) {
        FlutterContainerFragment flutterContainerFragment = FlutterContainerFragment.findByRoute(uniqueId);
        if (flutterContainerFragment != null) {
            VideoPickHandler videoPickHandler = new VideoPickHandler(flutterContainerFragment, methodCall, result);
            flutterContainerFragment.removePluginHook(videoPickHandler);
            flutterContainerFragment.addPluginHook(videoPickHandler);
            videoPickHandler.openVideoSelector();
        }
    }

    /**
     * Both a "period" argument and a matching container are required; otherwise the method returns
     * without a dialog or reply.
     */
    private static void showSearchRankMenu(String uniqueId, MethodCall methodCall, MethodChannel.Result result) {
        FlutterContainerFragment flutterContainerFragment = FlutterContainerFragment.findByRoute(uniqueId);
        if (methodCall.hasArgument("period") && flutterContainerFragment != null) {
            HashMap period = methodCall.argument("period");
            int defaultIndex = 0;

            // A present but null "period" also returns silently with no reply.
            if (null == period) {
                return;
            }

            com.zaltatro.android.app.remixflutter.view.dialog.BirthdayPickerDialog dialog = new com.zaltatro.android.app.remixflutter.view.dialog.BirthdayPickerDialog(flutterContainerFragment.getActivity());
            List<com.zaltatro.android.app.remixflutter.view.dialog.BirthdayPickerDialog.BirthdayOption> options = new ArrayList<>();
            // One option is built per entry of "ranks"; note the publish time is read from the
            // lowercase key "publishtime". A missing ranks list yields an empty option list.
            List<HashMap> ranks = (List<HashMap>) period.get("ranks");
            if (ranks != null) {
                for (HashMap item : ranks) {
                    com.zaltatro.android.app.remixflutter.view.dialog.BirthdayPickerDialog.BirthdayOption option = new com.zaltatro.android.app.remixflutter.view.dialog.BirthdayPickerDialog.BirthdayOption();
                    option.periodIndex = (String) item.get("periodIndex");
                    option.year = (String) item.get("year");
                    option.publishTime = (String) item.get("publishtime");
                    option.rankId = (String) item.get("rankId");
                    option.index = (Integer) item.get("index");
                    options.add(option);
                }
            }

            // defaultIndex stays 0 unless the map has an Integer "defaultIndex"; for example, two
            // ranks and defaultIndex 1 bind two options with 1 as the default.
            Object obj = period.get("defaultIndex");
            if (null != obj) {
                defaultIndex = (int) obj;
            }

            dialog.bindOptions(options, defaultIndex);
            dialog.setNegativeButton("取消", true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setConfirmListener(new com.zaltatro.android.app.remixflutter.view.dialog.BirthdayPickerDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // Confirming replies with the selected option's map before the dialog is
                    // dismissed.
                    com.zaltatro.android.app.remixflutter.view.dialog.BirthdayPickerDialog.BirthdayOption selectedOption = dialog.getSelectedOption();
                    result.success(selectedOption.toMap());
                    dialog.dismiss();
                }
            });
            dialog.setOnDialogClickListener(new ActionSheetClickListener() {
                @Override
                public void onNegativeClick() {
                    // Cancelling only dismisses, so Flutter gets no reply on that path.
                    dialog.dismiss();
                }

                @Override
                public void onOptionClick(DialogOption dialogOption) {
                }
            });
            dialog.show();
        }
    }

    /**
     * Requires "uniqueId" and a matching container; the selection goes straight to result.success,
     * and dismissal, with or without a selection, calls resumeFlutterCallbacks.
     */
    private static void showSpecialActionMenu(MethodCall methodCall, MethodChannel.Result result) {
        if (methodCall.hasArgument("uniqueId")) {
            String uniqueId = (String) methodCall.argument("uniqueId");
            FlutterContainerFragment f = FlutterContainerFragment.findByRoute(uniqueId);
            if (f != null) {
                PlaylistActionDialog menuDialog = new PlaylistActionDialog(f.getActivity());
                menuDialog.setListener(result::success);
                menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        FlutterContainerFragment.resumeFlutterCallbacks();
                    }
                });
                menuDialog.create();
                menuDialog.show();
            }
        }
    }

    /**
     * Same shape as showSpecialActionMenu with ChatMenuDialog; a missing id or container means no
     * dialog and no reply.
     */
    private static void showPrivateChatMenu(MethodCall methodCall, MethodChannel.Result result) {
        if (methodCall.hasArgument("uniqueId")) {
            String uniqueId = (String) methodCall.argument("uniqueId");
            FlutterContainerFragment f = FlutterContainerFragment.findByRoute(uniqueId);
            if (f != null) {
                ChatMenuDialog menuDialog = new ChatMenuDialog(f.getActivity());
                menuDialog.setOnSelectListener(result::success);
                menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        FlutterContainerFragment.resumeFlutterCallbacks();
                    }
                });
                menuDialog.create();
                menuDialog.show();
            }
        }
    }

    /**
     * The dialog mode is 1 only when a valid user is logged in and that user id, as a string,
     * equals commentUserId; for example, id 123 and "123" give 1, while a null commentUserId gives
     * 0.
     */
    private static void showActivityActionMenu(MethodCall methodCall, MethodChannel.Result result) {
        if (methodCall.hasArgument("uniqueId")) {
            String uniqueId = (String) methodCall.argument("uniqueId");
            String commentUserId = (String) methodCall.argument("commentUserId");

            FlutterContainerFragment f = FlutterContainerFragment.findByRoute(uniqueId);
            if (f != null) {
                boolean isSelf = false;
                if (UserPrefs.hasValidUser() && String.valueOf(UserPrefs.getValidUserId()).equals(commentUserId)) {
                    isSelf = true;
                }

                CommentMoreDialog menuDialog = new CommentMoreDialog(f.getActivity(), isSelf ? 1 : 0);
                menuDialog.setListener(result::success);
                menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        FlutterContainerFragment.resumeFlutterCallbacks();
                    }
                });
                menuDialog.create();
                menuDialog.show();
            }
        }
    }

    /**
     * "position" becomes contactType only when it is an Integer and "hasFollow" is used only when
     * it is a Boolean; any other type keeps the defaults 0 and false.
     */
    private static void showChatActionMenu(MethodCall methodCall, MethodChannel.Result result) {
        if (methodCall.hasArgument("uniqueId")) {
            String uniqueId = (String) methodCall.argument("uniqueId");

            FlutterContainerFragment f = FlutterContainerFragment.findByRoute(uniqueId);
            if (f != null) {
                int contactType = 0;
                if (methodCall.hasArgument("position")) {
                    if (methodCall.argument("position") instanceof Integer) {
                        contactType = methodCall.argument("position");
                    }
                }

                boolean hasFollow = false;
                if (methodCall.hasArgument("hasFollow")) {
                    if (methodCall.argument("hasFollow") instanceof Boolean) {
                        hasFollow = methodCall.argument("hasFollow");
                    }
                }

                FollowMenuDialog menuDialog = new FollowMenuDialog(f.getActivity(), contactType, hasFollow);
                menuDialog.setOnSelectListener(result::success);
                menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        FlutterContainerFragment.resumeFlutterCallbacks();
                    }
                });
                menuDialog.create();
                menuDialog.show();
            }
        }
    }

    /**
     * Both flags are unboxed with no presence check, so a missing "isPrivate" or "reviesStatus"
     * throws; the dialog takes reviesStatus before isPrivate.
     */
    private static void showSelfActivityMenu(MethodCall methodCall, MethodChannel.Result result) {
        if (methodCall.hasArgument("uniqueId")) {
            String uniqueId = (String) methodCall.argument("uniqueId");
            boolean isPrivate = (boolean) methodCall.argument("isPrivate");
            boolean reviesStatus = (boolean) methodCall.argument("reviesStatus");
            FlutterContainerFragment f = FlutterContainerFragment.findByRoute(uniqueId);
            if (f != null) {
                DynamicActionDialog menuDialog = new DynamicActionDialog(f.getActivity(), reviesStatus, isPrivate);
                menuDialog.setListener(result::success);
                menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        FlutterContainerFragment.resumeFlutterCallbacks();
                    }
                });
                menuDialog.create();
                menuDialog.show();
            }
        }
    }

    /**
     * The "login" flag goes into isMusician, the dialog's second argument, and "artist" into the
     * third; each is used only when it is a Boolean, and both are read before the container check,
     * which only decides whether the dialog appears.
     */
    private static void showMeMoreMenu(MethodCall methodCall, MethodChannel.Result result) {
        if (methodCall.hasArgument("uniqueId")) {
            String uniqueId = (String) methodCall.argument("uniqueId");

            FlutterContainerFragment f = FlutterContainerFragment.findByRoute(uniqueId);
            boolean isMusician = false;
            if (methodCall.hasArgument("login")) {
                if (methodCall.argument("login") instanceof Boolean) {
                    isMusician = methodCall.argument("login");
                }
            }

            boolean artist = false;
            if (methodCall.hasArgument("artist")) {
                if (methodCall.argument("artist") instanceof Boolean) {
                    artist = methodCall.argument("artist");
                }
            }
            if (f != null) {
                ProfileMenuDialog menuDialog = new ProfileMenuDialog(f.getActivity(), isMusician, artist);
                menuDialog.setOnSelectListener(result::success);
                menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        FlutterContainerFragment.resumeFlutterCallbacks();
                    }
                });
                menuDialog.create();
                menuDialog.show();
            }
        }
    }
}
