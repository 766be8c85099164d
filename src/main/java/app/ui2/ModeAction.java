package app.ui2;

import app.task.TaskHandle;
import app.task.TaskTarget;

/**
 * Delivers one notification of a running task (start, finish, stop, pause or resume) to a listener.
 */
public interface ModeAction {
    void applyAction(TaskTarget taskTarget, TaskHandle taskHandle, boolean reverse);
}
