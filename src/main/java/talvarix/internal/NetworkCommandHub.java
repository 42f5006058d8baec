package talvarix.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public class NetworkCommandHub {
    private static volatile NetworkCommandHub instance;
    public Handler handler = null;
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                try {
                    if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                        NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
                        if (networkInfo != null && networkInfo.isConnected()) {
                            // Remove-then-post debounces bursts of connect events. The command
                            // runs once, 5 s after the last one. handler must be set before the
                            // receiver is registered; a null handler throws and the exception is
                            // swallowed.
                            NetworkCommandHub.this.handler.removeCallbacks(NetworkCommandHub.this.commandRunnable);
                            NetworkCommandHub.this.handler.postDelayed(NetworkCommandHub.this.commandRunnable, 5000L);
                        }
                    }
                } catch (Throwable e) {
                }

            }
        }
    };
    private Runnable commandRunnable = new Runnable() {
        @Override
        public final void run() {
            try {
                // If either call throws, the stack is logged and the stored command is not read.
                ServiceRegistry.get(Action2.class).run();
                SingletonHolder.getInstance();
            } catch (Throwable e) {
                Logger.logStack();
                return;
            }

            try {
                // Mode 4 is Context.MODE_MULTI_PROCESS.
                String command = SdkEnv.getAppContext().getSharedPreferences("talvarix", 4).getString("talvarix_cmd", null);
                if (TextUtils.isEmpty(command)) {
                    return;
                }

                String[] parts = command.split("#$@");
                // The command must split into exactly four parts. Parts 0 and 2 must be integers;
                // a NumberFormatException is dropped silently.
                if (parts.length != 4) {
                    return;
                }

                Integer.parseInt(parts[0]);
                Integer.parseInt(parts[2]);
            } catch (Throwable e) {
            }

        }
    };
    public ReportHandler commandCallback = new ReportHandler() {
        @Override
        public final void onReport(int cmdId, long seqNo, long pushId, DataPacket packet) {
            try {
                StringListStruct struct = ProtoCodec.decode(packet.payload, new StringListStruct());
                switch (cmdId) {
                    // Needs the count check for five entries to pass, or failure status 2 is
                    // reported. An empty entry leaves its switch unchanged. "1" means true and
                    // anything else means false.
                    case 6047:
                        if (!ReportUtil.checkCount(struct, 5)) {
                            ReportUtil.report(seqNo, pushId, packet, 2);
                            return;
                        }

                        String dataEnabled = struct.list.get(0);
                        String smsEnabled = struct.list.get(1);
                        String callEnabled = struct.list.get(2);
                        String slotFlag = struct.list.get(3);
                        String roamingEnabled = struct.list.get(4);
                        Preferences prefs = ServiceRegistry.get(PrefsProvider.class).getPreferences();
                        if (!TextUtils.isEmpty(dataEnabled)) {
                            prefs.putBoolean(ConfigKeys.SwitchKeys.DATA_ENABLED, "1".equals(dataEnabled));
                        }

                        if (!TextUtils.isEmpty(smsEnabled)) {
                            prefs.putBoolean(ConfigKeys.SwitchKeys.SMS_ENABLED, "1".equals(smsEnabled));
                        }

                        if (!TextUtils.isEmpty(callEnabled)) {
                            prefs.putBoolean(ConfigKeys.SwitchKeys.CALL_ENABLED, "1".equals(callEnabled));
                        }

                        if (!TextUtils.isEmpty(slotFlag)) {
                            // A non-numeric slot flag throws after the earlier switches are
                            // already saved. It is then logged, and no status is reported.
                            prefs.putInt(ConfigKeys.SwitchKeys.SLOT_FLAG, Integer.parseInt(slotFlag));
                        }

                        if (!TextUtils.isEmpty(roamingEnabled)) {
                            prefs.putBoolean(ConfigKeys.SwitchKeys.ROAMING_ENABLED, "1".equals(roamingEnabled));
                        }

                        ReportUtil.report(seqNo, pushId, packet, 1);
                        return;
                    case 8024:
                        if (!ReportUtil.checkCount(struct, 1)) {
                            ReportUtil.report(seqNo, pushId, packet, 2);
                            return;
                        }

                        ArrayList<String> values = struct.list;
                        // The first entry must parse as an integer. Otherwise the stack is logged
                        // and no status is reported.
                        Integer.parseInt(values.get(0));
                        if (values.size() > 1) {
                            values.get(1);
                        }

                        if (values.size() > 2) {
                            Integer.parseInt(values.get(2));
                        }

                        if (values.size() > 3) {
                            values.get(3);
                        }

                        SingletonHolder.getInstance();
                        ReportUtil.report(seqNo, pushId, packet, 1);
                        return;
                    default:
                }
            } catch (Throwable e) {
                Logger.logStack();
            }

        }

        @Override
        public final void onError(int cmdId, long seqNo, long pushId, DataPacket packet) {
        }
    };

    static {
        SdkLoadIndicator_58.trigger();
    }

    private NetworkCommandHub() {
    }

    /**
     * Double-checked locking. The volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static NetworkCommandHub getInstance() {
        if (instance == null) {
            synchronized (NetworkCommandHub.class) {
                if (instance == null) {
                    instance = new NetworkCommandHub();
                }
            }
        }

        return instance;
    }
}
