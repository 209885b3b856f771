/*
 * Receives the outcome of SdkApi.init: either success, or failure with a code and message.
 */
package app.sdk.listener;

public interface SdkInitListener {
    void onInitSuccess();

    void onInitFailed(int code, String message);
}
