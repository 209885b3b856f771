/*
 * Receives the result of AdManager.init: success, or an error string.
 */
package app.ad.manager;

public interface InitCallback {
    void onSuccess();
    void onError(String msg);
}
