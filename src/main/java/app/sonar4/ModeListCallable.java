/*
 * Reads the list stored under one sonar mode in the owning reader's resultMap when called, giving
 * an empty list rather than null for a mode with no entry.
 */
package app.sonar4;

import com.caltelio.aio.model.AioSonarMode;

import kotlin.collections.EmptyList;

import java.util.List;
import java.util.concurrent.Callable;

public final class ModeListCallable implements Callable {

    public final SonarReader owner;

    public final AioSonarMode mode;

    public ModeListCallable(final SonarReader owner, final AioSonarMode mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final Object call() {
        final AioSonarMode key = mode;
        final List val = (List) owner.resultMap.get(key);
        return val == null ? EmptyList.INSTANCE : val;
    }
}
