/*
 * Shows one firmware row for each connected device that has sent its registration info, and
 * answers an update prompt event with a confirmation dialog. onCreate reads the connected clients
 * once, builds a FirmwareBean row from each client's registration data, and swaps the rows into
 * the list the adapter already holds. The adapter and the activity share firmwareList, so refresh
 * shows the new rows without handing them over again.
 */
package com.caltelio.sonar.view.ui;

import app.ui.listeners.ActionClickListener;

import base.HostActivity;

import G2.MenuHelper;

import app.device.TcpClient;
import app.device.ClientManager;
import app.device.PingMonitor;

import app.sonar.ui.ModeConfigs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.map.view.OptionDialogFragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ItemAdapter;

import app.connection.AdapterHandler;

import com.caltelio.common.base.App;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.RegisterBean;
import com.caltelio.sonar.R;
import com.caltelio.sonar.model.FirmwareBean;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 
 * @ClassName: FirmwareActivity
 * @Description: 升级界面
 * 
 */
public class FirmwareActivity extends HostActivity {
	public static final int DEFAULT_INDEX = 0;
	public Toolbar toolbar;
	public RecyclerView recyclerView;
	public TextView emptyView;
	public ItemAdapter firmwareAdapter;
	/**
	 * This is the same list object as firmwareAdapter.items, so it is refilled in place, never
	 * replaced.
	 */
	public final ArrayList<FirmwareBean> firmwareList = new ArrayList<>();

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firmware);
		toolbar = findViewById(R.id.toolbar);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.ota_title);
		this.emptyView = findViewById(R.id.empty_view);
		this.recyclerView = findViewById(R.id.rv_firmware);
		this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
		this.firmwareAdapter = new ItemAdapter(0x00);
		this.firmwareAdapter.items = this.firmwareList;
		this.firmwareAdapter.host = this;
		this.recyclerView.setAdapter(this.firmwareAdapter);
		this.toolbar.setNavigationOnClickListener(new ActionClickListener(this, 0x06));
		// Registered before the list is built; onDestroy unregisters.
		EventBus.getDefault().register(this);
		ClientManager clientManager = ClientManager.getInstance();
		ArrayList<TcpClient> clients = clientManager.getConnectedClients();
		// With no connected clients, the empty view replaces the list.
		if (clients.isEmpty()) {
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			ArrayList<FirmwareBean> data = new ArrayList<>();
			String clientId;
			FirmwareBean bean;
			RegisterBean registerBean;
			for (TcpClient client : clients) {
				registerBean = client.deviceInfo;
				clientId = client.endpoint;
				// A client that has not sent registration info yields no row.
				if (registerBean == null) {
					bean = null;
				} else {
					String hardwareMode = registerBean.getHardwareMode();
					String firmwareVersion = registerBean.getFirmwareVersion();
					String sn = registerBean.getSn();
					bean = new FirmwareBean();
					// The port label comes from the client's endpoint string, which is also stored
					// as the row's client id.
					bean.setPort(PingMonitor.getHostLabel(clientId));
					bean.setHardModel(ModeConfigs.getModeTitle(hardwareMode));
					bean.setSN(sn);
					bean.setVersionName(firmwareVersion);
					bean.setClientId(clientId);
					bean.setNeedUpdate(MenuHelper.needsFirmwareUpdate(client));
					String latestVersion = MenuHelper.getFirmwareVersionFor(hardwareMode);
					// The new-version text is set only when a latest version is known for this
					// hardware mode; otherwise the field stays unset.
					if (!TextUtils.isEmpty(latestVersion)) {
						bean.setNewVersionName(App.instance.getString(R.string.ota_new_version, latestVersion));
					}
				}
				if (bean != null) {
					data.add(bean);
				}
			}
			// Cleared and refilled here because the adapter holds a reference to this list.
			this.firmwareList.clear();
			this.firmwareList.addAll(data);
			this.firmwareAdapter.refresh();
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(MessageEvent messageEvent) {
		if (8004 == messageEvent.getCode()) {
			// The event object must be a Boolean. True selects the app update title and false the
			// firmware one, while the message text is the same for both.
			boolean root = (Boolean) messageEvent.getObject();
			final OptionDialogFragment optionDialogFragment = OptionDialogFragment.newInstance(root ? R.string.ota_apk_update_title : R.string.ota_firmware_update_title, this.getString(R.string.ota_apk_update_message), R.string.ota_immediate_update, false, true);
			optionDialogFragment.show(getSupportFragmentManager(), "dialog");
			// The callback is attached right after show and is bound to this activity through
			// AdapterHandler.
			optionDialogFragment.callback = new AdapterHandler(this);
		}
	}
}
