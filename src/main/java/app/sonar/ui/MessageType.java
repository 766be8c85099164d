/*
 * Kinds of message set as the shared message type before broadcasting.
 */
package app.sonar.ui;

public enum MessageType {
    EMPTYVIEW,
    SONARMODE
}
