/*
 * Records class lookups on a foreground-process start that has no list file, and on later starts
 * replays that list to load those classes early. accept appends names to a main-thread list capped
 * at 2500 and a worker list capped at 2000. The first main-thread name past the cap stops
 * recording and schedules a write one second later. The write filters and de-duplicates the names,
 * keeps them only if MediaActivity was seen, and replaces the directory's contents with the list.
 * preload reads the file and loads each listed class.
 */
package com.zaltatro.common.classloader.mapper;

import android.os.Looper;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.classloader.ClassMapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RecordClassMapper implements ClassMapper {

    /**
     * Only touched from the main thread, so it needs no lock; workerCount is guarded by the
     * workerThreadClasses lock.
     */
    private int mainThreadCount = 0;
    private int workerCount = 0;

    private final Thread mainThread;
    private final List<String> mainThreadClasses;
    private final List<String> workerThreadClasses;

    /**
     * Set once and never reset; once it is true every accept call returns at once, so each mapper
     * records at most one batch.
     */
    private volatile boolean flushScheduled = false;

    private final boolean needWork;

    /**
     * Static so preload can see that the most recently constructed mapper is recording in this
     * process.
     */
    private static volatile boolean isRecording;


    public RecordClassMapper() {
        // 判定是否需要工作
        needWork = shouldRecord();

        if (needWork) {
            mainThread = Looper.getMainLooper().getThread();
            mainThreadClasses = new ArrayList<>(2500);
            workerThreadClasses = new ArrayList<>(2000);
        } else {
            mainThread = null;
            workerThreadClasses = mainThreadClasses = null;
        }

        isRecording = needWork;

        Log.e("RecordClassMapper", "needWork = " + needWork);
    }

    @Override
    public boolean accept(String className) {
        if (!needWork) {
            return false;
        }

        // 已安排写入后，不再接受类名
        if (flushScheduled) {
            return false;
        }

        // 主线程
        if (Thread.currentThread() == mainThread) {
            // 主线程最多记录2500个
            if (mainThreadCount < 2500) {
                mainThreadCount++;

                mainThreadClasses.add(className);
            } else {
                // 延迟1s后开始写入
                flushScheduled = true;
                // The name that reaches the cap is not recorded; if the main thread never passes
                // 2500 lookups, nothing is written during this run.
                scheduleFlush();
            }
        } else {
            // 其他线程可能并发进入
            synchronized (workerThreadClasses) {
                // 其他线程最多记录2000个
                if (workerCount < 2000) {
                    // Names past the 2000th on other threads are dropped while main-thread
                    // recording continues.
                    workerCount++;

                    workerThreadClasses.add(className);
                }
            }
        }

        return false;
    }


    /**
     * A written list file disables recording on every later start.
     */
    private static boolean shouldRecord() {
        // 检测一下当前进程是否符合预期
        if (!KGCommonApplication.isForeProcess()) {
            return false;
        }

        // 记录文件不存在才需继续
        return !getPriorFile().exists();
    }


    private void scheduleFlush() {
        // 1秒后再写入
        InstructionHandler innerHandler = new InstructionHandler("RecordClassMapper");
        // Runs after a 1000 ms delay; flushScheduled already stops accept from adding to either
        // list, so the lists are cleared only once they are written.
        innerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                writeClassList(mainThreadClasses, workerThreadClasses);

                // 写完后清理
                mainThreadClasses.clear();
                synchronized (workerThreadClasses) {
                    workerThreadClasses.clear();
                }
            }
        }, 1000);
    }

    private void writeClassList(List<String> mainList, List<String> workerList) {

        // 1. 设置初始化容量为总长度
        final int capacity = mainList.size() + workerList.size();
        // Both lists empty means no file is created.
        if (capacity <= 0) return;

        // 2. 构建有序的 set，加载因子给1.0
        Set<String> classesSet = new LinkedHashSet<>(capacity, 1.0F);

        // 3. 存入列表
        String className;
        for (int i=0, len=mainList.size(); i<len; i++) {
            className = mainList.get(i);

            if (isRecordable(className)) {
                classesSet.add(className);
            }
        }
        for (int i=0, len=workerList.size(); i<len; i++) {
            className = workerList.get(i);

            if (isRecordable(className)) {
                classesSet.add(className);
            }
        }

        // 4. 判定是否有可用的边界值，没有的话把整个列表给废弃
        if (!containsMediaActivity(classesSet)) {
            // With no file written, shouldRecord is true again on the next foreground start, so
            // recording repeats.
            Log.e("RecordClassMapper", "can not find Target class, return");
            return;
        }

        Log.e("RecordClassMapper", "classesSet.size() = " + classesSet.size());

        // 5. 写出
        if (!prepareDir()) {
            Log.e("RecordClassMapper", "prepare dir failed, return");
            return;
        }

        File priorFile = getPriorFile();
        Log.e("RecordClassMapper", "priorFile.name = " + priorFile.getPath());

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(priorFile));

            for (String name : classesSet) {
                writer.write(name);
                writer.newLine();
            }

            writer.flush();
            Log.e("RecordClassMapper", "write classes list success");
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Throwable ignore) {
                }
            }
        }
    }


    // 无效类检测，防止对记录文件有干扰
    private static boolean isRecordable(String className) {
        if (className == null ||
                className.endsWith(".CheckClass") ||
                className.startsWith("com.zaltatro.framework.hack") ||
                className.startsWith("java.io.FileSystemProxy")) {
            return false;
        }

        if (className.startsWith("android.") &&
                (className.startsWith("android.app.CachedServiceFetcherKGImpl") ||
                        className.startsWith("android.app.InstrumentationKGImplV23") ||
                        className.startsWith("android.app.ServiceFetcherKGImpl") ||
                        className.startsWith("android.telephony.TelephonyManagerKGStub")
                )) {
            return false;
        }

        return true;
    }

    private static boolean containsMediaActivity(Collection<String> classes) {
        return classes.contains("com.zaltatro.android.app.MediaActivity");
    }


    /**
     * The single path used by shouldRecord, prepareDir, writeClassList and preload, under the
     * app's files directory.
     */
    private static File getPriorFile() {
        return new File(
                KGCommonApplication.getContext().getFilesDir(),
                "classPriorDir" + File.separator + "preload.V14000"
        );
    }

    private static boolean prepareDir() {
        File classPriorFile = getPriorFile();
        File classPriorDir = classPriorFile.getParentFile();
        // A missing directory is created and, being new, needs no cleanup; a failed mkdirs returns
        // false and the write is skipped.
        if (!classPriorDir.exists()) {
            return classPriorDir.mkdirs();
        }

        if (!classPriorDir.isDirectory()) {
            throw new RuntimeException(classPriorDir.getPath() + " must be a directory.");
        }

        // 清理之前的可能存在的旧文件
        File files[] = classPriorDir.listFiles();
        // listFiles returns null when the directory cannot be listed, and then nothing is deleted;
        // deletion does not recurse.
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file != null) file.delete();
            }
        }
        return true;
    }


    public static void preload() {
        try {
            // Skipped when the latest constructed mapper is recording or this is not the
            // foreground process.
            if (isRecording || !KGCommonApplication.isForeProcess()) {
                Log.e("RecordClassMapper", "this is record time or not fore, ignore preload");
                return;
            }
            // 读取指定的类名
            File classPriorFile = getPriorFile();
            if (!classPriorFile.exists()) {
                Log.e("RecordClassMapper", "preload list file not exists");
                return;
            }
            Log.e("RecordClassMapper", "preload start ...");

            List<String> classNames = new ArrayList<String>();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(classPriorFile));
                String name;
                // A read error stops the loop but keeps the names read so far, and those are still
                // loaded below.
                while ((name = reader.readLine()) != null) {
                    classNames.add(name);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Throwable ignore) {
                    }
                }
            }

            if (!classNames.isEmpty()) {
                // 逐个加载记录的类
                ClassLoader loader = RecordClassMapper.class.getClassLoader();
                for (String name : classNames) {
                    try {
                        // Passing false loads each class without running its static initialisers;
                        // a name that fails is logged and skipped.
                        Class.forName(name, false, loader);
                    } catch (Throwable throwable) {
                        Log.i("RecordClassMapper", "e : " + throwable.getMessage());
                    }
                }
            }
            Log.e("RecordClassMapper", "preload finish ...");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
