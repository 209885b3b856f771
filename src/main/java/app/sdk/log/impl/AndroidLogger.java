/*
 * Logger built on Android's Log.d that stays silent unless the static level is above 3. A call to
 * log first joins its arguments into one string through formatArgs. writeChunked then cuts that
 * string into pieces and passes each one to a writer, which sends it to Log.d under the caller's
 * tag. One instance is created lazily through the nested holder.
 */
package app.sdk.log.impl;

import android.text.TextUtils;
import android.util.Log;

import app.sdk.log.Logger;

public final class AndroidLogger implements Logger {
   /**
    * Shared by all instances, and any value of 3 or less suppresses output; the constructor resets
    * it to 0, so creating the holder's instance wipes any level assigned before then.
    */
   public static int logLevel = 0;
   public static int MAX_CHUNK_LENGTH = 1000;

   public AndroidLogger() {
      this.setLevel(0);
   }

   public static Logger getInstance() {
      return AndroidLogger.InstanceHolder.getInstance();
   }

   /**
    * A null array returns null. A null element becomes "nullptr", a throwable becomes a fixed
    * prefix plus its stack trace, and anything else uses toString; for example ("a", null, 5)
    * joins to "a; nullptr; 5".
    */
   public static String formatArgs(Object[] objectList) {
      if (objectList == null) {
         return null;
      } else {
         String[] loggedObjectArray = new String[objectList.length];

         for(int i = 0; i < objectList.length; ++i) {
            Object obj = objectList[i];
            if (obj == null) {
               loggedObjectArray[i] = "nullptr";
            } else if (obj instanceof Throwable) {
               Throwable throwable = (Throwable)obj;
               loggedObjectArray[i] = "已捕获异常：" + Log.getStackTraceString(throwable);
            } else {
               loggedObjectArray[i] = obj.toString();
            }
         }

         return TextUtils.join("; ", loggedObjectArray);
      }
   }

   // Passes the text to the writer in pieces of at most MAX_CHUNK_LENGTH characters
   public static void writeChunked(String source, ChunkWriter writer) {
      if (writer == null) {
         return;
      }
      if (source == null) {
         writer.write(source);
         return;
      }

      if (source.length() > MAX_CHUNK_LENGTH) {
         // Runs length/MAX_CHUNK_LENGTH + 1 times; for example, 2500 characters give the pieces
         // [0,1000), [1000,2000) and [2000,2500), with min capping the last end.
         for (int i = 0; i <= source.length() / MAX_CHUNK_LENGTH; i++) {
            int begin = i * MAX_CHUNK_LENGTH;
            int end = Math.min(MAX_CHUNK_LENGTH * (i + 1), source.length());
            String substr = source.substring(begin, end);
            writer.write(substr);
         }
      } else {
         writer.write(source);
      }
   }

   @Override
   public void log(String tag, Object... objectList) {
      if (logLevel > 3) {
         String allString = formatArgs(objectList);
         writeChunked(allString, new ChunkWriter() {
            @Override
            public void write(String logStr) {
               Log.d(tag, logStr);
            }
         });
      }
   }

   public void setLevel(int level) {
      logLevel = level;
   }

   /**
    * Holder idiom: the JVM builds the instance when this class is first initialized, on the first
    * getInstance call.
    */
   public static class InstanceHolder {
      public static final AndroidLogger instance = new AndroidLogger();

      public static AndroidLogger getInstance() {
         return InstanceHolder.instance;
      }
   }

   public interface ChunkWriter {
      void write(String content);
   }
}
