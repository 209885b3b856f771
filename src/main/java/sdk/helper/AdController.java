/*
 * Hook for app-supplied ads; tryShowAd returning false lets SdkHelper fall back to the ad manager.
 */
package sdk.helper;

public interface AdController {

    boolean tryShowAd(AdCloseListener listener);    // 当需要显示广告时调用

    boolean isAdReady();    // 是否有可用广告
}
