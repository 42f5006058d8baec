/*
 * Singleton that passes each exception given to handleFragmentExp to the one registered listener,
 * or drops it when none is set; setting a listener replaces the previous one.
 */
package android.support.v4.app;

import sdk.SdkLoadIndicator_602;
import sdk.SdkMark;

@SdkMark(code = 602)
public class KGFragmentExpHandler {

    private OnFragmentExpListener fragmentExpListener;

    static {
        SdkLoadIndicator_602.trigger();
    }

    private KGFragmentExpHandler() {
    }

    public static KGFragmentExpHandler getInstance() {

        return Holder.INSTANCE;
    }

    public void handleFragmentExp(Exception exp) {
        // The local copy means the null check and the call use the same listener even if another
        // thread changes the field in between.
        OnFragmentExpListener fragmentExpListener = this.fragmentExpListener;
        if (fragmentExpListener != null) {
            fragmentExpListener.onExp(exp);
        }
    }

    public void setFragmentExpListener(OnFragmentExpListener fragmentExpListener) {
        this.fragmentExpListener = fragmentExpListener;
    }

    @SdkMark(code = 602)
    private static class Holder {
		static KGFragmentExpHandler INSTANCE;

		static {
			SdkLoadIndicator_602.trigger();
			// Runs on the first getInstance call, so the instance is created lazily.
			INSTANCE = new KGFragmentExpHandler();
		}
    }


    @SdkMark(code = 602)
    public interface OnFragmentExpListener {
        void onExp(Exception exp);
    }
}
