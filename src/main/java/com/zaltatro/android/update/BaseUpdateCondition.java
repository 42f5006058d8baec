/*
 * Blocks updates on x86 devices unless the ENABLE_X86_UPDATE config flag, which defaults to false,
 * is set. Otherwise shouldUpdate runs the subclass's performUpdate before returning true, so true
 * means the check has already started.
 */
package com.zaltatro.android.update;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.device.DeviceCapability;

public abstract class BaseUpdateCondition implements UpdateCondition {

    @Override
    public boolean shouldUpdate() {
        boolean isx86 = DeviceCapability.isX86();
        boolean enableUpdateonx86 = ConfigManager
                .getInstance()
                .getBoolean(AppConstants.ENABLE_X86_UPDATE, false);
        if (isx86 && !enableUpdateonx86) {
            if (DebugLog.isDebug)
                DebugLog.info("KGUpdate", "x86机器 且 不允许 x86 机器更新");
            return false;
        }
        performUpdate();
        return true;
    }

    protected abstract void performUpdate();
}
