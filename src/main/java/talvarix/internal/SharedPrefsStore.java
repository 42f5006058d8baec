/*
 * Implements KeyValueStore over a private SharedPreferences file. Every put goes through one
 * lazily created editor and is written at once, unless deferCommit is set, in which case the put
 * reports success without writing.
 */
package talvarix.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class SharedPrefsStore implements KeyValueStore {
 
 private SharedPreferences prefs;
 private SharedPreferences.Editor editor;
 private boolean deferCommit;

 static {
  SdkLoadIndicator_58.trigger();
 }
 
 public SharedPrefsStore(Context context, String name) {
  super();
  this.deferCommit = false;
  this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
 }

 private SharedPreferences.Editor getEditor() {
  // Because the same editor is reused, uncommitted changes from earlier puts are written by the
  // next commit.
  if(this.editor == null) {
   this.editor = this.prefs.edit();
  }

  return this.editor;
 }

 private static boolean commitEditor(SharedPreferences.Editor editor) {
  boolean apply_ok = false;
  // On the main thread the write uses apply, found by reflection, which returns at once and
  // reports true. If that lookup or call fails, or on any other thread, commit writes
  // synchronously and returns its result.
  if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId() && Build.VERSION.SDK_INT >= 9) {
   try {
    Class editor_class = editor.getClass();
    editor_class.getMethod("apply").invoke(editor);
    apply_ok = true;
   }
   catch(Throwable ex) {
    return editor.commit();
   }
  }
  else {
   return editor.commit();
  }

  return apply_ok;
 }

 @Override
 public final int getInt(String key) {
  // Missing keys read as 300, not 0.
  return this.prefs.getInt(key, 300);
 }

 @Override
 public final String getString(String key, String value) {
  return this.prefs.getString(key, value);
 }

 @Override
 public final boolean putInt(String key, int value) {
  SharedPreferences.Editor editor = this.getEditor();
  editor.putInt(key, value);
  return this.deferCommit?true:commitEditor(editor);
 }

 @Override
 public final boolean putFlag(String key) {
  SharedPreferences.Editor editor = this.getEditor();
  editor.putBoolean(key, true);
  return this.deferCommit?true:commitEditor(editor);
 }

 @Override
 public final boolean getBoolean(String key) {
  return this.prefs.getBoolean(key, false);
 }

 @Override
 public final boolean putString(String key, String value) {
  SharedPreferences.Editor editor = this.getEditor();
  editor.putString(key, value);
  return this.deferCommit?true:commitEditor(editor);
 }
}
