/*
 * Receives a save's outcome: an error message or the saved file name.
 */
package app.sonar.ui;

public interface SaveCallback {
    void onError(String message);

    void onSuccess(String fileName);
}
