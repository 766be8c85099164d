package app.ui.listeners;

import com.caltelio.common.model.SonarFileBean;

/**
 * A file to show in SonarFragment (its fileArgs): the viewer's type picks the file, loadFile
 * shows it. Nothing sets one yet, so SonarFragment skips this step.
 */
public final class FragmentZoomState {
    public final Viewer viewer;

    public FragmentZoomState(Viewer viewer) {
        this.viewer = viewer;
    }

    public interface Viewer {
        String getType();

        void loadFile(SonarFileBean bean);
    }
}
