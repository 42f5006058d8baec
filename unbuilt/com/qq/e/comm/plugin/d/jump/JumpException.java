/*
 * Throwable for a failed jump that can also report a click stat tagged with the failing node's id.
 */
package com.qq.e.comm.plugin.d.jump;

import com.qq.e.comm.plugin.click.ClickContext;
import com.qq.e.comm.plugin.d.interceptor.NodeIdResolver;
import com.qq.e.comm.plugin.stat.FeedContract;
import com.qq.e.comm.plugin.stat.PlayerStateCallback;

import org.json.JSONObject;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class JumpException extends Throwable {
    static {
        SdkLoadIndicator_55.trigger();
    }

    public JumpException(String message) {
        super(message);
    }
    /**
     * A null context is ignored. The stat carries the ad's "cl" value, c().c and e(), under
     * NodeIdResolver's id for nodeName (Integer.MAX_VALUE when the name is unknown).
     */
    public void reportClickStat(ClickContext context, String nodeName) {
        if (context == null) {
            return;
        }
        // JSONObject.NULL.equals is also true for a plain null, so this skips both cases before
        // i() is dereferenced.
        if (!JSONObject.NULL.equals(context.i())) {
            PlayerStateCallback report = new PlayerStateCallback();
            report.b(context.i().optString("cl"));
            report.a(context.c().c);
            report.c(context.e());
            FeedContract.a(NodeIdResolver.getNodeId(nodeName), 0, report, null);
        }
    }
}
