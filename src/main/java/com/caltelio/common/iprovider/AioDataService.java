package com.caltelio.common.iprovider;

import android.content.Context;
import android.view.View;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.List;

/**
 * ARouter provider contract for AIO (beam) data and the LiveFlasher ring. Callers get the
 * implementation through ModuleService.getAioDataService rather than constructing one.
 */
public interface AioDataService extends IProvider {
    /**
     * DefaultParameters.init calls this only after the engineer and user parameter sets have been
     * rebuilt from the vault.
     */
    void initDefaultParameters();

    View createFlasherRangeView(Context context);

    void initFlasher(Context context, int viewWidth, int viewHeight);

    void rangeViewPosition(View container);

    double getDefaultRange(String viewtype);

    List<String> getFreqArray(String viewtype);

    void setDepthVisible(int visibility);

    void setRange(float range);

    void setCurrentRev(int rev);

    int getCurrentRev();

    void onSurfaceChanged(Context context, int width, int height);

    void setSimulatorRange(float range);

    void draw();

    void release();

    void setCenterValue(String value);
}
