/*
 * Handles a tap on one row of SonarFileAdapter, using the position, view type and file captured
 * when the row was bound. Row 0 is the header. If a local file exists for the view type, the
 * header is selected at once. If not, a dialog showing the zip size is opened instead. Any other
 * row closes the open swipe row and moves the selection flag to the tapped file. The selection is
 * then stored in ViewBinder under the adapter's key and announced with event 3004, unless the file
 * has a sync list. In that case a confirmation dialog is shown first.
 */
package settings;

import android.content.Context;
import android.view.View;

import com.caltelio.common.base.App;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.SonarFileBean;
import com.caltelio.common.widget.SwipeRevealLayout;

import app.device.ClipBuilder;
import app.device.DialogCallback;
import app.map.view.OptionDialogFragment;
import app.sonar.binding.MultiTypeHolder;
import app.sonar.ui.SimulationFiles;
import app.sonar.ui.ViewBinder;
import app.sonar2.SonarFiles;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Objects;

public final class FileClickListener implements View.OnClickListener {
    public final SonarFileAdapter adapter;
    public final int position;
    public final SonarFileBean fileBean;
    public final String viewType;

    public FileClickListener(SonarFileAdapter sonarFileAdapter, int i, String str, SonarFileBean sonarFileBean) {
        this.adapter = sonarFileAdapter;
        this.position = i;
        this.viewType = str;
        this.fileBean = sonarFileBean;
    }

    @Override
    public final void onClick(View view) {
        SonarFileAdapter sonarFileAdapter = this.adapter;
        Context context = sonarFileAdapter.context;
        String str = sonarFileAdapter.selectedKey;
        int i = this.position;
        String str2 = this.viewType;
        SonarFileBean sonarFileBean = this.fileBean;
        // Position 0 is the header row that SonarFileAdapter draws without file details.
        if (i == 0) {
            if (SonarFiles.hasLocalFile(str2)) {
                // Only one swiped row is tracked, so it is closed and forgotten before the
                // selection moves.
                SwipeRevealLayout swipeRevealLayout = sonarFileAdapter.openedItem;
                if (swipeRevealLayout != null) {
                    swipeRevealLayout.close();
                    sonarFileAdapter.openedItem = null;
                }
                SonarFileBean sonarFileBean2 = sonarFileAdapter.selectedFile;
                if (sonarFileBean2 != null) {
                    sonarFileBean2.setSelectFlag(false);
                }
                sonarFileBean.setSelectFlag(true);
                // notifyDataSetChanged only schedules a rebind. By the time rows are bound, the
                // bean stored just below is in ViewBinder, and the matching row gets the selected
                // background.
                sonarFileAdapter.notifyDataSetChanged();
                ViewBinder.getInstance().putBean(str, sonarFileBean);
                EventBus.getDefault().post(new MessageEvent(3004, str2, sonarFileBean, str));
                return;
            }
            // Without a local file, nothing is selected. The dialog's callback wraps this
            // listener, so whatever follows confirmation is done there.
            OptionDialogFragment newInstance = OptionDialogFragment.newInstance(2131820639, context.getString(2131820638, SimulationFiles.getZipSizeText(str2)), 2131820587, true, false);
            newInstance.show(App.sharedComponent.t(), "dialog");
            newInstance.callback = new ClipBuilder(this);
            return;
        }
        SwipeRevealLayout swipeRevealLayout2 = sonarFileAdapter.openedItem;
        if (swipeRevealLayout2 != null) {
            swipeRevealLayout2.close();
            sonarFileAdapter.openedItem = null;
        }
        SonarFileBean sonarFileBean3 = sonarFileAdapter.selectedFile;
        if (sonarFileBean3 != null) {
            sonarFileBean3.setSelectFlag(false);
        }
        sonarFileBean.setSelectFlag(true);
        sonarFileAdapter.notifyDataSetChanged();
        List<SonarFileBean> syncList = sonarFileBean.getSyncList();
        Objects.toString(syncList);
        // A file with a sync list is not stored or announced here. That is left to the callbacks
        // attached to the dialog, which receive this listener and the list.
        if (syncList != null) {
            OptionDialogFragment newInstance2 = OptionDialogFragment.newInstance(2131820623, context.getString(2131820622), 2131820623, true, false);
            newInstance2.show(App.sharedComponent.t(), "dialog");
            newInstance2.callback = new MultiTypeHolder(this, syncList, 12, false);
            newInstance2.choiceCallback = new DialogCallback(this, 3);
            return;
        }
        // Same store-then-post order as the header branch: ViewBinder holds the bean before event
        // 3004 reaches subscribers.
        ViewBinder.getInstance().putBean(str, sonarFileBean);
        EventBus.getDefault().post(new MessageEvent(3004, str2, sonarFileBean, str));
    }
}
