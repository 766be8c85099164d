/*
 * Handles three button actions on a combined sonar screen, chosen by the kind given at
 * construction: kind 0 closes the activity, kind 1 toggles recording, and any other kind opens the
 * sonar settings popup. The recording toggle reads the recorder held by the activity's record
 * manager and flips it. It then brings the record button, the current page fragment's zoom views
 * and the settings popup pages in line with the new state. When not in offline mode it also
 * updates the network session's frame listener. The start and stop paths run the same steps in
 * mirror form, so a change to one usually needs the matching change in the other.
 */
package app.ui.listeners;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.connection.ActivityBinding;
import app.connection.AdapterHandler;
import app.map.view.SonarConfigPopup;
import app.sonar2.SonarRecorder;
import databinding.OptionsBarBinding;
import com.caltelio.aio.view.ui.AioCombActivity;
import com.caltelio.common.widget.ZoomOptView;
import G2.DateFormatter;
import kotlin.collections.EmptyList;
import app.sonar4.NetworkManager;
import app.sonar4.SonarReader;

/**
 * One instance serves one button, and kind is fixed at construction, so the same class covers
 * several buttons without subclasses.
 */
public final class AioClickListener implements View.OnClickListener {
    public final int kind;
    public final AioCombActivity activity;

    public AioClickListener(AioCombActivity aioCombActivity, int i) {
        this.kind = i;
        this.activity = aioCombActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        AioCombActivity aioCombActivity = this.activity;
        switch (i) {
            case 0:
                int defaultIndex = AioCombActivity.DEFAULT_INDEX;
                aioCombActivity.finish();
                return;
            case 1:
                AdapterHandler adapterHandler = aioCombActivity.recordManager;
                SonarRecorder sonarRecorder = (SonarRecorder) adapterHandler.target;
                // A missing recorder counts as not recording, so the click then takes the start
                // path.
                boolean isRecording = sonarRecorder != null ? sonarRecorder.recording : false;
                Iterable emptyList = EmptyList.INSTANCE;
                if (isRecording) {
                    // The stop path halts the recorder first, then restores the idle look of the
                    // controls.
                    adapterHandler.stopRecording();
                    Fragment fragment = aioCombActivity.getSupportFragmentManager().findFragmentById(2131296475);
                    AioCombFragment combPageFragment = null;
                    // If the container holds no AioCombFragment, zoom views fall back to an empty
                    // list and the zoom and network steps are skipped.
                    AioCombFragment pageFragment = fragment instanceof AioCombFragment ? (AioCombFragment) fragment : null;
                    ActivityBinding activityBinding = aioCombActivity.binding;
                    View recordButton = (ImageButton) ((OptionsBarBinding) activityBinding.options).ibRecordingA;
                    if (pageFragment != null) {
                        combPageFragment = pageFragment;
                    }
                    Iterable zoomViews = combPageFragment != null ? combPageFragment.getZoomViews() : null;
                    if (zoomViews == null) {
                        zoomViews = emptyList;
                    }
                    SonarConfigPopup sonarConfigPopup = aioCombActivity.comboManager;
                    recordButton.setBackgroundResource(2131165347);
                    // clearAnimation ends the blinking started on the start path, and
                    // setAlpha(1.0f) then puts the button back at full opacity.
                    recordButton.clearAnimation();
                    recordButton.setAlpha(1.0f);
                    // Zoom controls are released through setDisEnalbe(false) after being
                    // highlighted on the start path.
                    for (ZoomOptView zoomOptView : (Iterable<ZoomOptView>) zoomViews) {
                        zoomOptView.setDisEnalbe(false);
                    }
                    if (sonarConfigPopup != null) {
                        sonarConfigPopup.reloadPages(false);
                    }
                    if (pageFragment != null) {
                        pageFragment.setAllZoomValues(0, true);
                    }
                    // In offline mode, or without a page fragment, the session is left as it is;
                    // otherwise the ChunkProcessor installed on start is detached by setting the
                    // listener to null.
                    if (!DateFormatter.isOfflineMode() && pageFragment != null) {
                        NetworkManager networkManager = pageFragment.networkManager;
                        SonarReader sonarReader = networkManager.getSession();
                        if (sonarReader != null) {
                            sonarReader.setListener(null);
                            return;
                        }
                        return;
                    }
                    return;
                }
                // The start path mirrors the stop path: it starts recording, then switches the
                // button to the recording background and a blinking animation.
                adapterHandler.startRecording();
                Fragment fragment2 = aioCombActivity.getSupportFragmentManager().findFragmentById(2131296475);
                AioCombFragment combPageFragment3 = null;
                AioCombFragment pageFragment2 = fragment2 instanceof AioCombFragment ? (AioCombFragment) fragment2 : null;
                ActivityBinding activityBinding2 = aioCombActivity.binding;
                View recordButton2 = (ImageButton) ((OptionsBarBinding) activityBinding2.options).ibRecordingA;
                if (pageFragment2 != null) {
                    combPageFragment3 = pageFragment2;
                }
                Iterable zoomViews2 = combPageFragment3 != null ? combPageFragment3.getZoomViews() : null;
                if (zoomViews2 == null) {
                    zoomViews2 = emptyList;
                }
                SonarConfigPopup sonarConfigPopup2 = aioCombActivity.comboManager;
                recordButton2.setBackgroundResource(2131165348);
                // The button fades between full and 30% opacity over 500 ms; repeat mode 2
                // (reverse) with count -1 (infinite) keeps it pulsing until clearAnimation runs on
                // the stop path.
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.3f);
                alphaAnimation.setDuration(500);
                alphaAnimation.setRepeatMode(2);
                alphaAnimation.setRepeatCount(-1);
                recordButton2.startAnimation(alphaAnimation);
                for (ZoomOptView zoomOptView2 : (Iterable<ZoomOptView>) zoomViews2) {
                    zoomOptView2.setHighlight(2131820931, true);
                }
                if (sonarConfigPopup2 != null) {
                    sonarConfigPopup2.reloadPages(true);
                }
                if (pageFragment2 != null) {
                    pageFragment2.setAllZoomValues(2131820931, false);
                }
                // Unlike the stop path, the offline test runs first and the fragment null check
                // happens inside it; either way no listener is set without both a fragment and a
                // session.
                if (!DateFormatter.isOfflineMode()) {
                    SonarReader sonarReader2 = null;
                    if (pageFragment2 != null) {
                        NetworkManager networkManager2 = pageFragment2.networkManager;
                        sonarReader2 = networkManager2.getSession();
                    }
                    if (sonarReader2 != null) {
                        // A kind-0 ChunkProcessor turns each incoming sample list into a short
                        // array and passes it, with its channel value, to the activity's
                        // recordManager.writeAudioFrame.
                        sonarReader2.setListener(new ChunkProcessor(aioCombActivity, 0));
                        return;
                    }
                    return;
                }
                return;
            // For any kind other than 0 or 1, the other popup is closed if it is showing, then the
            // settings popup is shown unless it is already up.
            default:
                int defaultIndex2 = AioCombActivity.DEFAULT_INDEX;
                PopupWindow popupWindow = aioCombActivity.popupWindow;
                if (popupWindow.isShowing()) {
                    PopupWindow popupWindow2 = aioCombActivity.popupWindow;
                    popupWindow2.dismiss();
                }
                SonarConfigPopup sonarConfigPopup3 = aioCombActivity.comboManager;
                if (sonarConfigPopup3 != null && !sonarConfigPopup3.isShowing()) {
                    ActivityBinding activityBinding3 = aioCombActivity.binding;
                    // Gravity 53 is TOP|RIGHT (48|5). The y offset adds the activity's state value
                    // to the same dimension used for x, which shifts the popup down by that
                    // amount.
                    sonarConfigPopup3.showAtLocation((ConstraintLayout) activityBinding3.root, 53, aioCombActivity.getResources().getDimensionPixelSize(2131100488), aioCombActivity.getResources().getDimensionPixelSize(2131100488) + aioCombActivity.state);
                    return;
                }
                return;
        }
    }
}
