/*
 * Keeps one set of key-value settings in two places, the app's private SharedPreferences and a
 * Preferences file in a folder on external storage, and tries to keep the two copies equal. The
 * constructor opens both, picks a winner by comparing timestamp entries ("t" by default, "t2" when
 * localPrimary is set) and overwrites the other side with a full copy. putString and remove stage
 * changes on both editors; commit writes them, stamps "t" on the local side and reopens the
 * stores; getString reads the local copy first and falls back to the external one. Several calls
 * run commitExternal, which triggers a full commit when the external store reports it is out of
 * sync.
 */
package com.g.prefs.api;

import android.content.SharedPreferences;
import android.os.Environment;

import com.g.crypto.util.StringUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import sdk.SdkLoadIndicator_54;
import sdk.SdkMark;

@SdkMark(code = 54)
public class DualStorePreferences {

    /**
     * Subfolder under the external storage root; when empty, the constructor never opens the
     * external copy.
     */
    private java.lang.String folderName;
    /**
     * Name of both the local SharedPreferences file and the external Preferences file.
     */
    private java.lang.String prefName;
    private android.content.SharedPreferences localPrefs;
    private com.g.prefs.api.Preferences externalStore;
    /**
     * Created lazily by prepareEditors and kept across commits, so edits staged after one commit
     * go into the same editor object.
     */
    private android.content.SharedPreferences.Editor localEditor;
    /**
     * Only created while externalWritable is true, so on read-only storage new writes go to the
     * local copy alone.
     */
    private com.g.prefs.api.Preferences.Editor externalEditor;
    private android.content.Context context;
    private boolean externalAvailable;
    /**
     * Both flags are set once from the storage state in the constructor and never refreshed;
     * commit reads the state again on its own.
     */
    private boolean externalWritable;
    private com.g.prefs.api.StoreDirectory externalDir;
    private boolean storedFlag;
    /**
     * Chooses the sync rules: false compares "t" stamps and lets the newer side win; true compares
     * "t2" stamps and stops commit from writing "t".
     */
    private boolean localPrimary;

    static {
        SdkLoadIndicator_54.trigger();
    }

