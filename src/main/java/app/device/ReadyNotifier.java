/*
 * A Runnable whose taskId picks its job: task 0 refreshes PingMonitor's valid addresses, and any
 * other id shows a short toast.
 */
package app.device;

import android.widget.Toast;

import app.sonar.binding.MultiTypeHolder;

import com.caltelio.common.base.App;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MultiTerminalMode;

/**
 * 定时任务：任务0在多端模式为关闭或主机时刷新有效IP
 * 其他任务显示提示
 */
public final class ReadyNotifier implements Runnable {
    public final int taskId;

    public ReadyNotifier(int i) {
        this.taskId = i;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                try {
                    GlobalConfigBean config = MultiTypeHolder.getInstance().getGlobalConfig();
                    // The device refreshes addresses only when multi-terminal mode is off or
                    // master; in other modes the round is skipped.
                    if (MultiTerminalMode.OFF.getValue().equals(config.getMultiTerminalMode())
                            || MultiTerminalMode.MASTER.getValue().equals(config.getMultiTerminalMode())) {
                        PingMonitor.refreshValidIps();
                    }
                } catch (Exception e) {
                    // The exception is caught here so the fixed-delay schedule keeps running,
                    // because an escaping exception would cancel all later runs.
                    e.printStackTrace();
                }
                return;
            default:
                Toast.makeText(App.appContext, 2131820930, Toast.LENGTH_SHORT).show();
        }
    }
}
