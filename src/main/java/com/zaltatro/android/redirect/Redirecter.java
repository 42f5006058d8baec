/*
 * Reports on redirected standard output and error streams through native methods and reads the
 * tail of the resulting log files. readStdout and readStderr flush first, then return up to the
 * last 256 bytes of the file chosen by process number and stream code. getOpenFdCount passes the
 * native descriptor count through. All three check loaded first and return -1 or a fixed message
 * when it is false.
 */
package com.zaltatro.android.redirect;

import com.zaltatro.common.utils.DebugLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Redirecter {
   /**
    * Guards the native calls. While it is false, the readers return -1 or an error text without
    * calling native code.
    */
   private static boolean loaded;
   
   public static native void rediSTDOUT(String logfile);

   public static native void rediSTDERR(String logfile);

   public static native void flush();

   public static native int getFdCount();

   public static void init() {
   }

   public static int getOpenFdCount() {
      if (!loaded)
         return -1;
      return getFdCount();
   }

   public static String readStdout(int process) {
      if (!loaded)
         return "stdredi.so load error";
      try {
         flush();
           // Stream code 10 selects the stdout file. readStderr passes 20, which getLogPath treats
           // like any value other than 10.
           return readLastLines(getLogPath(process,10), 256);
      }catch(Throwable t) {
         t.printStackTrace();
         return "readSTDOUT() error";
      }
   }

   public static String readStderr(int process) {
      if (!loaded)
         return "stdredi.so load error";
      try {
         flush();
           return readLastLines(getLogPath(process,20), 256);
      }catch(Throwable t) {
         t.printStackTrace();
         return "readSTDERR() error";
      }
   }

   /**
    * Reads at most the last bytes of the file. Starting at fileLength minus bytes can land
    * mid-line, so the first returned line may be partial. For example, a 1000-byte file is read
    * from offset 744. Returns null for an empty or missing file, or on an I/O error.
    */
   private static String readLastLines(String logFile, long bytes) {
      RandomAccessFile randomFile = null;
      try {
         // 使用随机读取
         randomFile = new RandomAccessFile(logFile, "r");
         // 获取文件长度
         long fileLength = randomFile.length();
         if (fileLength > 0) {
            if (fileLength <= bytes) {
               randomFile.seek(0);
            } else {
               randomFile.seek(fileLength - bytes);
            }
            StringBuffer shortLog = new StringBuffer();
            String line;
            while ((line = randomFile.readLine()) != null) {
               shortLog.append(line + "\n");
            }
            return shortLog.toString();
         }
      } catch (FileNotFoundException e1) {
         DebugLog.error(e1);
      } catch (IOException e2) {
         DebugLog.error(e2);
      } finally {
         if (randomFile != null) {
            try {
               randomFile.close();
            } catch (IOException e3) {
               DebugLog.error(e3);
            }
         }
      }
      return null;
   }

   /**
    * Process 1 maps to the .fore files and every other process number maps to the .supp files. A
    * stdtype of 10 picks stdout, and any other value picks stderr.
    */
   private static String getLogPath(int process, int stdtype) {
      if (process == 1) {
         if (stdtype == 10)
            return "/data/data/com.zaltatro.android.remix/stdout.fore";
          return "/data/data/com.zaltatro.android.remix/stderr.fore";
      }
      if (stdtype == 10) {
         return "/data/data/com.zaltatro.android.remix/stdout.supp";
      }
      return "/data/data/com.zaltatro.android.remix/stderr.supp";

   }
}
