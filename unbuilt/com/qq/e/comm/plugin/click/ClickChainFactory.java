/*
 * Builds the ordered handler list for a click from the context's click mode. Each list holds new
 * handler instances that share the one context, and the list order is the order given to
 * ActionRunner from index 0. JumpNextAction comes first in every list. The lists differ in how
 * much they include: a reporting-only set, a download-confirm-only set, and the full set with or
 * without the inner browser step.
 */
package com.qq.e.comm.plugin.click;

import com.qq.e.comm.plugin.action.ClickHandler;
import com.qq.e.comm.plugin.action.download.C2SAction;
import com.qq.e.comm.plugin.action.download.C2sJump;
import com.qq.e.comm.plugin.action.download.DownloadConfirmAction;
import com.qq.e.comm.plugin.action.download.DownloadHandler;
import com.qq.e.comm.plugin.action.download.ExitAction;
import com.qq.e.comm.plugin.action.download.InnerBrowserJump;
import com.qq.e.comm.plugin.action.download.InstalledAppJump;
import com.qq.e.comm.plugin.action.download.LaunchAppAction;
import com.qq.e.comm.plugin.action.download.MiniProgramJump;
import com.qq.e.comm.plugin.action.download.NextStepJump;
import com.qq.e.comm.plugin.action.jump.ActionHandler;
import com.qq.e.comm.plugin.action.jump.JumpNextAction;

import java.util.ArrayList;
import java.util.List;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class ClickChainFactory {
    static {
        SdkLoadIndicator_55.trigger();
    }

    /**
     * A null context, or a null mode, throws NullPointerException here, because Java throws when a
     * switch is made on a null enum. Any mode without its own case falls to the normal list.
     */
    public static List<ClickHandler> buildHandlers(ClickContext context) {
    	ClickContext.ClickMode m = context.getMode();
    	
    	switch (m) {
    	case ONLY_REPORT:
    		return buildReportOnlyHandlers(context);
    	case ONLY_ACTION:
    		return buildActionHandlers(context);
    	case ONLY_ACTION_WITHOUT_PAGE:
    		return buildActionWithoutPageHandlers(context);
    	case ONLY_DOWNLOAD_START:
    		return buildDownloadStartHandlers(context);
    	default:
    		return buildNormalHandlers(context);
    	}
    	
    }
    
    
    /**
     * For reporting without any action, the list is jump-next, the C2S report and then exit. It
     * has no download, app launch or browser handlers.
     */
    private static List<ClickHandler> buildReportOnlyHandlers(ClickContext context) {
    	 List<ClickHandler> handlers = new ArrayList<ClickHandler>();
         handlers.add(new JumpNextAction(context));
         handlers.add(new C2SAction(context));
         handlers.add(new ExitAction(context));
         return handlers;
    }
    
    /**
     * ONLY_ACTION gives exactly the same ten handlers as the normal mode.
     */
    private static List<ClickHandler> buildActionHandlers(ClickContext context) {
    	return buildNormalHandlers(context);
    }
    
    /**
     * This is the normal list with the final InnerBrowserJump removed, so the chain can end
     * without opening an in-app page.
     */
    private static List<ClickHandler> buildActionWithoutPageHandlers(ClickContext context) {
    	 List<ClickHandler> handlers = new ArrayList<ClickHandler>();
         handlers.add(new JumpNextAction(context));
         handlers.add(new ActionHandler(context));
         handlers.add(new NextStepJump(context));
         handlers.add(new LaunchAppAction(context));
         handlers.add(new DownloadHandler(context));
         handlers.add(new InstalledAppJump(context));
         handlers.add(new MiniProgramJump(context));
         handlers.add(new DownloadConfirmAction(context));
         handlers.add(new C2sJump(context));
         return handlers;
    }
    
    /**
     * Holds just two handlers: jump-next, then download confirmation.
     */
    private static List<ClickHandler> buildDownloadStartHandlers(ClickContext context){
    	List<ClickHandler> handlers = new ArrayList<ClickHandler>();
        handlers.add(new JumpNextAction(context));
    	handlers.add(new DownloadConfirmAction(context));
    	return handlers;
    }
    
    /**
     * Holds all ten handlers. InnerBrowserJump comes last, after every jump and download handler.
     */
    private static List<ClickHandler> buildNormalHandlers(ClickContext context) {
    	List<ClickHandler> handlers = new ArrayList<ClickHandler>();
        handlers.add(new JumpNextAction(context));
        handlers.add(new ActionHandler(context));
        handlers.add(new NextStepJump(context));
        handlers.add(new LaunchAppAction(context));
        handlers.add(new DownloadHandler(context));
        handlers.add(new InstalledAppJump(context));
        handlers.add(new MiniProgramJump(context));
        handlers.add(new DownloadConfirmAction(context));
        handlers.add(new C2sJump(context));
        handlers.add(new InnerBrowserJump(context));
        return handlers;
    }

}
