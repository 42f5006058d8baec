package com.zaltatro.framework.statistics.kpi;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reports a KPI entity (an event, a share or a page record): each of its fields is sent under its
 * own name.
 */
public class KpiEntityTask extends StatisticsEvent {
    private final Object entity;

    /** The funnel source of a purchase that no page names (0: none). */
    public static int defaultSource;

    public KpiEntityTask(Object entity) {
        this.entity = entity;
    }

    /** A KPI event given by its kind, weight, value and index. */
    public KpiEntityTask(int kind, int level, String value, int index) {
        this.entity = null;
        setCustom("kind", String.valueOf(kind));
        setCustom("level", String.valueOf(level));
        setCustom("value", value);
        setCustom("index", String.valueOf(index));
    }

    public Object getEntity() {
        return entity;
    }

    @Override
    protected void assembleKeyValueList() {
        super.assembleKeyValueList();
        if (entity == null) {
            return;
        }
        mKeyValueList.put("entity", entity.getClass().getSimpleName());
        for (Class<?> c = entity.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || mKeyValueList.get(f.getName()) != null) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object v = f.get(entity);
                    if (v != null) {
                        mKeyValueList.put(f.getName(), String.valueOf(v));
                    }
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // a field that cannot be read is left out
                }
            }
        }
    }
}
