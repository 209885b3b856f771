/*
 * One callback per menu entry, plus onEmpty; PopupSdk calls each one after hiding the menu.
 */
package sdk.popup;

/**
 * Told which entry of the floating menu was tapped; onEmpty when the menu closes on the marker.
 */
public interface PopupListener {
    void onPrivacy();

    void onEmpty();

    void onOther();

    void onService();
}
