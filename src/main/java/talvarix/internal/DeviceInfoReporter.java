/*
 * Gathers device, build, memory, screen and identity values into one ProfileMessage for the
 * channel layer, and looks up a guid through the service registry. buildDeviceInfo reads
 * everything from the application context captured in the constructor, so SharkInstance.appContext
 * must be set before a reporter is created. Several identifiers go through Encoder.encode before
 * they are stored, while system properties are stored exactly as read. Both guid lookups swallow
 * any Throwable: buildDeviceInfo then leaves its guid field unset, and getGuid returns null.
 */
package talvarix.internal;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * Builds the device profile information used by {@link ChannelState}.
 */
@SdkMark(code = 58)
public final class DeviceInfoReporter extends ChannelState {

    /**
     * Captured once in the constructor from SharkInstance.appContext. Later changes to that static
     * do not reach an existing reporter.
     */
    protected Context context;

    static {
        SdkLoadIndicator_58.trigger();
    }

    /**
     * Creates a reporter with the SDK package and environment configuration.
     *
     * @param sdkPackage SDK package name
     * @param dataSource environment configuration
     */
    public DeviceInfoReporter(String sdkPackage, AbstractDataSource dataSource) {
        super(sdkPackage, dataSource);
        context = SharkInstance.appContext;
    }

    @Override
    public final ProfileMessage buildDeviceInfo() {
        Context context = this.context;
        // The array must have at least three elements, because element 2 is read further down for
        // finalStatus.
        String[] versionParts = SystemInfo.getVersionParts(context);
        long totalMemory = DeviceUtils.getTotalMemory();
        // Total and available RAM are each filled into a fresh MemoryInfo holder, and only its
        // bytes field is kept. This is separate from the getTotalMemory figure above.
        DeviceUtils.MemoryInfo totalRam = new DeviceUtils.MemoryInfo();
        DeviceUtils.readTotalMemory(totalRam);
        long totalRamValue = totalRam.bytes;
        DeviceUtils.MemoryInfo availRam = new DeviceUtils.MemoryInfo();
        DeviceUtils.readAvailMemory(availRam);
        long availRamValue = availRam.bytes;
        String versionName = PluginUtil.getVersionName(context.getPackageName());
        int width = DeviceUtils.getScreenWidth(context);
        int height = DeviceUtils.getScreenHeight(context);
        // Keep the larger dimension first
        if (width < height) {
            int temp = width;
            width = height;
            height = temp;
        }

        ProfileMessage msg = new ProfileMessage();
        msg.requestId = Encoder.encode(DeviceUtils.getDeviceId());
        // A null version name becomes an empty string, so the field is never null.
        msg.deviceModel = versionName == null ? "" : versionName;
        msg.country = "0";
        msg.companyName = "0";
        msg.status = 76;
        msg.volatileValue = "5.3.3";
        msg.packageValue = "LC_PLACEHOLDER";
        msg.caseCode = 5335;
        msg.jobTitle = SdkEnv.getConfigValue("channel");
        msg.baseValue = 1;
        msg.finallyFlag = false;
        msg.sessionToken = DeviceUtils.getSessionToken(context);
        msg.privateValue = null;
        msg.accountType = 2;
        msg.priority = 201;
        msg.continueFlag = SystemInfo.isRooted(context);
        // If getting the package name fails, the error is logged, instanceofValue stays unset, and the
        // profile is still built.
        try {
            msg.instanceofValue = context.getPackageName();
        } catch (Throwable t) {
            Log.e("CustomSharkOutlet", "", t);
        }
        msg.remark = Encoder.encode(DeviceUtils.getBuildInfo());
        msg.extendsValue = Build.VERSION.SDK_INT;
        msg.throwsValue = Encoder.encode(DeviceUtils.getDeviceSerial(context));
        msg.priorityLevel = 2052;
        // Takes the third version part, for example "c" from {"a", "b", "c"}. A shorter array
        // throws and aborts the whole build.
        msg.finalStatus = versionParts[2];
        msg.syncToken = DeviceUtils.getSystemProperty("ro.product.cpu.abi2");
        msg.tagLine = SystemInfo.getSampleRate();
        msg.shortId = SystemInfo.getShortId();
        // Because of the earlier swap, this always reads larger*smaller. For example, a 1080x2400
        // portrait screen becomes "2400*1080".
        msg.parentType = width + "*" + height;
        msg.timeoutMillis = totalMemory;
        msg.pollIntervalMillis = SystemInfo.getPollInterval();
        msg.balanceAmount = totalRamValue;
        msg.createdAt = availRamValue;
        msg.sourcePath = Encoder.encode(DeviceUtils.getSourcePath());
        msg.libraryName = Encoder.encode(DeviceUtils.getDeviceBrand());
        msg.publicTag = Encoder.encode(DeviceUtils.getDeviceHardware());
        msg.protocolCode = 1;
        msg.protectedValue = Encoder.encode(context.getPackageName());
        msg.switchValue = DeviceUtils.getSwitchState();
        msg.defaultValue = 0;
        msg.extraCount = 0;
        msg.transientValue = DeviceUtils.getBootInfo();
        msg.implementsValue = DeviceUtils.getCpuInfo();
        msg.typeTag = DeviceUtils.getSystemProperty("ro.build.product");
        msg.userId = DeviceUtils.getSystemProperty("ro.build.fingerprint");
        msg.userName = DeviceUtils.getSystemProperty("ro.product.locale.language");
        msg.avatarUrl = DeviceUtils.getSystemProperty("ro.product.locale.region");
        msg.email = DeviceUtils.getDisplayInfo();
        msg.errorDetails = DeviceUtils.getSystemProperty("ro.board.platform");
        msg.region = DeviceUtils.getSystemProperty("ro.mediatek.platform");
        msg.booleanValue = DeviceUtils.getSystemProperty("ro.sf.lcd_density");
        msg.returnValue = DeviceUtils.getSystemProperty("ro.product.name");
        msg.staticValue = DeviceUtils.getSystemProperty("ro.build.version.release");
        msg.locale = DeviceUtils.getNetworkType();
        msg.gender = 2;
        msg.nickname = DeviceUtils.getDeviceNickname();
        // The same helper is called twice, with true and then false, to fill two different fields.
        msg.signature = DeviceUtils.getBooleanProperty(true);
        msg.birthday = DeviceUtils.getBooleanProperty(false);

        // A key missing from the returned map leaves its field null.
        Map<String, String> imeiMap = DeviceUtils.getImeiMap();
        msg.phoneNumber = imeiMap.get("imei1");
        msg.address = imeiMap.get("imei2");
        msg.city = imeiMap.get("meid");

        String guid = null;
        try {
            // Any failure here, including a missing ConnectionHandler, is printed and does not
            // stop the profile from being returned.
            guid = ServiceRegistry.get(ConnectionHandler.class).getGuid();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Both null and empty guids leave website untouched.
        if (!TextUtils.isEmpty(guid)) {
            msg.website = guid;
        }
        return msg;
    }

    /**
     * Uses the TaskRunner registry entry rather than ConnectionHandler, and returns null if any
     * step of the chain throws.
     */
    @Override
    public final String getGuid() {
        String guid = null;
        try {
            guid = ServiceRegistry.get(TaskRunner.class).getInfo().getId();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return guid;
    }

}
