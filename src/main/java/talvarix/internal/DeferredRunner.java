/*
 * Collects runnables in a list with no duplicates and runs them all, in the order they were added,
 * when asked. It also holds a replaceable identifier provider; the default one asks OpenIdHelper
 * for the open device id. addTask and runTasks lock the same list, so an add waits while a run is
 * in progress. Tasks stay in the list after they run, so each runTasks call runs again every task
 * added so far.
 */
package talvarix.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class DeferredRunner implements TaskRunner {

    @SdkMark(code = 58)
    final class DefaultInfo implements NameProvider {
        private DefaultInfo() {
        }

        DefaultInfo(byte marker) {
            this();
        }

        @Override
        public final String getAltId() {
            return null;
        }

        @Override
        public final String getId() {
            try {
                // Any failure from the helper, including a missing class or an Error, yields null
                // instead of propagating.
                return OpenIdHelper.getOpenDeviceId(SdkEnv.getAppContext());
            } catch (Throwable e) {
                return null;
            }
        }
    }

    private List<Runnable> tasks = new ArrayList<Runnable>();
    /**
     * volatile so a provider set by setInfo on one thread is seen by getInfo on other threads
     * without locking.
     */
    private volatile NameProvider info = new DefaultInfo((byte) 0);

    static {
        SdkLoadIndicator_58.trigger();
    }

    @Override
    public final NameProvider getInfo() {
        return this.info;
    }

    @Override
    public final void addTask(Runnable runnable) {
        synchronized (this.tasks) {
            // contains compares with equals, so the same Runnable instance added twice is kept
            // once.
            if (!this.tasks.contains(runnable)) {
                this.tasks.add(runnable);
            }
        }

    }

    @Override
    public final void setInfo(NameProvider info) {
        this.info = info;
    }

    @Override
    public final void runTasks() {
        synchronized (this.tasks) {
            if (this.tasks != null && this.tasks.size() != 0) {
                // A task that throws ends the loop, so later tasks do not run in that pass; the
                // error is only logged.
                try {
                    Iterator<Runnable> iterator = this.tasks.iterator();

                    while (iterator.hasNext()) {
                        iterator.next().run();
                    }
                } catch (Throwable e) {
                    Logger.logError();
                }
            }
        }
    }
}
