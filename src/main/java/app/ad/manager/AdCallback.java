/*
 * Callback that tells the caller how an ad show ended: success, close or failure.
 */
package app.ad.manager;

public interface AdCallback {
    void onSuccess();
    void onClosed(boolean isPlayEnd);
    void onFailed();
}