    /**
     * A null context leaves both copies closed, because the external branch also requires a
     * context, so only the storage flags get set.
     */
    public DualStorePreferences(android.content.Context context, java.lang.String folderName, java.lang.String prefName, boolean storedFlag, boolean localPrimary)
    {
        this.folderName = "";
        this.prefName = "";
        this.localPrefs = null;
        this.externalStore = null;
        this.localEditor = null;
        this.externalEditor = null;
        this.context = null;
        this.externalAvailable = false;
        this.externalWritable = false;
        this.externalDir = null;
        this.storedFlag = false;
        this.localPrimary = false;
        this.storedFlag = storedFlag;
        this.localPrimary = localPrimary;
        this.prefName = prefName;
        this.folderName = folderName;
        this.context = context;
        // Stays 0 without a context, which the timestamp rules below treat as having no local
        // stamp.
        long localTime = 0;
        if(context != null) {
            this.localPrefs = this.context.getSharedPreferences(prefName, android.content.Context.MODE_PRIVATE);
            localTime = this.localPrefs.getLong("t", 0);
        }
        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Only "mounted" allows writing and "mounted_ro" allows reading; any other state, or a
        // failed lookup, turns external storage off.
        if(StringUtils.isEmpty(state)) {
            this.externalAvailable = false;
            this.externalWritable = false;
        } else if(state.equals("mounted")) {
            this.externalAvailable = true;
            this.externalWritable = true;
        } else if(state.equals("mounted_ro")) {
            this.externalAvailable = true;
            this.externalWritable = false;
        } else {
            this.externalAvailable = false;
            this.externalWritable = false;
        }

        // Bring the local and external copies in line by comparing their timestamps.
        long externalTime = 0;
        if(this.externalAvailable || this.externalWritable) {
            if(this.context != null && !StringUtils.isEmpty(folderName)) {
                this.externalDir = this.openExternalStore(folderName);
                if(this.externalDir != null) {
                    try {
                        // Any exception while opening or copying is swallowed, leaving
                        // externalStore as far as it got.
                        this.externalStore = this.externalDir.openPreferences(prefName, 0);
                        externalTime = this.externalStore.getLong("t", 0);
                        if(!localPrimary) {
                            // Default mode: the larger "t" wins; local 500 vs external 300 copies
                            // local over external, 300 vs 500 copies external over local, and
                            // equal stamps copy local over external.
                            if(localTime <= externalTime) {
                                if(localTime >= externalTime) {
                                    if(localTime == externalTime) {
                                        this.copyPrefsToStore(this.localPrefs, this.externalStore);
                                        // Reopened after the copy so later reads go through a
                                        // freshly opened store.
                                        this.externalStore = this.externalDir.openPreferences(prefName, 0);
                                    }
                                } else {
                                    this.copyStoreToPrefs(this.externalStore, this.localPrefs);
                                    this.localPrefs = context.getSharedPreferences(prefName, android.content.Context.MODE_PRIVATE);
                                }
                            } else {
                                this.copyPrefsToStore(this.localPrefs, this.externalStore);
                                this.externalStore = this.externalDir.openPreferences(prefName, 0);
                            }
                        } else {
                            // In localPrimary mode, when both "t2" stamps are nonzero the smaller
                            // one is the source: local 100 vs external 200 copies local over
                            // external. A stamp of 0 yields to the other side, and equal stamps,
                            // including both 0, copy local over external.
                            localTime = this.localPrefs.getLong("t2", 0);
                            externalTime = this.externalStore.getLong("t2", 0);
                            if(localTime < externalTime && localTime > 0) {
                                this.copyPrefsToStore(this.localPrefs, this.externalStore);
                                this.externalStore = this.externalDir.openPreferences(prefName, 0);
                            } else if(localTime > externalTime && externalTime > 0) {
                                this.copyStoreToPrefs(this.externalStore, this.localPrefs);
                                this.localPrefs = context.getSharedPreferences(prefName, android.content.Context.MODE_PRIVATE);
                            } else if(localTime == 0 && externalTime > 0) {
                                this.copyStoreToPrefs(this.externalStore, this.localPrefs);
                                this.localPrefs = context.getSharedPreferences(prefName, android.content.Context.MODE_PRIVATE);
                            } else if(externalTime == 0 && localTime > 0) {
                                this.copyPrefsToStore(this.localPrefs, this.externalStore);
                                this.externalStore = this.externalDir.openPreferences(prefName, 0);
                            } else if(localTime == externalTime) {
                                this.copyPrefsToStore(this.localPrefs, this.externalStore);
                                this.externalStore = this.externalDir.openPreferences(prefName, 0);
                            }
                        }
                    } catch(Exception e) {

                    }
                }
            }
        }

        // localTime and externalTime are not updated after a copy, so this test uses the stamps
        // read before syncing; externalTime is still 0 when the external copy could not be opened.
        if(localTime != externalTime || (localTime == 0 && externalTime == 0)) {
            long now = System.currentTimeMillis();
            // Reduces to: in localPrimary mode, return unless both stamps are 0, so "t2" is
            // written only the first time; in default mode "t2" is written whenever the "t" stamps
            // differed or both were 0.
            if(this.localPrimary && (!this.localPrimary || localTime != 0 || externalTime != 0)) return;
            SharedPreferences.Editor localEditor = null;
            if(this.localPrefs != null) {
                localEditor = this.localPrefs.edit();
                // Both sides get the same "t2" value, so a later localPrimary comparison finds
                // them equal.
                localEditor.putLong("t2", now);
                localEditor.commit();
            }

            try {
                if(this.externalStore != null) {
                    Preferences.Editor externalEditor = this.externalStore.edit();
                    externalEditor.putLong("t2", now);
                    externalEditor.commit();
                }
            } catch(Exception e) {
            }
        }
    }

