/*
 * Keeps an ordered list of delegates and passes each lifecycle call to all of them in the order
 * they were added. Null delegates are ignored on add; duplicates are kept, and a delegate added
 * twice receives each call twice. clearDelegates only empties the list and calls nothing on the
 * delegates.
 */
package com.zaltatro.android.app.fanxing.delegate;

import java.util.ArrayList;
import java.util.List;

public class DelegateManager {
    protected List<BaseDelegate> delegates = new ArrayList<>();

    public void addDelegate(BaseDelegate delegate){
        if(delegate!= null){
            delegates.add(delegate);
        }
    }

    public void clearDelegates(){
        delegates.clear();
    }

    public void pauseAll(){
        for (BaseDelegate delegate : delegates) {
            delegate.pause();
        }
    }

    public void resumeAll(){
        for (BaseDelegate delegate : delegates) {
            delegate.resume();
        }
    }

    public void showAll(){
        for (BaseDelegate delegate : delegates) {
            delegate.onShow2();
        }
    }

    public void hideAll() {
        for (BaseDelegate delegate: delegates) {
            delegate.onHide();
        }
    }

    public void detachAll() {
        for (BaseDelegate delegate: delegates) {
            delegate.detachView();
        }
    }

    public void deactivateAll() {
        for (BaseDelegate delegate : delegates) {
            delegate.deactivate();
        }
    }

    public void setVisibleAll(boolean visible) {
        for(BaseDelegate delegate: delegates) {
            delegate.setVisible(visible);
        }
    }

    public void createAll() {
        for (BaseDelegate delegate: delegates) {
            delegate.onCreate();
        }
    }

    /**
     * Returns the first delegate, in insertion order, whose getTag equals tag, or null if none
     * does; getTag is called on the delegate, so it must not return null.
     */
    public BaseDelegate findByTag(String tag) {
        for (BaseDelegate d: delegates
             ) {
            if(d.getTag().equals(tag)) return d;

        }
        return null;
    }
}
