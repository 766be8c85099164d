package app.recording;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the latest sweeps of one renderer (one client), per beam key, newest last. At most
 * MAX_SWEEPS are kept per key; older ones are dropped. A dual-path sweep is kept as one sweep.
 */
public final class BeamStore {
    public static final int MAX_SWEEPS = 100;
    public final String clientId;
    public final Map<String, ArrayDeque<short[]>> sweeps = new HashMap<>();

    public BeamStore(String clientId) {
        this.clientId = clientId;
    }

    public synchronized void store(short[] samples, String beamKey, boolean dualPath) {
        ArrayDeque<short[]> list = sweeps.get(beamKey);
        if (list == null) {
            list = new ArrayDeque<>();
            sweeps.put(beamKey, list);
        }
        list.addLast(samples);
        while (list.size() > MAX_SWEEPS) {
            list.removeFirst();
        }
    }
}
