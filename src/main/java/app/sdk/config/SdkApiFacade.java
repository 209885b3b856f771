/*
 * A static entry point, so that callers depend only on the SdkApi interface.
 */
package app.sdk.config;

import app.sdk.api.SdkApi;
import app.sdk.core.SdkManager;

public final class SdkApiFacade {
   /**
    * Returns SdkManager's API object.
    */
   public static SdkApi getApi() {
      return SdkManager.getApi();
   }
}
