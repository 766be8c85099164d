package app.live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caltelio.live.view.opengl.LiveGLSurfaceView;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * The GL child of a single Live view (LiveContentFragment puts it into its container). Its view is
 * one LiveGLSurfaceView drawn by a LiveGLRenderer2 for this view type and device; the presenter
 * part (RecordPresenter) feeds the frames, and a 33 ms tick asks for a redraw.
 */
public class LiveModeFragment extends RecordPresenter {
    public LiveGLSurfaceView surfaceView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // modeKey and deviceAddress come from the parent's view model in RecordPresenter.onCreate.
        surfaceView = new LiveGLSurfaceView(requireContext(), null);
        surfaceView.setTypeSingle(deviceAddress, modeKey);
        return surfaceView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // About 30 redraws a second; RecordPresenter.onDestroyView clears disposables.
        disposables.add(Observable.interval(0, 33, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new LiveConsumer(this, 4)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (surfaceView != null) {
            surfaceView.releaseResources();
            surfaceView = null;
        }
    }
}
