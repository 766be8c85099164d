/*
 * Ordered steps of FirmwareUpdater.sendNextStep, which advances from SET_FLASH_MODE to FINISH.
 */
package app.update2;

public enum FlashStep {
    SET_FLASH_MODE,
    ERASE_SECTOR_1,
    ERASE_SECTOR_2,
    PROGRAM_DATA_INIT,
    PROGRAM_DATA,
    PROGRAM_HEADER_INIT,
    PROGRAM_HEADER,
    PROGRAM_SYNC_INIT,
    PROGRAM_SYNC,
    FINISH
}
