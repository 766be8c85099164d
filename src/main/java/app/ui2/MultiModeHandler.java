/*
 * Implements several single-method interfaces in one class, with the mode number picking the
 * behaviour. applyAction forwards to one TaskTarget call, construct returns one of
 * ConstructorConstructor's static results, and onAction opens the map manager route whatever the
 * mode. Any mode missing from a switch takes its default branch, so an unknown mode resumes the
 * target in applyAction and returns ConstructorConstructor.t() in construct.
 */
package app.ui2;

import app.map.view.ActionCallbackSource;
import app.router.ARouterHelper;
import app.task.Constructible;
import app.task.TaskHandle;
import app.task.TaskTarget;

import com.google.gson.internal.ObjectConstructor;

public final class MultiModeHandler implements ModeAction, ActionCallbackSource, ObjectConstructor, Constructible {
    public final int mode;

    public MultiModeHandler(int i) {
        this.mode = i;
    }

    @Override
    public void applyAction(TaskTarget taskTarget, TaskHandle TaskHandle, boolean z) {
        // Modes 13 to 15 pass the handle to the target; mode 16 and the default call methods that
        // take no handle.
        switch (this.mode) {
            case 13:
                taskTarget.start(TaskHandle);
                return;
            case 14:
                taskTarget.finish(TaskHandle);
                return;
            case 15:
                taskTarget.stop(TaskHandle);
                return;
            case 16:
                taskTarget.pause();
                return;
            default:
                taskTarget.resume();
                return;
        }
    }

    @Override
    public void onAction() {
        // The getInstance result is discarded, and navigation goes through the static
        // buildPostcard with the map manager path.
        ARouterHelper.getInstance().getClass();
        ARouterHelper.buildPostcard("/app/MapManagerActivity").navigation();
    }

    @Override
    public Object construct() {
        // Example: mode 7 returns ConstructorConstructor.a(), while modes 12 and 13 both fall to
        // the default and return ConstructorConstructor.t(), since only 4 to 11 are listed.
        switch (this.mode) {
            case 4:
                return ConstructorConstructor.p();
            case 5:
                return ConstructorConstructor.c();
            case 6:
                return ConstructorConstructor.j();
            case 7:
                return ConstructorConstructor.a();
            case 8:
                return ConstructorConstructor.h();
            case 9:
                return ConstructorConstructor.b();
            case 10:
                return ConstructorConstructor.l();
            case 11:
                return ConstructorConstructor.r();
            default:
                return ConstructorConstructor.t();
        }
    }
}
