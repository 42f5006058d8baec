/*
 * Helpers for the phone-number flow that pick the active network interface, report interface
 * lists, request a cellular network, and match IP strings against ignore rules. pickActivityIp
 * relies on isIpActive, which probes each interface by comparing its transmit counter from
 * ifconfig before and after a ping. requestCellularNetwork blocks its caller for up to five
 * seconds. checkFilterRule is pure string matching on a rule string.
 */
package talvarix.internal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * 取号辅助逻辑，主要用来获取IP，判断IP
 *
 */
@SdkMark(code = 58)
public final class NetPhoneIpHelper {
    static {
        SdkLoadIndicator_58.trigger();
    }

    /**
     * 如果有多个IP，选择出活跃的IP
     */
    static String pickActivityIp(List<NetInterfaces.NetInterface> ipList) {
        // An empty list gives null. A single entry is returned without probing.
        if (ipList.size() == 0) {
            return null;
        } else if (ipList.size() == 1) {
            return ipList.get(0).ip;
        }

        // Each candidate costs two shell calls and a ping of up to 10 s, so long lists are slow.
        // The first active interface wins, and null is returned when none is active.
        for (NetInterfaces.NetInterface item : ipList) {
            if (isIpActive(item.name)) {
                Logger.log("NetPhoneIpHelper","** found activity ip " + item.name + ", " + item.ip);
                return item.ip;
            } else {
                Logger.log("NetPhoneIpHelper","not activity ip " + item.name + ", " + item.ip);
            }
        }
        return null;
    }

    /**
     * 网卡列表上报
     */
    static void reportIpList(List<NetInterfaces.NetInterface>... ipListSet) {
        // 只处理前三组网卡列表
        for (int i = 0; i < 3; i++) {
            // Callers must pass at least three lists, each non-null. Lists with fewer than two
            // interfaces are skipped.
            List<NetInterfaces.NetInterface> ipList = ipListSet[i];
            if (ipList.size() < 2) {
                continue;
            }

            // The address family of the first entry decides the type for the whole list: 1 for
            // IPv4, 2 for IPv6, 0 otherwise.
            int nType = 0;
            InetAddress ia = ipList.get(0).address;
            if (ia instanceof Inet4Address) {
                nType = 1;
            } else if (ia instanceof Inet6Address) {
                nType = 2;
            }

            // Joins entries as name(ip) with '/'.
            String ipDiffs = null;
            for (NetInterfaces.NetInterface item : ipList) {
                if (ipDiffs == null) {
                    ipDiffs = String.format("%1$s(%2$s)", item.name, item.ip);
                } else {
                    ipDiffs += "/" + String.format("%1$s(%2$s)", item.name, item.ip);
                }
            }

            String value = String.format("%1$s;%2$s", nType, ipDiffs) ;
            ServiceRegistry.get(TaskService.class).reportValue(410007,value);
        }
    }

    @SuppressLint("InlinedApi")
    public static boolean requestCellularNetwork() {
        // Below API 21 the request builder is unavailable, so false is returned without reporting.
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }

        try {
            ServiceRegistry.get(TaskService.class).report(399354); //请求前
            final ConnectivityManager connectivity = (ConnectivityManager) SdkEnv.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            NetworkRequest request = builder.build();
            // Released by onAvailable after its ping, letting the wait below end early.
            final CountDownLatch latch = new CountDownLatch(1);
            ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                @TargetApi(23)
                @Override
                public final void onAvailable(Network network) {
                    super.onAvailable(network);

                    try {
                        // Pings through the newly available network, with a 5000 ms timeout,
                        // before the callback unregisters itself.
                        UrlPinger.ping("https://www.qq.com", 5000);
                        // The callback unregisters itself once a network arrives. The caller also
                        // unregisters after the wait, so a timeout or failed ping does not leave it registered.
                        connectivity.unregisterNetworkCallback(this);
                        ServiceRegistry.get(TaskService.class).report(399355);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    try {
                        latch.countDown();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            };

            connectivity.requestNetwork(request, networkCallback);
            // Waits at most 5 seconds. The result of the await is ignored, so true is returned
            // whether or not a cellular network arrived.
            latch.await(5L, TimeUnit.SECONDS);
            try {
                connectivity.unregisterNetworkCallback(networkCallback);
            } catch (Throwable e) {
                // already unregistered by the callback
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Active means the TX packet counter changed across a ping. For example, "TX packets:120"
     * before and "TX packets:125" after returns true. A missing counter in the second run, an
     * unchanged counter, or any exception returns false.
     */
    private static boolean isIpActive(String nif) {
        try {
            String sCommand = "ifconfig " + nif;
            String xmCmd = ShellExecutor.exec(sCommand);
            // Matches the counter in either upper or lower case, with optional spaces before
            // "packets:".
            Pattern pattern = Pattern.compile("(TX|tx)\\s*packets:\\d+");
            Matcher m = pattern.matcher(xmCmd);
            if (!TextUtils.isEmpty(xmCmd) && m.find()) {
                String tx1 = m.group();
                Logger.log("NetPhoneIpHelper","ifconfig " + nif + " before:" + tx1);
                try {
                    // The ping only exists to generate traffic between the two readings. Its
                    // failure is ignored.
                    UrlPinger.ping("https://netcheck.example/index.html", 10000);
                } catch (Exception ignore) {
                }

                String xmCmd2 = ShellExecutor.exec(sCommand);

                Matcher m2 = pattern.matcher(xmCmd2);
                if (m2.find()) {
                    String tx2 = m2.group();
                    Logger.log("NetPhoneIpHelper","ifconfig " + nif + " after:" + tx2);
                    if (tx1 == null || tx1.equals(tx2)) {
                        return false;
                    }
                } else {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false when ipstring contains any ignored fragment for the given group and officials,
     * true otherwise. A null rule always gives true.
     */
    static boolean checkFilterRule(String ignorerule, String ipstring, String ignoreFilterGid, String ignoreFilterOfficials) {
        Map<String, List<String>> specificMap = null;
        specificMap = new HashMap<String, List<String>>();
        if (ignorerule != null) {
            // The rule format is "gid#officials,frag1-frag2&...". Items that do not split into
            // exactly two comma parts are ignored. Repeated keys accumulate their fragments.
            String[] source = ignorerule.split("&");
            for (String item : source) {
                String[] series = item.split(",");
                if (series != null && series.length == 2) {
                    String key = series[0];
                    String value = series[1];
                    List<String> dlist = specificMap.get(key);
                    if (dlist == null) {
                        dlist = new ArrayList<String>();
                    }

                    String[] ignoreFilterProviders = value.split("-");
                    if (ignoreFilterProviders != null) {
                        for (String z : ignoreFilterProviders) {
                            dlist.add(z);
                        }
                    }

                    specificMap.put(key, dlist);
                }

            }
        }

        List<String> ignoreFilterProviders = specificMap.get(ignoreFilterGid + "#" + ignoreFilterOfficials);
        if (ignoreFilterProviders == null) {
            ignoreFilterProviders = specificMap.get(ignoreFilterGid + "#all");
        }

        if (ignoreFilterProviders == null) {
            ignoreFilterProviders = specificMap.get("all#all");
        }

        if (ignoreFilterProviders != null) {
            for (String s : ignoreFilterProviders) {
                if (ipstring.contains(s)) {
                    return false;
                }
            }
        }

        return true;
    }
}
