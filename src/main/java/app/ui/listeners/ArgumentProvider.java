/*
 * Supplies values from an AioCombFragment on demand: mode 0 returns the KEY2 string argument, and
 * modes 1, 2 and any other value return the side, down and traditional renderers.
 */
package app.ui.listeners;

import android.os.BaseBundle;

import kotlin.jvm.functions.Function0;

public final class ArgumentProvider implements Function0 {
    public final int mode;
    public final AioCombFragment host;

    public ArgumentProvider(AioCombFragment aioCombFragment, int i) {
        this.mode = i;
        this.host = aioCombFragment;
    }

    @Override
    public final Object invoke() {
        int i = this.mode;
        AioCombFragment host = this.host;
        switch (i) {
            case 0:
                BaseBundle arguments = host.getArguments();
                if (arguments != null) {
                    String string = arguments.getString("KEY2");
                    if (string != null) {
                        return string;
                    }
                }
                // Absent arguments or an absent KEY2 both yield the empty string, never null.
                return "";
            case 1:
                return host.sideRenderer;
            case 2:
                return host.downRenderer;
            default:
                return host.traditionalRenderer;
        }
    }
}
