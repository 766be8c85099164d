/*
 * Handles the four buttons of the sonar settings popup, choosing what to do by the kind number
 * fixed at construction. Kinds 0 and 1 switch between the first and second config tabs. Kind 2
 * resets the engineer parameters for the current config type. Any other kind applies the defaults
 * to the popup's page list and saves all engineer parameters as JSON in the app's files directory.
 * Kind 2 and the default branch both end by posting events 7007 and 6003 that carry the config
 * type.
 */
package app.map.view;

import android.view.View;
import android.widget.LinearLayout;

import com.caltelio.common.base.App;
import com.caltelio.common.iprovider.ModuleService;
import com.caltelio.common.model.DefaultParameters;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.sonar.EnginnerDTO;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public final class PopupClickListener implements View.OnClickListener {

    public final SonarConfigPopup popup;

    public final int kind;

    public PopupClickListener(SonarConfigPopup popup, int kind) {
        this.kind = kind;
        this.popup = popup;
    }

    @Override
    public final void onClick(View it) {
        switch (this.kind) {
            case 0: {
                    SonarConfigPopup popup = this.popup;
                    // Highlights the tapped tab and dims the other by swapping background
                    // resources. selectConfig then replaces popup.config and rebuilds the option
                    // list, and the page adapter goes back to its first tab.
                    LinearLayout linearLayout = popup.tabFirst;
                    linearLayout.setBackgroundResource(2131034148);
                    popup.tabSecond.setBackgroundResource(2131034881);
                    SonarConfigPopup.selectConfig(popup, 0);
                    popup.pageAdapter.selectFirstTab();
                }
                return;
            case 1: {
                    SonarConfigPopup popup = this.popup;
                    LinearLayout linearLayout2 = popup.tabSecond;
                    linearLayout2.setBackgroundResource(2131034148);
                    popup.tabFirst.setBackgroundResource(2131034881);
                    SonarConfigPopup.selectConfig(popup, 1);
                    popup.pageAdapter.selectFirstTab();
                }
                return;
            case 2: {
                    // Resets only the parameters for popup.config's current type; the two events
                    // follow so subscribers see the reset values.
                    DefaultParameters.resetEnginnerParameters(this.popup.config.getType());
                    EventBus.getDefault().post((MessageEvent) new MessageEvent(7007, this.popup.config.getType()));
                    EventBus.getDefault().post((MessageEvent) new MessageEvent(6003, this.popup.config.getType()));
                }
                return;
            default: {
                    EnginnerDTO defaultParams = DefaultParameters.getEnginnerParam(this.popup.config.getType());
                    // Pushes the default values for the current type into the option pages held in
                    // popup.pageList.
                    ModuleService.getLiveDataService().updateParamByOption(this.popup.pageList, defaultParams);
                    // The whole DefaultParameters.engineerParameters object is serialized, not
                    // just the current type, so each save overwrites the whole file.
                    String json = new Gson().toJson(DefaultParameters.engineerParameters);
                    File jsonDir = new File(App.appContext.getFilesDir(), "json");
                    // mkdirs creates the json folder on the first save. Its result is ignored, so
                    // a failure shows up as an IOException when the stream below is opened.
                    if (!jsonDir.exists()) {
                        jsonDir.mkdirs();
                    }
                    File jsonFile = new File(jsonDir, "engineer-default-parameters.json");
                    try (FileOutputStream fos = new FileOutputStream(jsonFile)) {
                        fos.write(json.getBytes("UTF-8"));
                        fos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A write failure is rethrown unchecked, so onClick stops before the two
                        // events are posted.
                        throw new RuntimeException("Failed to write JSON file", e);
                    }
                    EventBus.getDefault().post((MessageEvent) new MessageEvent(7007, this.popup.config.getType()));
                    EventBus.getDefault().post((MessageEvent) new MessageEvent(6003, this.popup.config.getType()));
                }
                return;
        }
    }
}
