/*
 * Passes TCP client state changes to DeviceListFragment. A disconnect clears the connected flag at
 * once on the calling thread, and both connect and disconnect post a CallbackRunnable to the UI
 * thread.
 */
package app.combo;

import app.device.ClientStateListener;
import app.device.TcpClient;

public final class FragmentStateCallback implements ClientStateListener {
    public final DeviceListFragment owner;

    public FragmentStateCallback(DeviceListFragment deviceListFragment) {
        this.owner = deviceListFragment;
    }

    @Override
    public final void onHeartbeat(TcpClient client) {
    }

    @Override
    public final void onDisconnected(TcpClient client) {
        this.owner.connected = false;
        // getActivity is null while the fragment is detached, and then no refresh is posted.
        if (this.owner.getActivity() != null) {
            this.owner.getActivity().runOnUiThread(new CallbackRunnable(this, 1));
        }
    }

    @Override
    public final void onConnected(TcpClient client) {
        if (this.owner.getActivity() != null) {
            this.owner.getActivity().runOnUiThread(new CallbackRunnable(this, 0));
        }
    }
}