    /**
     * Also stores the directory in externalDir, which commit reuses to reopen the store.
     */
    private StoreDirectory openExternalStore(String folder) {
        File folderFile = this.ensureExternalFolder(folder);
        if(folderFile == null) return null;
        this.externalDir = new StoreDirectory(folderFile.getAbsolutePath());
        return this.externalDir;
    }

    /**
     * Builds root + separator + folder, e.g. root and "cfg" give root/cfg. The mkdirs result is
     * not checked, so the File is returned even if creation failed; null comes back only when
     * there is no storage root.
     */
    private File ensureExternalFolder(String folder) {
        String path = null;
        File storageRoot = Environment.getExternalStorageDirectory();
        if(storageRoot != null) {
            path = String.format("%s%s%s", new Object[] {storageRoot.getAbsolutePath(), File.separator, folder});
            File folderFile = new File(path);
            if(!folderFile.exists()) {
                folderFile.mkdirs();
            }

            return folderFile;
        }

        return null;
    }

    /**
     * Replaces the store contents with a copy of prefs. It clears the store first, then copies
     * every String, Integer, Long, Float and Boolean entry, stamps "t" and "t2" included, so both
     * sides end with equal stamps. Entries of any other type are dropped from the target.
     */
    private void copyPrefsToStore(SharedPreferences prefs, Preferences store) {
        if(prefs == null || store == null) return;
        Preferences.Editor editor = store.edit();
        if(editor == null) return;
        editor.clear();
        Iterator iterator = prefs.getAll().entrySet().iterator();
        while(iterator.hasNext()) {
            Object item = iterator.next();
            String key = (String) ((Map.Entry)item).getKey();
            item = ((Map.Entry)item).getValue();
            if(item instanceof String) {
                editor.putString(key, ((String)item));
            } else {
                if((item instanceof Integer)) {
                    editor.putInt(key, ((int)item));
                    continue;
                }

                if((item instanceof Long)) {
                    editor.putLong(key, ((long)item));
                    continue;
                }

                if((item instanceof Float)) {
                    editor.putFloat(key, ((float)item));
                    continue;
                }

                if((item instanceof Boolean)) {
                    editor.putBoolean(key, ((boolean)item));
                    continue;
                }
            }
        }

        try {
            // Commit failures are swallowed, so callers get no signal that the copy did not land.
            editor.commit();
        } catch(Exception e) {
        }
    }

