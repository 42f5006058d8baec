package com.zaltatro.android.netmusic.discovery.flow.zone.task;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.UploadTaskModel;
import com.zaltatro.common.utils.BackgroundExecutor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The uploads of posts on this device, by key, in the order they were added. Adding a task starts
 * it on a background thread; the task posts its own progress (ZoneTaskEvent). A task that ends
 * (completes, fails for good or is cancelled) leaves the list through cancelTask; removing a task
 * also stops it and deletes its files.
 */
public class ZoneTaskManager {

    private static final ZoneTaskManager INSTANCE = new ZoneTaskManager();

    private final Map<Long, UploadTaskListener> tasks = new LinkedHashMap<>();

    public static ZoneTaskManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the task and starts it. */
    public void addTask(UploadTaskListener task) {
        if (task == null) {
            return;
        }
        synchronized (tasks) {
            tasks.put(task.getKey2(), task);
        }
        start(task);
    }

    public void submit(UploadTaskListener task) {
        addTask(task);
    }

    /** Starts the kept task of the post again (a retry from its row). */
    public void addTask(UploadTaskModel model) {
        if (model != null) {
            retryTask(model.getKey());
        }
    }

    /** Starts the task with the key again, when it is kept. */
    public void retryTask(long key) {
        UploadTaskListener task;
        synchronized (tasks) {
            task = tasks.get(key);
        }
        if (task != null) {
            start(task);
        }
    }

    /** Stops keeping the task with the key; the task itself calls this once it has ended. */
    public void cancelTask(long key) {
        synchronized (tasks) {
            tasks.remove(key);
        }
    }

    /** Stops the task with the key, deletes its files and stops keeping it. */
    public void removeTask(long key) {
        UploadTaskListener task;
        synchronized (tasks) {
            task = tasks.remove(key);
        }
        if (task != null) {
            task.cancel(true);
        }
    }

    public void remove(long key) {
        removeTask(key);
    }

    /** The user deleted the not yet listed post of the task with the key: as removeTask. */
    public void deleteTask(long key) {
        removeTask(key);
    }

    public void removeTask(UploadTaskModel model) {
        if (model != null) {
            removeTask(model.getKey());
        }
    }

    /** The posts of the kept tasks. */
    public List<UploadTaskModel> getTasks() {
        List<UploadTaskModel> models = new ArrayList<>();
        synchronized (tasks) {
            for (UploadTaskListener task : tasks.values()) {
                if (task.getUploadModel() != null) {
                    models.add(task.getUploadModel());
                }
            }
        }
        return models;
    }

    /** The kept posts of one kind (dynamic type) as feed items, for the lists that show them. */
    public List<BaseFlowBean> getTasks(int dynamicType) {
        List<BaseFlowBean> beans = new ArrayList<>();
        for (UploadTaskModel model : getTasks()) {
            if (model.getType() == dynamicType) {
                beans.add(model.toFlowBean());
            }
        }
        return beans;
    }

    public List<BaseFlowBean> getFlowBeans(int dynamicType) {
        return getTasks(dynamicType);
    }

    private static void start(final UploadTaskListener task) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                task.startUpload();
            }
        });
    }
}
