package com.caltelio.common.paramvault;

import android.content.Context;

import app.support.AppUtils;

import com.caltelio.common.model.sonar.EngineerParameters;
import com.caltelio.common.model.sonar.EnginnerDTO;
import com.caltelio.common.model.sonar.UserDTO;
import com.caltelio.common.model.sonar.UserParameters;
import com.google.gson.Gson;

/**
 * Reads the bundled parameter JSON out of the encrypted vault files
 * in assets through the native {@code param_vault} library.
 * <p>
 * Fields are read on demand through
 * {@link #getObject(VaultProfile, String, Class)}.
 */
public final class ParamVault {

    private static final Gson GSON = new Gson();

    static {
        // A load failure is swallowed so class initialization never throws. Every public method
        // then checks libraryLoaded and calls the plain stand-in ParamVaultLibrary (which decodes
        // nothing) instead of a native method.
        boolean loaded;
        try {
            System.loadLibrary("param_vault");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
        }
        // This assignment runs before the declaration below in source order, which Java allows for
        // writes. The declaration must keep no initializer, because "= false" there would run
        // after this block and overwrite the result.
        libraryLoaded = loaded;
    }

    private static volatile boolean libraryLoaded;

    private ParamVault() {
    }

    /**
     * Assemble engineer parameters from the engineer vault profile.
     */
    public static EngineerParameters buildEngineerParameters() {
        // ENGINEER must be opened first, otherwise every field comes back null. A key missing from
        // the vault leaves just that field null.
        EngineerParameters parameters = new EngineerParameters();
        VaultProfile profile = VaultProfile.ENGINEER;
        parameters.setDescription(getValue(profile, "description"));
        parameters.setVersion(getValue(profile, "version"));
        parameters.setLivePanoramicView(getObject(profile, "livePanoramicView", EnginnerDTO.class));
        parameters.setLiveForwardView(getObject(profile, "liveForwardView", EnginnerDTO.class));
        parameters.setLiveDownView(getObject(profile, "liveDownView", EnginnerDTO.class));
        parameters.setAioSideView(getObject(profile, "aioSideView", EnginnerDTO.class));
        parameters.setAioDownView(getObject(profile, "aioDownView", EnginnerDTO.class));
        parameters.setAioTraditionalView(getObject(profile, "aioTraditionalView", EnginnerDTO.class));
        parameters.setCresentPanoramicView(getObject(profile, "cresentPanoramicView", EnginnerDTO.class));
        parameters.setCresentForwardView(getObject(profile, "cresentForwardView", EnginnerDTO.class));
        parameters.setCresentDownView(getObject(profile, "cresentDownView", EnginnerDTO.class));
        parameters.setPickaxePanoramicView(getObject(profile, "pickaxePanoramicView", EnginnerDTO.class));
        parameters.setPickaxeForwardView(getObject(profile, "pickaxeForwardView", EnginnerDTO.class));
        parameters.setPickaxeDownView(getObject(profile, "pickaxeDownView", EnginnerDTO.class));
        parameters.setPickaxeBeamDownView(getObject(profile, "pickaxeBeamDownView", EnginnerDTO.class));
        parameters.setPickaxeBeamTraditionalView(getObject(profile, "pickaxeBeamTraditionalView", EnginnerDTO.class));
        parameters.setPickaxeLiveFlasherView(getObject(profile, "pickaxeLiveFlasherView", EnginnerDTO.class));
        parameters.setPickaxeFlasherView(getObject(profile, "pickaxeFlasherView", EnginnerDTO.class));
        return parameters;
    }

