package talvarix.internal;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sdk.SdkMark;

/**
 * Number lookup by the mobile network's address: finds the active cellular IPv4 address, which the
 * operator gateway behind the SDK's server maps to the SIM's number. That server is not part of
 * this build, so a found address ends in the lookup error -20011 (carrying the address), and no
 * mobile address in -20014.
 */
@SdkMark(code = 58)
public final class NetPhoneIpHelper2 {
    static final int ERR_LOOKUP_FAILED = -20011;
    static final int ERR_NO_MOBILE_IP = -20014;

    /** The cellular interfaces' IPv4 addresses, loopback and Wi-Fi left out. */
    static List<NetInterfaces.NetInterface> mobileAddresses() {
        List<NetInterfaces.NetInterface> out = new ArrayList<NetInterfaces.NetInterface>();
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = nif.getName();
                if (!nif.isUp() || nif.isLoopback() || name == null || name.startsWith("wlan")) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        out.add(new NetInterfaces.NetInterface(name, address.getHostAddress(), address));
                    }
                }
            }
        } catch (Throwable t) {
            // no interface list: no address
        }
        return out;
    }

    public final ErrorInfo resolveNetPhoneIp() {
        ErrorInfo.ErrorDetail detail = new ErrorInfo.ErrorDetail();
        Context context = SdkEnv.getAppContext();
        detail.networkCode = context == null ? 0 : NetInterfaces.getNetworkType(context);
        String ip = context != null && NetInterfaces.isMobileNetworkAvailable(context)
                ? NetPhoneIpHelper.pickActivityIp(mobileAddresses()) : null;
        if (ip == null) {
            detail.result = ERR_NO_MOBILE_IP;
            return new ErrorInfo(ERR_NO_MOBILE_IP, detail);
        }
        detail.ipAddr = ip;
        detail.result = ERR_LOOKUP_FAILED;
        return new ErrorInfo(ERR_LOOKUP_FAILED, detail);
    }
}
