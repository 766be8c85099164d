package replay;

/**
 * Receives each frame of a replayed recording with its channel type.
 */
public interface ReplayListener {
    void onFrame(int[] data, int channelType);
}
