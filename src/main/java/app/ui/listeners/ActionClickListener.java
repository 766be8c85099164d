/*
 * Handles clicks from many views with one listener class. An integer action code picks the
 * behavior, and target is cast to the type that code expects. Codes 0 and 1 queue a refresh task
 * for a sonar renderer on its GL thread, request a redraw, reset a drag or scale value and hide a
 * button. Codes 2 to 4 clear or toggle text fields through binder objects, 5 hides a bottom bar,
 * and 6 and 7 finish an activity. Any other code runs target as a Runnable.
 */
package app.ui.listeners;

import android.opengl.GLSurfaceView;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import app.sonar.SonarRefreshTask;
import app.sonar.SonarRenderer;
import app.sonar.SonarRenderer2;
import app.sonar.SurfaceRefreshTask;
import app.ui2.PasswordToggleBinder;
import app.ui2.SearchFieldBinder;
import app.ui2.TextClearBinder;

import com.caltelio.live.view.ui.LiveCombActivity;
import com.caltelio.sonar.view.ui.FirmwareActivity;
import com.caltelio.sonar.view.ui.PlayBackInfoActivity;

public final class ActionClickListener implements View.OnClickListener {

    public final int action;
    public final Object target;

    /**
     * target must be of the type that the action code casts to; a mismatch is not checked here and
     * only fails with ClassCastException when clicked.
     */
    public ActionClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                AioContentFragment fragment = (AioContentFragment) target;
                SonarFragment sonarFragment = fragment.sonarFragment;
                if (sonarFragment != null) {
                    SonarRenderer renderer = sonarFragment.getRenderer();
                    GLSurfaceView surfaceView = renderer.glView;
                    // queueEvent runs the task on the GL rendering thread, and requestRender then
                    // asks for a new frame, which a view rendering only on demand would not
                    // otherwise draw.
                    surfaceView.queueEvent(new SurfaceRefreshTask(renderer, 2));
                    surfaceView.requestRender();
                }
                fragment.scaleDensity = 0;
                if (fragment.backButton != null) {
                    fragment.backButton.setVisibility(View.GONE);
                }
                return;
            }
            case 1: {
                SingleBeamContentFragment fragment = (SingleBeamContentFragment) target;
                BeamFragment beamFragment = fragment.chartFragment;
                // The renderer field is checked before getRenderer, so a beam fragment without a
                // renderer skips the refresh, while the offset reset below still runs.
                if (beamFragment != null &&
                        beamFragment.renderer != null) {
                    SonarRenderer2 renderer = beamFragment.getRenderer();
                    GLSurfaceView surfaceView = renderer.glView;
                    surfaceView.queueEvent(new SonarRefreshTask(renderer, 1));
                    surfaceView.requestRender();
                }
                fragment.dragOffset = 0;
                if (fragment.backToLatestButton != null) {
                    fragment.backToLatestButton.setVisibility(View.GONE);
                }
                return;
            }
            case 2: {
                SearchFieldBinder binder = (SearchFieldBinder) target;
                if(binder.searchField!=null){
                    Editable editable = binder.searchField.getText();
                    if (editable != null) {
                        editable.clear();
                    }
                    binder.onClear();
                }
                return;
            }
            case 3: {
                TextClearBinder binder = (TextClearBinder) target;
                binder.clear();
                return;
            }
            case 4: {
                PasswordToggleBinder binder = (PasswordToggleBinder) target;
                if (binder.field != null) {
                    // The selection end is read before the transformation method is replaced and
                    // restored afterwards, so the cursor stays in place; a negative value means
                    // there is no selection and is not restored.
                    int selection = binder.field.getSelectionEnd();
                    // A PasswordTransformationMethod means the text is masked, so removing it
                    // reveals the text; otherwise the mask is applied.
                    if(binder.field!=null&&binder.field.getTransformationMethod() instanceof PasswordTransformationMethod){
                        binder.field.setTransformationMethod(null);
                    }else{
                        binder.field.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selection >= 0) {
                        binder.field.setSelection(selection);
                    }
                    binder.refresh();
                }
                return;
            }
            case 5: {
                LiveCombActivity activity = (LiveCombActivity) target;
                activity.bottomBar.setVisibility(View.GONE);
                return;
            }
            case 6: {
                FirmwareActivity activity = (FirmwareActivity) target;
                activity.finish();
                return;
            }
            case 7: {
                PlayBackInfoActivity activity = (PlayBackInfoActivity) target;
                activity.finish();
                return;
            }
            // Negative codes and codes of 8 and above all treat target as a Runnable.
            default: {
                ((Runnable) target).run();
                return;
            }
        }
    }
}
