package databinding;

import android.widget.ImageButton;

/**
 * The AIO combo screen's options bar: close (callback), settings (factory), play/pause (extras)
 * and record (ibRecordingA) buttons.
 */
public final class OptionsBarBinding {
    public ImageButton callback;
    public ImageButton factory;
    public ImageButton extras;
    public ImageButton ibRecordingA;
}
