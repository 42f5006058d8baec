/*
 * Starts the click flow for an ad item. It wraps the sender view weakly along with its label,
 * index and count, builds the click data and context, and reads the download-confirm timeout for
 * the item's placement. It then builds a chain with no handlers and sends an asynchronous request.
 * The result is only logged.
 */
package com.qq.e.comm.plugin.click;

import android.view.View;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.plugin.d.callback.CallbackRequest;
import com.qq.e.comm.plugin.d.callback.ResponseCallback;
import com.qq.e.comm.plugin.ssp.AdItem;
import com.qq.e.comm.util.GDTLogger;

import java.lang.ref.WeakReference;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class ClickLauncher {
	static {
		SdkLoadIndicator_55.trigger();
	}

	public static void launch(final AdItem itemInfo, View sender, String label, ClickContext.ClickCallback callback, int index, int count) {
		WeakViewHolder<View> vh = new WeakViewHolder<View>(new WeakReference<View>(sender));
		vh.setLabel(label);
		vh.setIndex(index);
		vh.setCount(count);
		ClickContext.ClickData data = new ClickContext.ClickData(itemInfo.getClickInfo(), itemInfo.getDownloadUrl(), itemInfo.getPlacementId());
		// Reads the placement-level integer "download_confirm" and uses 0 when it is not set.
		int timeout = GDTADManager.getInstance().getSM().getIntegerForPlacement("download_confirm", itemInfo.getPlacementId(), 0);
		ClickContext context = new ClickContext.ClickContextBuilder().setAdItem(itemInfo).setClickData(data).setViewHolder(vh)
				.setCallback(callback).setConfirmTimeout(timeout).build();
		// The chain carries no handlers, so the executor picks its list from the context's mode.
		ClickChain clickChain = new ClickChain.ClickChainBuilder().setContext(context).build();
		// Taken before the request, so the logged cost covers the hand-off to the executor and the
		// full handler run.
		final long startTime = System.currentTimeMillis();
		clickChain.createExecutor().request(new ResponseCallback() {

			@Override
			public void onSuccess(CallbackRequest callbackRequest, ItemInfo response) {
            	GDTLogger.d("click total cost = "  + (System.currentTimeMillis() - startTime));
            }
			@Override
			public void onFailure(CallbackRequest callbackRequest, Exception exception) {
				// A failure only prints its stack trace here. The caller's ClickCallback is
				// reached only through the context.
				exception.printStackTrace();
			}
		});
	}

}
