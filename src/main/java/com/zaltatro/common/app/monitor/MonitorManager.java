package com.zaltatro.common.app.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.app.monitor.config.MonitorConfig;
import com.zaltatro.common.utils.SystemUtils;

/**
 * What the monitor's parts share in a process: the app's context, the monitor's config, the link
 * to the monitor service and the handlers of the commands that the service sends back.
 */
public class MonitorManager {
    private static final MonitorManager INSTANCE = new MonitorManager();

    private final CommandHandler commandHandler = new CommandHandler();
    private final MemoryAnalyzer memoryAnalyzer = new MemoryAnalyzer();
    private MonitorController controller;

    public static MonitorManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return KGCommonApplication.getContext();
    }

    public MonitorConfig getConfig() {
        return MonitorConfig.getInstance();
    }

    /** The link to the monitor service, made on first use after the config is there. */
    public synchronized MonitorController getController() {
        if (controller == null) {
            controller = new MonitorServiceClient();
        }
        return controller;
    }

    public String getProcessName() {
        String name = KGCommonApplication.getProcessName();
        return TextUtils.isEmpty(name) ? SystemUtils.getCurProcessName(getContext()) : name;
    }

    /** The processes that bind to the monitor service: the main one and the support one. */
    public String[] getMonitorProcessNames() {
        return new String[]{getConfig().getMainProcessName(), KGCommonApplication.SUPPORT_PROCESS_NAME};
    }

    public CommandHandler getCommandHandler() {
        return commandHandler;
    }

    public MemoryAnalyzer getMemoryAnalyzer() {
        return memoryAnalyzer;
    }
}
