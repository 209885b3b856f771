package app.sdk.config;

import app.sdk.api.SdkApi;
import app.sdk.core.SdkManager;

public final class LoggerFacade {
   /**
    * Returns SdkManager's API object, not an app.sdk.log.Logger.
    */
   public static SdkApi getLogger() {
      return SdkManager.getApi();
   }
}
