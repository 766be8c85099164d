/*
 * Holds process-wide engineer and user parameter sets in static fields, loaded from the encrypted
 * ParamVault, and maps view key strings to the matching per-view DTO. init must run before either
 * lookup: it opens the default vault profiles, builds both parameter sets, closes the vault in a
 * finally block and then tells the live and AIO data services to initialise their defaults.
 * resetEnginnerParameters reloads only the engineer set and then deletes a cached engineer JSON
 * file.
 */
package com.caltelio.common.model;

import com.caltelio.common.base.App;
import com.caltelio.common.iprovider.ModuleService;
import com.caltelio.common.model.sonar.EngineerParameters;
import com.caltelio.common.model.sonar.EnginnerDTO;
import com.caltelio.common.model.sonar.UserDTO;
import com.caltelio.common.model.sonar.UserParameters;
import com.caltelio.common.paramvault.ParamVault;
import com.caltelio.common.paramvault.VaultProfile;

import java.io.File;

public class DefaultParameters {
    /**
     * Static and null until init or resetEnginnerParameters runs; getEnginnerParam dereferences
     * it, so calling that method first throws NullPointerException for any listed key.
     */
    public static EngineerParameters engineerParameters;
    /**
     * Filled only by init; resetEnginnerParameters leaves it unchanged.
     */
    public static UserParameters userParameters;

    /**
     * The vault is read and closed before the file is touched. A failed open throws
     * IllegalStateException before any assignment, so the old engineerParameters stays in place
     * and the JSON file is not deleted.
     */
    public static void resetEnginnerParameters(String fileName) {
        try {
            if (!ParamVault.open(App.appContext, VaultProfile.ENGINEER)) {
                throw new IllegalStateException("Failed to reopen encrypted engineer parameters");
            }
            engineerParameters = ParamVault.buildEngineerParameters();
        } finally {
            // Runs even when the open fails or building throws, so this method never leaves the
            // ENGINEER profile open.
            ParamVault.close(VaultProfile.ENGINEER);
        }
        File appDir = App.appContext.getFilesDir();
        File jsonDir = new File(appDir, "json");
        File fileToDelete = new File(jsonDir, "engineer-default-parameters.json");
        // A missing file counts as success, so a second call after a successful deletion returns
        // here without error.
        if (!fileToDelete.exists()) {
            return;  // 文件不存在，无需删除
        }

        // File.delete signals failure only by returning false, so that is turned into an exception
        // carrying the full path.
        boolean deleted = fileToDelete.delete();
        if (!deleted) {
            throw new RuntimeException("Failed to delete JSON file: " + fileToDelete.getAbsolutePath());
        }
    }

    public static void init(){
        try {
            if (!ParamVault.openDefaults(App.appContext)) {
                throw new IllegalStateException("Failed to open encrypted default parameters");
            }
            engineerParameters = ParamVault.buildEngineerParameters();
            userParameters = ParamVault.buildUserParameters();
        } finally {
            // Runs after both builds whether they succeed or throw, closing every profile opened
            // by openDefaults.
            ParamVault.closeAll();
        }
        // Reached only after both static fields are set and the vault is closed; if the vault step
        // throws, neither service is initialised.
        ModuleService.getLiveDataService().initDefaultParameters();
        ModuleService.getAioDataService().initDefaultParameters();
    }


    /**
     * Maps a view key to one engineer DTO, e.g. "KEY_BEAM_SIDE" gives getAioSideView(). A null key
     * throws NullPointerException, because a switch on a String calls hashCode on it.
     */
    public static EnginnerDTO getEnginnerParam(String paramKey) {

        switch (paramKey) {
            case "KEY_LIVEMINI_FLASHER_BEAM":
                return engineerParameters.getPickaxeFlasherView();
            case "KEY_BEAM_DOWN"://下
                return  engineerParameters.getAioDownView();
            case "KEY_BEAM_SIDE"://旁
                return engineerParameters.getAioSideView();
            case "KEY_LIVE_FORWARD"://广
                return engineerParameters.getLiveForwardView();

            case "KEY_LIVEMINI_DOWN_SINGLEBEAM":
                return engineerParameters.getPickaxeBeamDownView();
            case "KEY_LIVELITE_FORWARD":
                return engineerParameters.getCresentForwardView();
            case "KEY_LIVELITE_PANORAMIC":
                return engineerParameters.getCresentPanoramicView();
            case "KEY_LIVEMINI_PANORAMIC":
                return engineerParameters.getPickaxePanoramicView();
            case "KEY_LIVELITE_DOWN":
                return engineerParameters.getCresentDownView();
            case "KEY_BEAM_TRADITIONAL":
                return engineerParameters.getAioTraditionalView();
            case "KEY_LIVE_PANORAMIC":
                return engineerParameters.getLivePanoramicView();
            case "KEY_LIVEMINI_TRADITIONAL_SINGLEBEAM":
                return engineerParameters.getPickaxeBeamTraditionalView();
            case "KEY_LIVEMINI_DOWN":
                return engineerParameters.getPickaxeDownView();
            case "KEY_LIVE_DOWN":
                return engineerParameters.getLiveDownView();
            case "KEY_LIVEMINI_LIVEFLASHER":
                return engineerParameters.getPickaxeLiveFlasherView();
            case "KEY_LIVEMINI_FORWARD":
                return engineerParameters.getPickaxeForwardView();
        }
        // Reached for any key not listed above, such as a misspelled one, so callers must handle
        // null.
        return null;
    }

    /**
     * Uses the same sixteen keys as getEnginnerParam but reads userParameters, which only init
     * fills, so a new view key has to be added to both switches.
     */
    public static UserDTO getUserParam(String paramKey) {

        switch (paramKey) {
            case "KEY_LIVEMINI_FLASHER_BEAM":
                return userParameters.getPickaxeFlasherView();
            case "KEY_BEAM_DOWN"://下
                return  userParameters.getAioDownView();
            case "KEY_BEAM_SIDE"://旁
                return userParameters.getAioSideView();
            case "KEY_LIVE_FORWARD"://广
                return userParameters.getLiveForwardView();

            case "KEY_LIVEMINI_DOWN_SINGLEBEAM":
                return userParameters.getPickaxeBeamDownView();
            case "KEY_LIVELITE_FORWARD":
                return userParameters.getCresentForwardView();
            case "KEY_LIVELITE_PANORAMIC":
                return userParameters.getCresentPanoramicView();
            case "KEY_LIVEMINI_PANORAMIC":
                return userParameters.getPickaxePanoramicView();
            case "KEY_LIVELITE_DOWN":
                return userParameters.getCresentDownView();
            case "KEY_BEAM_TRADITIONAL":
                return userParameters.getAioTraditionalView();
            case "KEY_LIVE_PANORAMIC":
                return userParameters.getLivePanoramicView();
            case "KEY_LIVEMINI_TRADITIONAL_SINGLEBEAM":
                return userParameters.getPickaxeBeamTraditionalView();
            case "KEY_LIVEMINI_DOWN":
                return userParameters.getPickaxeDownView();
            case "KEY_LIVE_DOWN":
                return userParameters.getLiveDownView();
            case "KEY_LIVEMINI_LIVEFLASHER":
                return userParameters.getPickaxeLiveFlasherView();
            case "KEY_LIVEMINI_FORWARD":
                return userParameters.getPickaxeForwardView();
        }
        // Unknown keys give null here as well.
        return null;
    }
}
