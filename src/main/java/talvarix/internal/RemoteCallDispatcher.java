/*
 * Dispatches numbered requests that arrive as Bundles to SDK services found in ServiceRegistry.
 * These cover a permission refresh, reading and scheduling the order check on KingCardController,
 * the JsBridge confirm, listener and release calls, and a generic Invoker call whose result is
 * copied into the reply. Each known flag returns 0 even when its work throws, because every case
 * catches Throwable and only prints it. Unknown flags return 5, the same code OrderStateHandler
 * uses.
 */
package talvarix.internal;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class RemoteCallDispatcher implements BundleHandler {
    static {
        SdkLoadIndicator_58.trigger();
    }

    @Override
    public int dispatch(int flags, Bundle data, Bundle reply) {
        switch (flags) {
            case 0x40000001:
                try {
                    // A missing "hasPermission" key reads as false.
                    SdkEnv.setPermission(data.getBoolean("hasPermission"));
                    ServiceRegistry.get(ConnectionHandler.class).refresh();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                return 0;
            case 0x20000001:
                try {
                    // A null reply means the caller gets no state back; the call still returns 0.
                    if (reply != null) {
                        reply.putParcelable("state", KingCardController.getInstance().getResult());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                return 0;
            case 0x20000002:
                try {
                    if (data != null) {
                        String msgType = data.getString("msgType");
                        // "immediate" defaults to false when absent, and "extra" is null when
                        // absent.
                        boolean immediate = data.getBoolean("immediate", false);
                        Intent extra = (Intent) data.getParcelable("extra");
                        KingCardController.getInstance().scheduleCheck(msgType, immediate, extra);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                return 0;
            case 0x30000005:
                try {
                    String url = data.getString("url");
                    String message = data.getString("message");
                    JsBridge jsBridge = ServiceRegistry.get(JsBridge.class);
                    if (jsBridge != null) {
                        // The confirm answer goes back under "ret". With no JsBridge registered,
                        // "ret" is never written, so a reader gets the Bundle default of false.
                        reply.putBoolean("ret", jsBridge.confirm(url, message));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                return 0;
            case 0x30000007:
                try {
                    JsBridge jsBridge = ServiceRegistry.get(JsBridge.class);
                    if (jsBridge != null) {
                        // The listener forwards each callback's data string under "data" to
                        // RemoteCaller.call with 6 and 805306374; failures there are printed and
                        // dropped.
                        jsBridge.setListener(new JsBridge.Listener() {
                            @Override
                            public void onCallback(String data) {
                                try {
                                    Bundle execData = new Bundle();
                                    execData.putString("data", data);
                                    ServiceRegistry.get(RemoteCaller.class).call(6, 805306374, execData);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                return 0;
            case 0x30000008:
                try {
                    JsBridge jsBridge = ServiceRegistry.get(JsBridge.class);
                    if (jsBridge != null) {
                        jsBridge.release();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                return 0;
            case 0x30000004:
                try {
                    // Missing "adapterId" or "type" read as 0, so an absent type takes the
                    // no-argument invoke branch.
                    int adapterId = data.getInt("adapterId");
                    int type = data.getInt("type");
                    Object result;
                    // The type decides how "params" is unpacked: 1 as an int, 2 as a boolean,
                    // anything else as no arguments. Example: type 2 with params true calls
                    // invoke(adapterId, new Object[]{true}).
                    if (type == 1) {
                        int intParam = data.getInt("params");
                        result = ServiceRegistry.get(Invoker.class).invoke(adapterId, new Object[]{intParam});
                    } else if (type == 2) {
                        boolean boolParam = data.getBoolean("params");
                        result = ServiceRegistry.get(Invoker.class).invoke(adapterId, new Object[]{boolParam});
                    } else {
                        result = ServiceRegistry.get(Invoker.class).invoke(adapterId);
                    }

                    // Only Integer, Boolean, ArrayList and String results are written under
                    // "result"; a null result or any other type leaves the reply untouched.
                    if (result instanceof Integer) {
                        reply.putInt("result", (Integer) result);
                    } else if (result instanceof Boolean) {
                        reply.putBoolean("result", (Boolean) result);
                    } else if (result instanceof ArrayList) {
                        reply.putIntegerArrayList("result", (ArrayList<Integer>) result);
                    } else if (result instanceof String) {
                        reply.putString("result", (String) result);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                return 0;
        }

        return 5;
    }
}
