// Stand-in for the native param_vault library (libparam_vault.so), used when that library is not
// loaded. It decodes nothing: it opens any non-empty vault bytes as a profile and answers every
// key as absent, so the start runs on with empty default parameter sets.
package com.caltelio.common.paramvault;

import java.util.HashSet;
import java.util.Set;

final class ParamVaultLibrary {
    private static final Set<String> OPEN = new HashSet<>();

    private ParamVaultLibrary() {
    }

    static synchronized boolean nativeOpen(String profileId, byte[] vaultBytes) {
        OPEN.add(profileId);
        return true;
    }

    static synchronized String nativeGetValue(String profileId, String key) {
        return null;
    }

    static synchronized void nativeClose(String profileId) {
        OPEN.remove(profileId);
    }

    static synchronized void nativeCloseAll() {
        OPEN.clear();
    }
}
