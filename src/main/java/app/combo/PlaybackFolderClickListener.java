/*
 * Handles taps that either ask the user for a storage folder or open the previously granted one.
 * Type 0 makes sure the public directory exists and opens the folder picker. Any other type checks
 * whether the app still holds persisted access to the saved tree URI: if so, it searches the
 * tree's direct children for a directory named Sonar Data and asks another app to show that
 * folder, or the tree root when none is found; if not, it takes the same path as type 0.
 */
package app.combo;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;

import com.caltelio.sonar.view.ui.PlayBackInfoActivity;

import app.sonar2.SonarFiles;
import app.support.AppUtils;

public final class PlaybackFolderClickListener implements android.view.View.OnClickListener {
    /**
     * 0 selects the picker path; every other value selects the open-folder path.
     */
    public final int type;
    public final PlayBackInfoActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                SonarFiles.ensurePublicDirectory();
                this.activity.openFolderPicker();
                return;
            default:
                if (AppUtils.hasPersistedAccess(this.activity, AppUtils.getSavedTreeUri(this.activity))) {
                    String tag = this.activity.logTag;
                    if (!AppUtils.hasPersistedAccess(this.activity, AppUtils.getSavedTreeUri(this.activity))) {
                        this.activity.openFolderPicker();
                        return;
                    }
                    Uri treeUri = AppUtils.getSavedTreeUri(this.activity);
                    // Lists only the direct children of the tree's root document, so a Sonar Data
                    // folder nested deeper is not found.
                    Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri,
                            DocumentsContract.getTreeDocumentId(treeUri));
                    ContentResolver resolver = this.activity.getContentResolver();
                    Uri sonarDataUri = null;
                    Cursor cursor = null;
                    // Look for the "Sonar Data" subfolder inside the granted tree
                    try {
                        // Only id, display name and MIME type are requested, with no selection or
                        // sort, so every child row is scanned.
                        cursor = resolver.query(childrenUri,
                                new String[]{"document_id", "_display_name", "mime_type"},
                                null, null, null);
                        if (cursor != null) {
                            int idIndex = cursor.getColumnIndex("document_id");
                            int nameIndex = cursor.getColumnIndex("_display_name");
                            int mimeIndex = cursor.getColumnIndex("mime_type");
                            // getColumnIndex returns -1 for an absent column; then the click ends
                            // after logging, opening nothing, while the finally block still closes
                            // the cursor.
                            if (idIndex == -1 || nameIndex == -1 || mimeIndex == -1) {
                                Log.e(tag, "\u67e5\u8be2\u5b50\u76ee\u5f55\u5931\u8d25\uff1a\u7f3a\u5c11\u5fc5\u8981\u5217");
                                return;
                            }
                            while (cursor.moveToNext()) {
                                String name = cursor.getString(nameIndex);
                                String mimeType = cursor.getString(mimeIndex);
                                // Both the exact name and the directory MIME type must match, so a
                                // plain file called Sonar Data is skipped; the first match wins.
                                if ("Sonar Data".equals(name) && "vnd.android.document/directory".equals(mimeType)) {
                                    sonarDataUri = DocumentsContract.buildDocumentUriUsingTree(treeUri,
                                            cursor.getString(idIndex));
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failed query is logged and leaves sonarDataUri null, which leads to
                        // the tree-root fallback below.
                        Log.e(tag, "\u67e5\u8be2\u5b50\u76ee\u5f55\u5931\u8d25", e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // Example: if the granted tree holds Sonar Data, the viewer opens that
                    // subfolder; otherwise it opens the granted folder itself.
                    if (sonarDataUri == null) {
                        Log.e(tag, "\u672a\u627e\u5230\u5b50\u76ee\u5f55 Sonar Data\uff0c\u5c06\u6253\u5f00\u7236\u76ee\u5f55");
                    } else {
                        treeUri = sonarDataUri;
                    }
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(treeUri, "vnd.android.document/directory");
                    // Lets the receiving app read the document URI through this app's grant.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // If no installed app handles a directory view intent, startActivity throws;
                    // the error is logged instead of propagating.
                    try {
                        this.activity.startActivity(intent);
                    } catch (Exception e) {
                        Log.e(tag, "\u65e0\u6cd5\u6253\u5f00\u76ee\u5f55\uff0c\u53ef\u80fd\u6ca1\u6709\u652f\u6301 SAF \u7684\u6587\u4ef6\u7ba1\u7406\u5668", e);
                    }
                    return;
                }
                // Without persisted access the saved grant is unusable, so the user is asked to
                // pick a folder again.
                SonarFiles.ensurePublicDirectory();
                this.activity.openFolderPicker();
                return;
        }
    }

    public PlaybackFolderClickListener(PlayBackInfoActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }
}