    /**
     * Mirror of copyPrefsToStore in the other direction, except that the final commit is not
     * wrapped. An exception from it is caught by the constructor's try but propagates out of
     * commit.
     */
    private void copyStoreToPrefs(Preferences store, SharedPreferences prefs) {
        if(store == null || prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        if(editor == null) return;
        editor.clear();
        Iterator iterator = store.getAll().entrySet().iterator();
        while(iterator.hasNext()) {
            Object item = iterator.next();
            String key = (String) ((Map.Entry)item).getKey();
            item = ((Map.Entry)item).getValue();
            if(item instanceof String) {
                editor.putString(key, ((String)item));
            } else {
                if((item instanceof Integer)) {
                    editor.putInt(key, ((int)item));
                    continue;
                }

                if((item instanceof Long)) {
                    editor.putLong(key, ((long)item));
                    continue;
                }

                if((item instanceof Float)) {
                    editor.putFloat(key, ((float)item));
                    continue;
                }

                if((item instanceof Boolean)) {
                    editor.putBoolean(key, ((boolean)item));
                    continue;
                }
            }
        }

        editor.commit();
    }

    // Commits pending edits when the external store reports it is not in sync.
    private boolean commitExternal() {
        // Returns the status seen before the commit, and false when there is no store;
        // prepareEditors and getString ignore the result.
        if(this.externalStore != null) {
            boolean synced = this.externalStore.isSynced();
            if(!synced) {
                // commit flushes both editors and stamps "t", so edits staged so far are written
                // here, not only at the caller's explicit commit.
                this.commit();
            }

            return synced;
        }

        return false;
    }

    private void prepareEditors() {
        if(this.localEditor == null && this.localPrefs != null) {
            this.localEditor = this.localPrefs.edit();
        }

        if(this.externalWritable) {
            if(this.externalEditor == null && this.externalStore != null) {
                this.externalEditor = this.externalStore.edit();
            }
        }

        // Runs after the editors exist, so a commit triggered here flushes them before the caller
        // stages its new change.
        this.commitExternal();
    }

    public void putString(String key, String value) {
        // Empty keys and "t" are rejected because "t" holds the stamp that commit sets; "t2" has
        // no such guard.
        if(!StringUtils.isEmpty(key) && !key.equals("t")) {
            this.prepareEditors();
            if(this.localEditor != null) {
                // The change is only staged; neither file changes until commit.
                this.localEditor.putString(key, value);
            }

            if(this.externalEditor != null) {
                this.externalEditor.putString(key, value);
            }
        }
    }

    public void remove(String key) {
        if(!StringUtils.isEmpty(key) && !key.equals("t")) {
            this.prepareEditors();
            if(this.localEditor != null) {
                this.localEditor.remove(key);
            }

            if(this.externalEditor != null) {
                this.externalEditor.remove(key);
            }
        }
    }

    public boolean commit() {
        long now = System.currentTimeMillis();
        boolean success = true;
        // With nothing staged, localEditor is null, and no local data or "t" stamp is written.
        if(this.localEditor != null) {
            if(!this.localPrimary && this.localPrefs != null) {
                // Stamping every local commit makes local win the next default-mode constructor
                // comparison, because the external "t" only changes through copies.
                this.localEditor.putLong("t", now);
            }

            if(!this.localEditor.commit()) {
                success = false;
            }
        }

        if(this.localPrefs != null && this.context != null) {
            // Fetched again so later reads use the just-committed local data.
            this.localPrefs = this.context.getSharedPreferences(this.prefName, android.content.Context.MODE_PRIVATE);
        }

        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch(Exception e) {
            e.printStackTrace();
        }

        if(!StringUtils.isEmpty(state)) {
            if(state.equals("mounted")) {
                // Storage was not usable at construction or opening failed then, so the store is
                // opened now. A full copy runs local over external in default mode, or external
                // over local in localPrimary mode, which replaces the local data committed above.
                // A fresh external editor then takes later writes.
                if(this.externalStore == null) {
                    StoreDirectory dir = this.openExternalStore(this.folderName);
                    if(dir != null) {
                        this.externalStore = dir.openPreferences(this.prefName, 0);
                        if(!this.localPrimary) {
                            this.copyPrefsToStore(this.localPrefs, this.externalStore);
                        } else {
                            this.copyStoreToPrefs(this.externalStore, this.localPrefs);
                        }

                        this.externalEditor = this.externalStore.edit();
                    }
                } else {
                    try {
                        // A failed or throwing commit marks the result false but does not skip the
                        // reopen below.
                        if(this.externalEditor != null) {
                            if(!this.externalEditor.commit()) {
                                success = false;
                            }
                        }
                    } catch(Exception e) {
                        success = false;
                    }
                }
            }

            // Mounted, or read-only with an open store, falls through to the reopen; read-only
            // without a store and every other state return early. An empty state skips all
            // external work.
            if(!state.equals("mounted")) {
                if(state.equals("mounted_ro")) {
                    if(this.externalStore == null) {
                        return success;
                    }
                } else {
                    return success;
                }
            }

            try {
                if(this.externalDir != null) {
                    // Reopened so reads through externalStore see the file as just written.
                    this.externalStore = this.externalDir.openPreferences(this.prefName, 0);
                }
            } catch(Exception e) {
            }
        }

        return success;
    }

    public String getString(String key) {
        // May run a full commit first, so staged edits are written before the read.
        this.commitExternal();
        if(this.localPrefs != null) {
            String value = this.localPrefs.getString(key, "");
            // An empty local value, missing or stored as "", falls back to the external copy; ""
            // is returned when neither has one.
            if(!StringUtils.isEmpty(value)) {
                return value;
            }
        }

        if(this.externalStore != null) {
            return this.externalStore.getString(key, "");
        }

        return "";
    }
}
