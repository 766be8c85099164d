/*
 * Redraws the device list fragment for the current connection state after clearing its
 * connectionLost flag. When connected with no sonar mode, it shows the empty layout with a message
 * naming the device. When connected with a mode, it shows the list built from that mode. When
 * disconnected, it shows the footer and sets the message and title texts.
 */
package app.combo;

import android.text.TextUtils;
import android.view.View;

import com.caltelio.common.model.MsgContentBean;

import app.connection.TcpClient;
import G2.MenuHelper;

public final class RefreshModeViewRunnable implements Runnable {
    public final DeviceListFragment owner;

    public RefreshModeViewRunnable(DeviceListFragment deviceListFragment) {
        this.owner = deviceListFragment;
    }

    @Override
    public final void run() {
        DeviceListFragment owner = this.owner;
        owner.connectionLost = false;
        if (TcpClient.getInstance().isConnected()) {
            if (TextUtils.isEmpty(owner.sonarMode)) {
                owner.footerLayout.setVisibility(View.GONE);
                owner.recyclerView.setVisibility(View.GONE);
                owner.emptyLayout.setVisibility(View.VISIBLE);
                owner.messageText.setText(owner.getString(2131820806, MsgContentBean.getInstance().getGlobalParameters().getDeviceName()));
                return;
            }
            owner.emptyLayout.setVisibility(View.GONE);
            owner.recyclerView.setVisibility(View.VISIBLE);
            // This branch leaves the footer's visibility as it was.
            owner.adapter.setItems(MenuHelper.buildModelBeansForType(owner.sonarMode));
            return;
        }
        owner.footerLayout.setVisibility(View.VISIBLE);
        owner.messageText.setText(2131820805);
        owner.titleText.setText(2131820810);
    }
}
