/*
 * Answers Flutter permission queries by method name. Three names send back the value of
 * KGPermission.uCantAskMePermissionState for camera, phone state or storage. toPermissionSetting
 * opens the privacy detail page for the Activity of the FlutterContainerFragment found by
 * uniqueId. Unknown names return false.
 */
package com.zaltatro.android.app.remixflutter.channel.handler;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.permission.setting.PrivacyDetailOpener;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.Permission;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 权限模块 MethodChannel 处理器
 *
 * - hasCameraPermission
 * - hasPhonePermission
 * - hasStoragePermission
 * - toPermissionSetting 使用 uniqueId 定位 Activity
 */
public class PermissionChannelHandler {

    public static boolean handlePermissionCall(MethodCall call, MethodChannel.Result result) {
        int method; // 0=camera, 1=phone, 2=storage, 3=setting
        // The first switch turns the name into a code and rejects unknown names early, so the
        // second switch only sees 0 to 3.
        switch (call.method) {
            case "hasCameraPermission":
                method = 0;
                break;
            case "hasPhonePermission":
                method = 1;
                break;
            case "hasStoragePermission":
                method = 2;
                break;
            case "toPermissionSetting":
                method = 3;
                break;
            default:
                return false;
        }

        switch (method) {
            case 0: // hasCameraPermission
                result.success(
                        KGPermission.uCantAskMePermissionState(
                                KGApplication.getContext(), Permission.Group.CAMERA));
                return true;

            case 1: // hasPhonePermission
                // Phone state is checked with the single READ_PHONE_STATE permission string rather
                // than a Permission.Group.
                result.success(
                        KGPermission.uCantAskMePermissionState(
                                KGApplication.getContext(), "android.permission.READ_PHONE_STATE"));
                return true;

            case 2: // hasStoragePermission
                result.success(
                        KGPermission.uCantAskMePermissionState(
                                KGApplication.getContext(), Permission.Group.STORAGE));
                return true;

            case 3: // toPermissionSetting - 使用 uniqueId 定位 Activity
                // A reply is sent only when uniqueId is present and findByRoute returns a
                // fragment. The Activity passed to PrivacyDetailOpener comes from that fragment.
                if (call.hasArgument("uniqueId")) {
                    String uniqueId = (String) call.argument("uniqueId");
                    FlutterContainerFragment fragment = FlutterContainerFragment.findByRoute(uniqueId);
                    if (fragment != null) {
                        PrivacyDetailOpener.open(fragment.getActivity());
                        result.success(null);
                    }
                }
                return true;

            // Never taken, since the first switch only assigns 0 to 3.
            default:
                break;
        }
        return false;
    }
}
