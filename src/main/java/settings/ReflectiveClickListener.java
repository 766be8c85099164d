/*
 * Serves two click roles, chosen by the constructor and recorded in type. Type 0 is a file row's
 * delete button. A click opens a confirmation dialog, and onAction then removes the file from
 * storage and from the adapter's list. Type 1 mimics android:onClick. On the first click it
 * searches the view's context chain for a public method with the given name taking a View, then
 * caches that method and its owner. Later clicks invoke it directly. The receiver and handler
 * fields change meaning with type: adapter and view holder for type 0, context and Method for type
 * 1.
 */
package settings;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;

import com.caltelio.common.base.App;
import com.caltelio.common.model.SonarFileBean;

import app.device.ActivityRegistry;
import app.map.view.ActionCallbackSource;
import app.map.view.OptionDialogFragment;
import app.sonar.binding.EventPoster;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectiveClickListener implements View.OnClickListener, ActionCallbackSource {
    public final int type;
    /**
     * Type 0: the SonarFileAdapter. Type 1: the context on which the handler was found, set on
     * first click.
     */
    public Object receiver;
    public final Object source;
    /**
     * Type 0: the row's SwipeFileViewHolder. Type 1: the cached Method, null until the first
     * lookup.
     */
    public Object handler;
    public final String name;

    public ReflectiveClickListener(SonarFileAdapter sonarFileAdapter, SonarFileBean sonarFileBean, SwipeFileViewHolder swipeFileViewHolder, String str) {
        this.type = 0;
        this.receiver = sonarFileAdapter;
        this.source = sonarFileBean;
        this.handler = swipeFileViewHolder;
        this.name = str;
    }

    /**
     * receiver and handler start null, so the first click performs the lookup.
     */
    public ReflectiveClickListener(View view, String str) {
        this.type = 1;
        this.source = view;
        this.name = str;
    }

    /**
     * Type 0, after the delete dialog is confirmed: deletes the recording (a SAF document or a
     * MediaStore row), closes the swiped row and drops the file from the list.
     */
    @Override
    public final void onAction() {
        SonarFileAdapter adapter = (SonarFileAdapter) this.receiver;
        SonarFileBean file = (SonarFileBean) this.source;
        Uri uri = file.getFileUri();
        try {
            // Document URIs must be removed through DocumentsContract; other URIs are deleted as
            // plain ContentResolver rows.
            if (DocumentsContract.isDocumentUri(adapter.context, uri)) {
                DocumentsContract.deleteDocument(adapter.context.getContentResolver(), uri);
            } else {
                adapter.context.getContentResolver().delete(uri, null, null);
            }
        } catch (Exception e) {
            Log.e("SonarFileAdapter", "delete failed: " + uri, e);
            // On failure the row stays open and the file stays in the list.
            return;
        }
        ((SwipeFileViewHolder) this.handler).swipeLayout.close();
        adapter.openedItem = null;
        // List.remove(Object) removes by equals, so the first element equal to this bean is
        // dropped.
        adapter.files.remove(file);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                OptionDialogFragment newInstance = OptionDialogFragment.newInstance(2131820633, ((SonarFileAdapter) this.receiver).context.getString(2131820632), 2131820624, true, false);
                newInstance.show(App.sharedComponent.t(), "dialog");
                // The dialog's callback wraps this listener with the value 3.
                newInstance.callback = new ActivityRegistry(this, 3);
                return;
            default:
                View view2 = (View) this.source;
                // Looks up the android:onClick handler on the view's context chain once and caches it.
                if (((Method) this.handler) == null) {
                    Context context = view2.getContext();
                    // Walks from the view's context through each ContextWrapper base context.
                    // Restricted contexts are skipped. getMethod only finds public methods,
                    // inherited ones included.
                    while (true) {
                        String str = this.name;
                        boolean z = false;
                        // Reaching a null context means no context in the chain had the method. A
                        // view without an id (-1, View.NO_ID) gets no id in the message.
                        if (context == null) {
                            int id = view2.getId();
                            String suffix;
                            if (id == -1) {
                                suffix = "";
                            } else {
                                suffix = " with id '" + view2.getContext().getResources().getResourceEntryName(id) + "'";
                            }
                            throw new IllegalStateException(EventPoster.newBuilder("Could not find method ", str, "(View) in a parent or ancestor Context for android:onClick attribute defined on view ").append(view2.getClass()).append(suffix).toString());
                        }
                        try {
                            if (!context.isRestricted()) {
                                Method method = context.getClass().getMethod(str, new Class[]{View.class});
                                if (method != null) {
                                    this.handler = method;
                                    this.receiver = context;
                                    z = true;
                                }
                            }
                        } catch (NoSuchMethodException ignored) {
                        }
                        if (z) {
                            break;
                        } else if (context instanceof ContextWrapper) {
                            context = ((ContextWrapper) context).getBaseContext();
                        } else {
                            context = null;
                        }
                    }
                }
                try {
                    ((Method) this.handler).invoke((Context) this.receiver, new Object[]{view});
                    return;
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Could not execute non-public method for android:onClick", e);
                } catch (InvocationTargetException e2) {
                    throw new IllegalStateException("Could not execute method for android:onClick", e2);
                }
        }
    }
}