    /**
     * Assemble user parameters from the user vault profile.
     */
    public static UserParameters buildUserParameters() {
        // Same as the engineer build but for USER and UserDTO. The key strings must equal the
        // @SerializedName values in UserParameters.
        UserParameters parameters = new UserParameters();
        VaultProfile profile = VaultProfile.USER;
        parameters.setDescription(getValue(profile, "description"));
        parameters.setVersion(getValue(profile, "version"));
        parameters.setLivePanoramicView(getObject(profile, "livePanoramicView", UserDTO.class));
        parameters.setLiveForwardView(getObject(profile, "liveForwardView", UserDTO.class));
        parameters.setLiveDownView(getObject(profile, "liveDownView", UserDTO.class));
        parameters.setAioSideView(getObject(profile, "aioSideView", UserDTO.class));
        parameters.setAioDownView(getObject(profile, "aioDownView", UserDTO.class));
        parameters.setAioTraditionalView(getObject(profile, "aioTraditionalView", UserDTO.class));
        parameters.setCresentPanoramicView(getObject(profile, "cresentPanoramicView", UserDTO.class));
        parameters.setCresentForwardView(getObject(profile, "cresentForwardView", UserDTO.class));
        parameters.setCresentDownView(getObject(profile, "cresentDownView", UserDTO.class));
        parameters.setPickaxePanoramicView(getObject(profile, "pickaxePanoramicView", UserDTO.class));
        parameters.setPickaxeForwardView(getObject(profile, "pickaxeForwardView", UserDTO.class));
        parameters.setPickaxeDownView(getObject(profile, "pickaxeDownView", UserDTO.class));
        parameters.setPickaxeBeamDownView(getObject(profile, "pickaxeBeamDownView", UserDTO.class));
        parameters.setPickaxeBeamTraditionalView(getObject(profile, "pickaxeBeamTraditionalView", UserDTO.class));
        parameters.setPickaxeLiveFlasherView(getObject(profile, "pickaxeLiveFlasherView", UserDTO.class));
        parameters.setPickaxeFlasherView(getObject(profile, "pickaxeFlasherView", UserDTO.class));
        return parameters;
    }

    /**
     * Close a profile in the native vault.
     */
    public static void close(VaultProfile profile) {
        // A null profile or a missing library makes this a no-op.
        if (profile != null) {
            if (libraryLoaded) nativeClose(profile.id); else ParamVaultLibrary.nativeClose(profile.id);
        }
    }

    /**
     * Close all profiles in the native vault.
     */
    public static void closeAll() {
        if (libraryLoaded) {
            nativeCloseAll();
        } else {
            ParamVaultLibrary.nativeCloseAll();
        }
    }

    /**
     * Read a single field and parse it from JSON as {@code type}.
     *
     * @return the parsed object, or null when the profile is not open,
     * the key is absent, or the type is null
     */
    public static <T> T getObject(VaultProfile profile, String key, Class<T> type) {
        // Malformed JSON is not caught here, so Gson's JsonSyntaxException reaches the caller.
        final String value = getValue(profile, key);
        if (value == null || type == null) {
            return null;
        }
        return GSON.fromJson(value, type);
    }

    /**
     * Read a single field as plaintext from the native vault.
     *
     * @return the value, or null when the profile is not open or the
     * key is missing
     */
    public static String getValue(VaultProfile profile, String key) {
        if (profile == null || key == null) {
            return null;
        }
        return libraryLoaded ? nativeGetValue(profile.id, key) : ParamVaultLibrary.nativeGetValue(profile.id, key);
    }

    /**
     * Whether {@code libparam_vault.so} loaded.
     */
    public static boolean isAvailable() {
        return libraryLoaded;
    }

    /**
     * Read the bundled vault asset and hand its raw bytes to the native
     * vault for opening.
     */
    public static boolean open(Context context, VaultProfile profile) {
        // A missing or empty asset fails here without reaching native code.
        if (context == null || profile == null) {
            return false;
        }
        final byte[] vault = AppUtils.readAssetBytes(context, profile.assetPath);
        if (vault == null || vault.length == 0) {
            return false;
        }
        return libraryLoaded ? nativeOpen(profile.id, vault) : ParamVaultLibrary.nativeOpen(profile.id, vault);
    }

    /**
     * Open both bundled vaults.
     *
     * @return true when both the engineer and user vaults opened
     */
    public static boolean openDefaults(Context context) {
        // This short-circuits. If ENGINEER fails, USER is never attempted; if USER fails, ENGINEER
        // stays open until closed.
        return open(context, VaultProfile.ENGINEER) && open(context, VaultProfile.USER);
    }

    /**
     * These signatures must match the functions exported or registered by param_vault. Renaming a
     * method, changing its parameters or moving the class breaks the lookup with
     * UnsatisfiedLinkError at call time.
     */
    private static native void nativeClose(String profileId);

    private static native void nativeCloseAll();

    private static native String nativeGetValue(String profileId, String key);

    private static native boolean nativeOpen(String profileId, byte[] vaultBytes);
}
