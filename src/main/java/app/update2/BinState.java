/*
 * Phases of FirmwareUpdater's block write path, held in its binState field.
 */
package app.update2;

public enum BinState {
    WAKE_PS,
    ERASE_BIN,
    WRITE_BIN,
    FINISH
}
