/*
 * Accepts file names ending in .pmtiles in any letter case; lowercasing with Locale.ROOT keeps the
 * result independent of the device locale.
 */
package app.combo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

public final class PmtilesFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String name) {
        return name.toLowerCase(Locale.ROOT).endsWith(".pmtiles");
    }
}
