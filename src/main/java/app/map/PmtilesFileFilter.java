package app.map;

import java.io.File;
import java.io.FileFilter;

/**
 * FileFilter implementation that accepts only PMTiles files.
 */
public final class PmtilesFileFilter implements FileFilter
{
    /* Accept only files that have a `.pmtiles` extension (case-insensitive). */
    @Override
    public final boolean accept(File file)
    {
        // Directories and other non-files are rejected even when their name ends in .pmtiles.
        if (file.isFile()) {
            final String name = file.getName();
            final int dotIndex = name.lastIndexOf('.');
            // A -1 index yields an empty extension, so such names are rejected; the comparison
            // ignores case, so "area.PMTILES" is accepted.
            final String extension = dotIndex == -1 ? "" : name.substring(dotIndex + 1, name.length());
            if (extension.equalsIgnoreCase("pmtiles")) {
                return true;
            }
        }
        return false;
    }
}
