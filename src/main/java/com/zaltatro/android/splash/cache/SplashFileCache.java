/*
 * Stores a list of items as one serialized string in an app-private file named by the constructor
 * argument, and subclasses supply the conversion both ways through toJson2 and fromJson2.
 * saveItems converts the list and then writes the whole file. loadItems reads the whole file and
 * then converts it. Both methods catch every exception and report failure as false or as an empty
 * list, so callers never see an error.
 */
package com.zaltatro.android.splash.cache;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public abstract class SplashFileCache<T> {
   /**
    * Name of the file inside the app's private files directory; every read, write and delete
    * resolves it through the application context.
    */
   private String fileName = null;

   protected SplashFileCache(String fileName) {
      this.fileName = fileName;
   }

   protected boolean saveItems(List<T> items) {
      try {
         String json = this.toJson2(items);
         this.writeFile(json);
         return true;
      } catch (Exception e) {
         if(DebugLog.DEBUG) {
            DebugLog.d("SplashConstants", e.getMessage());
         }

         DebugLog.e(e);
         return false;
      }
   }

   protected void deleteFile() {
      File file = KGCommonApplication.getContext().getFileStreamPath(this.fileName);
      if(file.exists()) {
         FileUtils2.deleteFile(file);
      }

   }

   /**
    * A missing file reaches fromJson2 as an empty string, so what an absent cache yields depends
    * on the subclass; if that conversion throws, the result is an empty list.
    */
   protected List<T> loadItems() {
      try {
         String json = this.readFile();
         List<T> items = this.fromJson2(json);
         return items;
      } catch (Exception e) {
         if(DebugLog.DEBUG) {
            DebugLog.d("SplashConstants", e.getMessage());
         }

         DebugLog.e(e);
         return new ArrayList<>(0);
      }
   }

   private void writeFile(String content) throws IOException {
      FileOutputStream stream = null;

      try {
         Context context = KGCommonApplication.getContext();
         // Mode 0 is private mode, which replaces any earlier content rather than appending, so
         // after each save the file holds only the latest list.
         stream = context.openFileOutput(this.fileName, 0);
         byte[] bytes = content.getBytes();
         stream.write(bytes);
         stream.flush();
      } finally {
         CursorUtils.closeQuietly(stream);
      }

   }

   private String readFile() throws IOException {
      Context context = KGCommonApplication.getContext();
      File file = context.getFileStreamPath(this.fileName);
      String content = "";
      if(file.exists()) {
         FileInputStream stream = null;
         int length = 0;

         try {
            stream = KGCommonApplication.getContext().openFileInput(this.fileName);
            byte[] bytes = FileUtils2.readBytes(stream);
            length = bytes.length;
            String text = new String(bytes);
            content = text;
         } catch (OutOfMemoryError error) {
            // length is set only after readBytes returns, so it stays 0 when the error arises
            // while reading and holds the byte count only when building the string fails. The file
            // is then deleted so the next load does not hit the same error, and an empty string is
            // returned.
            StringBuilder message = (new StringBuilder()).append(this.fileName).append("文件读取OOM，文件长度：").append(length);
            com.zaltatro.common.exceptionreport.ExceptionReporter.getInstance().report(11749771, message.toString());
            this.deleteFile();
         } finally {
            CursorUtils.closeQuietly(stream);
         }

         return content;
      }

      return "";
   }

   protected abstract String toJson2(List<T> items) throws JSONException;

   protected abstract List<T> fromJson2(String json) throws JSONException;
}
