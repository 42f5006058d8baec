package com.zaltatro.android.app.player.domain;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * A part of the player page that runs on its own (a panel, a tip, a controller). It hears the
 * page's events from the moment it is made until release, and follows the page's resume and
 * pause. isBlocking says whether it holds the page's foreground (e.g. a panel that is open).
 */
public abstract class PlayerDomainBase {
    private boolean registered;

    protected PlayerDomainBase() {
        try {
            EventBus.getDefault().register(this);
            registered = true;
        } catch (EventBusException e) {
            // a part without event methods hears nothing
            registered = false;
        }
    }

    protected String getName() {
        return getClass().getSimpleName();
    }

    protected String getTag() {
        return getName();
    }

    protected String getSimpleTag() {
        return getClass().getSimpleName();
    }

    /** The source that this part's statistics carry; by default its tag. */
    protected String getSourceTag() {
        return getTag();
    }

    protected String getLogTag() {
        return getTag();
    }

    public boolean isBlocking() {
        return false;
    }

    /** The page started. */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** The page stopped. */
    public void onStop() {
    }

    /** The part went out of sight (its panel of the page was scrolled or closed away). */
    public void onHide() {
    }

    /** Stops hearing the page's events. */
    public void release() {
        if (registered) {
            EventBus.getDefault().unregister(this);
            registered = false;
        }
    }
}
