/*
 * Handles the two buttons of RenameDialogFragment. Kind 0 renames the file behind dialog.fileUri;
 * any other kind only dismisses the dialog. A document URI is renamed through DocumentsContract,
 * and any other URI by updating its _display_name column through the ContentResolver. On success
 * it posts event 3007 with a RecordRenamedEvent, which SonarConfigPopup uses to update its file
 * list; on failure it shows a toast.
 */
package app.map.view;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.RecordRenamedEvent;

import org.greenrobot.eventbus.EventBus;

public final class RenameClickListener implements View.OnClickListener {
    public final RenameDialogFragment dialog;

    public final int kind;

    public RenameClickListener(RenameDialogFragment dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                    RenameDialogFragment dialog = this.dialog;
                    String customName = dialog.nameInput.getText().toString();
                    // When customName is blank, the name is suggestedName plus the extension.
                    // Otherwise the input is appended after an underscore: suggestion "X" and
                    // input "trip" give "X_trip.sonar".
                    String newName = customName.toString().trim().isEmpty() ? dialog.suggestedName + dialog.extension : dialog.suggestedName + '_' + customName + dialog.extension;
                    Uri currentUri = dialog.fileUri;
                    String TAG = dialog.tag;
                    Uri resultUri = null;
                    if (!(currentUri == null || dialog.getContext() == null)) {
                        if (DocumentsContract.isDocumentUri(dialog.getContext(), currentUri)) {
                            try {
                                // renameDocument may return a different URI for the renamed
                                // document, so that returned URI is the one passed on in the
                                // event.
                                resultUri = DocumentsContract.renameDocument(dialog.getContext().getContentResolver(), currentUri, newName);
                            } catch (Exception e) {
                                Log.e(TAG, "SAF rename exception", e);
                            }
                        } else {
                            ContentResolver resolver = dialog.getContext().getContentResolver();
                            ContentValues values = new ContentValues();
                            values.put("_display_name", newName);
                            try {
                                // The rename counts as successful only when at least one row
                                // changed, and the URI stays the same on this path.
                                if (resolver.update(currentUri, values, null, null) > 0) {
                                    resultUri = currentUri;
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "MediaStore rename failed", e);
                            }
                        }
                    }
                    // resultUri stays null when the URI or context is missing, or when either
                    // rename path fails or throws; every one of those cases leads to the toast
                    // branch.
                    if (resultUri != null) {
                        dialog.dismiss();
                        // The event carries originalName so subscribers can find the entry under
                        // its old display name.
                        EventBus.getDefault().post((MessageEvent) new MessageEvent(3007, new RecordRenamedEvent(resultUri, newName, dialog.originalName)));
                    } else {
                        if (dialog.getContext() != null) {
                            Toast.makeText(dialog.getContext(), "重命名失败", 0).show();
                        }
                        dialog.dismiss();
                    }
                }
                return;
            default: {
                    this.dialog.dismiss();
                }
        }
    }
}
