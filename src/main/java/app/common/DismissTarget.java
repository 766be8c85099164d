package app.common;

/**
 * Something PopupDismissListener closes when its popup is dismissed (listener kinds other than 0).
 */
public interface DismissTarget {
    void dismiss();
}
