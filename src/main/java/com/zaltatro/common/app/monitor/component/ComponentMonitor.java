package com.zaltatro.common.app.monitor.component;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The components that the process records: each is told to the listener and held weakly, so that
 * one still reachable after its end shows; their names are the windows that metrics are kept by.
 */
public class ComponentMonitor {
    private static final ComponentMonitor INSTANCE = new ComponentMonitor();

    public interface ComponentListener {
        void onComponentTag(String tag);

        void onComponentInfo(CompInfo compInfo);
    }

    private ComponentListener listener;
    private final Set<String> windowNames = new LinkedHashSet<>();
    private final List<WeakReference<Object>> components = new ArrayList<>();

    public static ComponentMonitor getInstance() {
        return INSTANCE;
    }

    public void setListener(ComponentListener listener) {
        this.listener = listener;
    }

    public synchronized void recordComponent(Object component) {
        String name = component.getClass().getName();
        windowNames.add(name);
        components.add(new WeakReference<>(component));
        ComponentListener current = listener;
        if (current != null) {
            current.onComponentInfo(new CompInfo(name, System.identityHashCode(component), System.currentTimeMillis()));
        }
    }

    /** Tags the object's point: its class, whether it is live, and the count of watchdogs. */
    public void recordPoint(Object obj, boolean live, int dogs) {
        ComponentListener current = listener;
        if (current != null && obj != null) {
            current.onComponentTag(obj.getClass().getName() + "@" + System.identityHashCode(obj)
                    + (live ? " live " : " dead ") + dogs);
        }
    }

    public synchronized ArrayList<String> getWindowNames() {
        return new ArrayList<>(windowNames);
    }

    /** The recorded components that are still reachable. */
    public synchronized List<Object> getAliveComponents() {
        List<Object> alive = new ArrayList<>();
        for (Iterator<WeakReference<Object>> it = components.iterator(); it.hasNext(); ) {
            Object component = it.next().get();
            if (component == null) {
                it.remove();
            } else {
                alive.add(component);
            }
        }
        return alive;
    }

    public synchronized void reset() {
        listener = null;
        windowNames.clear();
        components.clear();
    }
}
