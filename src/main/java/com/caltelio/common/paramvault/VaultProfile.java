package com.caltelio.common.paramvault;

/**
 * Identifies which protected parameter set a vault entry belongs to
 * and the asset file it is read from.
 */
public enum VaultProfile {
    ENGINEER("engineer", "json/engineer-default-parameters.enc"),
    USER("user", "json/user-default-parameters.enc");

    /**
     * id is the name the native vault keys opened profiles by; assetPath is relative to assets.
     */
    final String id;
    final String assetPath;

    VaultProfile(String id, String assetPath) {
        this.id = id;
        this.assetPath = assetPath;
    }
}
