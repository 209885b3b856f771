/*
 * Hands callers the single shared Android logger instead of building a new one each time.
 */
package app.sdk.log;

import app.sdk.log.impl.AndroidLogger;

public final class LoggerFactory {
   public static Logger getLogger() {
      return AndroidLogger.getInstance();
   }
}
