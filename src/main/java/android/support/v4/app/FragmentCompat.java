/*
 * Fragment subclass that exposes the inherited mState and mContainerId fields through public
 * getters and a setter to callers outside Fragment.
 */
package android.support.v4.app;

import sdk.SdkLoadIndicator_602;
import sdk.SdkMark;

@SdkMark(code = 602)
public class FragmentCompat extends Fragment {

	static {
		SdkLoadIndicator_602.trigger();
	}
	
	public static final String TAG = FragmentCompat.class.getName();
	
    public boolean isActivityCreated() {
    	// True for state 2 and every higher state value.
    	return mState >= 2;
    }

    public int getState() {
    	return mState;
    }
    
    public int getContainerId() {
		return mContainerId;
    }
    
    public void setContainerId(int containerId) {
    	this.mContainerId = containerId;
    }
}
