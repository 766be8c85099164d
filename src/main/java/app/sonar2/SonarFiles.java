/*
 * Keeps a per-view-type list of recorded sonar files, plus helpers that find, parse and export
 * them. scanMediaFiles and scanTreeFiles each build a map from view type to SonarFileBean lists by
 * parsing each file's 128-byte header with readSonarHeader, and SonarCacheLoader copies that map
 * into cache. Every read or write of cache here synchronizes on lock, and getCachedList returns
 * copies. loadFileList combines the local file in files/dat, named by SimulationFiles, with the
 * cached list and picks a default selection. exportToDownloads and ensurePublicDirectory write
 * into the shared Downloads folder through MediaStore.
 */
package app.sonar2;

import app.sonar.binding.EventPoster;
import app.sonar.binding.MultiTypeHolder;

import app.sonar.ui.SimulationFiles;
import app.sonar.ui.SonarViewMode;

import app.compare.SonarFileComparator;
import app.support.AppUtils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.caltelio.common.base.App;
import com.caltelio.common.model.SonarFileBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SonarFiles {
    /**
     * Maps a view type string to a List of SonarFileBean. SonarCacheLoader clears and refills it,
     * and it is only touched while holding lock.
     */
    public static final HashMap cache = new HashMap();
    public static final Object lock = new Object();
    /**
     * Set and cleared under lock by SonarCacheLoader; volatile lets other threads read it without
     * the lock.
     */
    public static volatile boolean loading = false;

    /**
     * A local file counts only when its length equals the size SimulationFiles expects, so a
     * truncated or different-sized copy is treated as absent.
     */
    public static boolean hasLocalFile(String viewType) {
        String fileName = SimulationFiles.getFileName(viewType);
        File file = new File(new File(App.appContext.getFilesDir(), "dat"), fileName);
        return file.exists() && file.length() == SimulationFiles.getFileSize(viewType);
    }

    /**
     * Returns true without checking the cache when EventPoster is inactive, a matching local file
     * exists, the view type is one of the two custom combination keys, or viewType is null.
     * Otherwise it returns true only for a non-empty cached list.
     */
    public static boolean hasCachedData(String viewType) {
        if (!EventPoster.isActive() || hasLocalFile(viewType)) {
            return true;
        }
        if ("KEY_CUSTOM_COMB_ADD".equals(viewType) || "KEY_CUSTOM_COMB_MAP".equals(viewType)) {
            return true;
        }
        if (viewType == null) {
            return true;
        }
        synchronized (lock) {
            List cacheList = (List) cache.get(viewType);
            return cacheList != null && !cacheList.isEmpty();
        }
    }

    /**
     * Creates a MediaStore Downloads entry in the Sonar Data folder and copies the file into it in
     * 8192-byte chunks. Returns the new URI, or null when the insert returns null or copying
     * throws an IOException.
     */
    public static Uri exportToDownloads(File file, String targetName) {
        ContentResolver resolver = App.appContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("_display_name", targetName);
        values.put("mime_type", "application/octet-stream");
        // This relative path matches the folder pattern that scanMediaFiles searches, so exported
        // files are found by the next scan.
        values.put("relative_path", Environment.DIRECTORY_DOWNLOADS + File.separator + "Caltelio Sonar" + File.separator + "Sonar Data");

        Uri insert = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        if (insert == null) {
            return null;
        }
        try (InputStream fis = new FileInputStream(file);
             OutputStream out = resolver.openOutputStream(insert)) {
            byte[] buffer = new byte[8192];
            while (true) {
                int read = fis.read(buffer);
                if (read == -1) {
                    break;
                }
                out.write(buffer, 0, read);
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            // Deletes the partly written entry so no truncated file stays in Downloads.
            resolver.delete(insert, null, null);
            return null;
        }
        return insert;
    }

    /**
     * Inserts a placeholder entry under the Sonar Data relative path and deletes it right away. A
     * null insert or any exception is only logged, so callers never see a failure.
     */
    public static void ensurePublicDirectory() {
        ContentResolver resolver = App.appContext.getContentResolver();
        String relativePath = Environment.DIRECTORY_DOWNLOADS + File.separator + "Caltelio Sonar" + File.separator + "Sonar Data";

        ContentValues values = new ContentValues();
        String placeholderName = ".sonar_keep";
        values.put("_display_name", placeholderName);
        values.put("mime_type", "text/plain");
        values.put("relative_path", relativePath);

        try {
            Uri insert = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            if (insert != null) {
                resolver.delete(insert, null, null);
            } else {
                Log.e("b", "Failed to ensure public directory (insert returned null): " + relativePath);
            }
        } catch (Exception e) {
            Log.e("b", "Exception while ensuring public directory", e);
        }
    }

    // 去掉扩展名后，返回时间戳之后的后缀；不符合命名格式时返回去掉扩展名的文件名
    public static String extractSuffix(String fileName) {
        String nameWithoutExt = fileName;
        int dotIndex = fileName.lastIndexOf('.');
        // dotIndex > 0 leaves names that start with their only dot, such as .keep, unchanged.
        if (dotIndex > 0) {
            nameWithoutExt = fileName.substring(0, dotIndex);
        }
        // The pattern needs a prefix, then 8 digits, an underscore and 6 digits, then an optional
        // _suffix. For example, a_12345678_123456_left.sonar yields left, and
        // a_12345678_123456.sonar yields an empty string. Because group 1 is greedy, when two such
        // digit groups appear, the later one is used.
        Matcher matcher = Pattern.compile("^(.*)_(\\d{8}_\\d{6})(?:_(.*))?$").matcher(nameWithoutExt);
        if (!matcher.matches()) {
            // For example, notes.sonar gives notes.
            return nameWithoutExt;
        }
        String suffix = matcher.group(3);
        return suffix != null ? suffix : "";
    }

    /**
     * 返回本地文件条目及缓存的文件列表，若没有选中项则默认选中一项。
     */
    public static ArrayList loadFileList(String viewType) {
        // A bare bean holding only viewType stands in when no local file can be parsed, so the
        // returned list always has at least one entry.
        SonarFileBean bean = loadLocalBean(viewType);

        ArrayList cachedList = getCachedList(viewType);
        int count = cachedList.size();

        boolean hasSelection = false;
        for (int i = 0; i < count; i++) {
            if (((SonarFileBean) cachedList.get(i)).isSelectFlag()) {
                hasSelection = true;
                break;
            }
        }

        // Default selection prefers the local file when it exists with the expected size,
        // otherwise the first cached entry; with neither, nothing is selected.
        if (!hasSelection) {
            if (hasLocalFile(viewType)) {
                bean.setSelectFlag(true);
            } else if (!cachedList.isEmpty()) {
                // The list copy is shallow, so this flag is also set on the bean held in cache.
                SonarFileBean first = (SonarFileBean) cachedList.get(0);
                first.setSelectFlag(true);
            }
        }
        // The local entry always goes first; cachedList is a copy, so this insert does not change
        // cache.
        cachedList.add(0, bean);
        return cachedList;
    }

    /**
     * Parses the header of the local file in files/dat. If opening fails or the header is
     * rejected, it returns an empty bean carrying only viewType.
     */
    public static SonarFileBean loadLocalBean(String viewType) {
        String fileName = SimulationFiles.getFileName(viewType);
        Uri uri = Uri.fromFile(new File(new File(App.appContext.getFilesDir(), "dat"), fileName));
        SonarFileBean bean = readSonarHeader(uri);
        if (bean == null) {
            bean = new SonarFileBean();
            bean.setViewType(viewType);
        }
        return bean;
    }

    /**
     * Copies the cached list under lock so callers can add or remove entries without
     * synchronizing; an unknown view type yields a new empty list.
     */
    public static ArrayList getCachedList(String viewType) {
        synchronized (lock) {
            List list = (List) cache.get(viewType);
            if (list != null) {
                list.size();
                return new ArrayList(list);
            }
            return new ArrayList();
        }
    }

    /**
     * Parses the fixed 128-byte little-endian file header into a SonarFileBean. Returns null when
     * the descriptor is null, the file is shorter than 128 bytes, the version is 1 or lower, the
     * field at 0x26 is not 64, or an IOException occurs. The descriptor is closed on each return
     * and before any other exception propagates.
     */
    public static SonarFileBean readSonarHeader(Uri uri) {
        SonarFileBean bean = null;
        try {
            ContentResolver resolver = App.appContext.getContentResolver();
            ParcelFileDescriptor parcelFileDescriptor = resolver.openFileDescriptor(uri, "r");
            if (parcelFileDescriptor == null) {
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
                return null;
            }

            try {
                FileInputStream fis = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                FileChannel channel = fis.getChannel();

                // The size is checked before reading, so a short file returns null instead of
                // being parsed from a partial buffer.
                if (channel.size() < 128) {
                    parcelFileDescriptor.close();
                    return null;
                }
                ByteBuffer buffer = ByteBuffer.allocate(128);
                buffer.order(ByteOrder.LITTLE_ENDIAN);

                if (channel.read(buffer) < 128) {
                    parcelFileDescriptor.close();
                    return null;
                }

                buffer.flip();

                buffer.position(0);
                short fileVersion = buffer.getShort();
                if (fileVersion <= 1) {
                    parcelFileDescriptor.close();
                    return null;
                }

                buffer.position(2);
                byte[] viewTypeRaw = new byte[32];
                buffer.get(viewTypeRaw);
                // The view type name takes 32 ASCII bytes at offset 2. trim also strips NUL
                // padding, because it removes every char at or below space, and the result is
                // mapped through SonarViewMode.toViewType before being stored.
                String viewType = new String(viewTypeRaw, StandardCharsets.US_ASCII).trim();

                // Unsigned shorts are masked with 0xFFFF so values above 32767 stay positive; for
                // example, 0xFFFF reads as 65535, not -1.
                buffer.position(0x22);
                int rows = 0xFFFF & buffer.getShort();

                buffer.position(0x24);
                int cols = 0xFFFF & buffer.getShort();

                buffer.position(0x26);
                int bitsPerPixel = 0xFFFF & buffer.getShort();
                if (bitsPerPixel != 64) {
                    parcelFileDescriptor.close();
                    return null;
                }

                buffer.position(0x28);
                long date = buffer.getLong();

                buffer.position(0x30);
                int totalEpochs = buffer.getInt();

                buffer.position(0x34);
                float rangeMeters = buffer.getFloat();

                buffer.position(0x38);
                float depthMeters = buffer.getFloat();

                buffer.position(0x3C);
                float ch1RangeMeters = buffer.getFloat();

                buffer.position(0x40);
                float ch2RangeMeters = buffer.getFloat();

                // Bytes 0x44-0x47, 0x4C-0x4D, 0x52-0x53, 0x5A-0x5B, and everything from 0x5F to
                // the end of the header, are not read.
                buffer.position(0x48);
                int ch1Rows = buffer.getShort() & 0xFFFF;

                buffer.position(0x4A);
                int ch2Rows = buffer.getShort() & 0xFFFF;

                buffer.position(0x4E);
                int ch1BeamNum = buffer.getShort() & 0xFFFF;

                buffer.position(0x50);
                int ch2BeamNum = buffer.getShort() & 0xFFFF;

                buffer.position(0x54);
                int totalChirpLength = buffer.getShort() & 0xFFFF;

                buffer.position(0x56);
                int ch1chirpLength = buffer.getShort() & 0xFFFF;

                buffer.position(0x58);
                int ch2chirpLength = buffer.getShort() & 0xFFFF;

                buffer.position(0x5C);
                byte waterType = buffer.get();

                buffer.position(0x5D);
                // ByteBuffer allows reading a short at the odd offset 0x5D.
                int sysResolution = buffer.getShort() & 0xFFFF;

                SonarFileBean result = new SonarFileBean();
                bean = result;
                result.setVersioncode(fileVersion);
                bean.setRange(rangeMeters);
                bean.setDepth(depthMeters);
                bean.setDate(date);
                bean.setViewType(SonarViewMode.toViewType(viewType));
                bean.setRows(rows);
                bean.setCols(cols);
                bean.setTotalFrames(totalEpochs);
                bean.setFileUri(uri);
                bean.setChannel1range(ch1RangeMeters);
                bean.setChannel2range(ch2RangeMeters);
                bean.setChannel1rows(ch1Rows);
                bean.setChannel2rows(ch2Rows);
                // The header's beam counts become the per-channel column counts that
                // SonarFileReader uses to size channel frames.
                bean.setChannel1cols(ch1BeamNum);
                bean.setChannel2cols(ch2BeamNum);
                bean.setChirp(totalChirpLength);
                bean.setChannel1chirp(ch1chirpLength);
                bean.setChannel2chirp(ch2chirpLength);
                bean.setWaterType(waterType & 0xFF);
                bean.setResolution(sysResolution);

                parcelFileDescriptor.close();
                return bean;

            } catch (Throwable th3) {
                try {
                    parcelFileDescriptor.close();
                } catch (Throwable th4) {
                    th3.addSuppressed(th4);
                }
                throw th3;

            }
        } catch (IOException e2) {
            Objects.toString(uri);
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Queries MediaStore external files whose relative path matches the Sonar Data folder and
     * whose name ends in .sonar, then parses each header and groups accepted beans by view type.
     * Files with a rejected header or a null view type are left out.
     */
    public static HashMap scanMediaFiles() {
        Cursor cursor;
        SonarFileBean bean;
        String viewType;
        List list;

        HashMap resultMap = new HashMap();
        ContentResolver resolver = App.appContext.getContentResolver();

        String[] projection = {"_id", "_display_name", "_size"};
        String selection = "relative_path LIKE ? AND _display_name LIKE ?";
        String[] selectionArgs = {EventPoster.concat(new StringBuilder("%Caltelio Sonar"), File.separator, "Sonar Data%"), "%.sonar"};

        cursor = resolver.query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, null);

        // A null cursor produces an empty map rather than an error.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String displayName = cursor.getString(1);
                long size = cursor.getLong(2);

                // Each row id is appended to the same files URI so readSonarHeader can open it
                // through the content resolver.
                Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);
                bean = readSonarHeader(uri);

                if (bean != null && bean.getViewType() != null) {
                    bean.setDisplayName(displayName);
                    bean.setFileSize(size);

                    viewType = bean.getViewType();
                    list = (List) resultMap.get(viewType);
                    if (list == null) {
                        list = new ArrayList();
                        resultMap.put(viewType, list);
                    }
                    list.add(bean);
                }
            }
            cursor.close();
        }

        // 遍历 Map 中的所有 List 进行排序
        for (List fileList : (Collection<List>) resultMap.values()) {
            Collections.sort(fileList, new SonarFileComparator(2));
        }

        return resultMap;
    }

    /**
     * Looks for a child named Sonar Data directly under the granted document tree and parses every
     * non-directory .sonar file in it, grouping beans by view type like scanMediaFiles. Only the
     * first child with that name is used; if it is not a directory, an empty map is returned.
     * Subfolders inside it are skipped, not searched.
     */
    public static HashMap scanTreeFiles(Uri uri) {
        HashMap resultMap = new HashMap();
        Context context = App.appContext;
        // The tree URI is turned into the document URI of the tree root so that its children can
        // be listed.
        MultiTypeHolder documentFile = new MultiTypeHolder(13, context, DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri)));

        for (MultiTypeHolder child : documentFile.listFiles()) {
            // Per the casts, each holder's primary field is the Context and its secondary field is
            // the document Uri.
            if ("Sonar Data".equals(AppUtils.queryString((Context) child.primary, (Uri) child.secondary, "_display_name"))) {
                if (!"vnd.android.document/directory".equals(AppUtils.queryString((Context) child.primary, (Uri) child.secondary, "mime_type"))) {
                    return resultMap;
                }
                MultiTypeHolder[] files = child.listFiles();
                for (MultiTypeHolder file : files) {
                    String mimeType = AppUtils.queryString((Context) file.primary, (Uri) file.secondary, "mime_type");
                    // Entries with an empty or null MIME type are skipped along with directories.
                    if (!"vnd.android.document/directory".equals(mimeType) && !TextUtils.isEmpty(mimeType)) {
                        String name = AppUtils.queryString((Context) file.primary, (Uri) file.secondary, "_display_name");
                        if (name.endsWith(".sonar")) {
                            SonarFileBean bean = readSonarHeader((Uri) file.secondary);
                            if (bean != null && bean.getViewType() != null) {
                                bean.setDisplayName(AppUtils.queryString((Context) file.primary, (Uri) file.secondary, "_display_name"));

                                ContentResolver resolver = ((Context) file.primary).getContentResolver();
                                // The size stays 0 when the query throws, finds no row, or the
                                // column is null.
                                long size = 0L;
                                Cursor cursor = null;
                                try {
                                    cursor = resolver.query(
                                            (Uri) file.secondary,
                                            new String[]{"_size"},
                                            null,
                                            null,
                                            null
                                    );
                                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                                        size = cursor.getLong(0);
                                    }
                                } catch (Exception e2) {
                                    Log.w("DocumentFile", "Failed query: " + e2);
                                } finally {
                                    EventPoster.closeQuietly(cursor);
                                }

                                bean.setFileSize(size);
                                String viewType = bean.getViewType();
                                List list = (List) resultMap.get(viewType);
                                if (list == null) {
                                    list = new ArrayList();
                                    resultMap.put(viewType, list);
                                }
                                list.add(bean);
                            }
                        }
                    }
                }
                for (List list2 : (Collection<List>) resultMap.values()) {
                    Collections.sort(list2, new SonarFileComparator(1));
                }
                return resultMap;
            }
        }
        return resultMap;
    }

}
