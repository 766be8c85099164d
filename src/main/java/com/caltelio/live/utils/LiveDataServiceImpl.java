/*
 * Implements the live `LiveDataService` provider. It turns per-model engineering defaults into a
 * two-level option tree for editing, writes an edited tree back into an `EnginnerDTO`, and hands
 * packet decoding, FPGA register writes and dynamic-parameter updates to static helpers.
 * `getEnginnerData` and `updateParamByOption` share the group key strings, and the update side
 * reads sub-items by position, so the order of children built in `buildSubItems` is part of the
 * contract between them. The only instance state is the UDP decoder, which
 * `initLiveUdpDataManager` must create before `extractPacket` is called.
 */
package com.caltelio.live.utils;

import app.live.sensor.FpgaConfigWriter;
import app.live.sensor.UdpFrameDecoder;

import app.sonar.binding.EventPoster;
import app.sonar.binding.MultiTypeHolder;

import app.sonar3.SonarMath;

import app.support.AppUtils;

import android.content.Context;
import android.widget.Toast;

import com.caltelio.common.base.App;
import com.caltelio.common.iprovider.LiveDataService;
import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.DefaultParameters;
import com.caltelio.common.model.OptionEnginnerBean;
import com.caltelio.common.model.sonar.EnginnerDTO;
import com.caltelio.live.model.DynamicParameters;
import com.caltelio.live.model.LiveDefaultParameters;
import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered with ARouter under this path, so callers obtain the service by path through the
 * router instead of constructing the class directly.
 */
@Route(path = "/live/LiveDataServiceImpl")
public class LiveDataServiceImpl implements LiveDataService {

    /**
     * Null until `initLiveUdpDataManager` runs, and replaced by a new decoder on each later call;
     * `extractPacket` dereferences it without a check.
     */
    public UdpFrameDecoder liveUdpDataManager;

    @Override
    public int getDataLengthReq(String type, String model) {
        // Row count comes entirely from `SonarMath` for the given type and model; nothing is
        // cached here.
        return SonarMath.getRows2(type, model);
    }

    @Override
    public List getEnginnerData(String model) {
        // Groups are appended in a fixed order, and each one calls `buildSubItems`, which fetches
        // the model's default parameters again for every group.
        ArrayList<OptionEnginnerBean> beans = new ArrayList<>();
        OptionEnginnerBean bean = new OptionEnginnerBean("max_dynamic_range");
        bean.setSubItems(buildSubItems(model, bean.getKey()));
        beans.add(bean);
        OptionEnginnerBean bean2 = new OptionEnginnerBean("bs");
        bean2.setSubItems(buildSubItems(model, bean2.getKey()));
        beans.add(bean2);
        OptionEnginnerBean bean3 = new OptionEnginnerBean("bw_gain");
        bean3.setSubItems(buildSubItems(model, bean3.getKey()));
        beans.add(bean3);
        // A switch on a String throws `NullPointerException` for a null model, so `model` must be
        // non-null. Only the five listed models get the bottom-detection group.
        switch (model) {

            case "KEY_LIVEMINI_DOWN":
            case "KEY_LIVE_FORWARD":
            case "KEY_LIVELITE_FORWARD":
            case "KEY_LIVELITE_DOWN":
            case "KEY_LIVE_DOWN":
                OptionEnginnerBean bean4 = new OptionEnginnerBean("bottom_detection");
                bean4.setSubItems(buildSubItems(model, bean4.getKey()));
                beans.add(bean4);
                break;
        }
        // Prefix test rather than the switch: `KEY_LIVE_FORWARD` and `KEY_LIVE_DOWN` match
        // `KEY_LIVE_`, but `KEY_LIVEMINI_DOWN` does not, because the character after `KEY_LIVE` is
        // `M`, not an underscore. So that model gets bottom detection but no sector seam.
        if (model.startsWith("KEY_LIVE_") || model.startsWith("KEY_LIVELITE_")) {
            OptionEnginnerBean bean5 = new OptionEnginnerBean("sector_seam");
            bean5.setSubItems(buildSubItems(model, bean5.getKey()));
            beans.add(bean5);
        }
        // The remaining groups are added for every model. The name `bean5` is reused here only
        // because the earlier `bean5` was scoped to the if-block.
        OptionEnginnerBean bean5 = new OptionEnginnerBean("afe");
        bean5.setSubItems(buildSubItems(model, bean5.getKey()));
        beans.add(bean5);

        OptionEnginnerBean bean6 = new OptionEnginnerBean("sound_velocity");
        bean6.setSubItems(buildSubItems(model, bean6.getKey()));
        beans.add(bean6);

        OptionEnginnerBean bean7 = new OptionEnginnerBean("tx_param");
        bean7.setSubItems(buildSubItems(model, bean7.getKey()));
        beans.add(bean7);

        OptionEnginnerBean bean8 = new OptionEnginnerBean("pulse_length_upper_bound");
        bean8.setSubItems(buildSubItems(model, bean8.getKey()));
        beans.add(bean8);
        OptionEnginnerBean bean9 = new OptionEnginnerBean("probe_position");
        bean9.setSubItems(buildSubItems(model, bean9.getKey()));
        beans.add(bean9);


        OptionEnginnerBean bean10 = new OptionEnginnerBean("tgc_gain");
        bean10.setSubItems(buildSubItems(model, bean10.getKey()));
        beans.add(bean10);
        OptionEnginnerBean bean11 = new OptionEnginnerBean("tvg");
        bean11.setSubItems(buildSubItems(model, bean11.getKey()));
        beans.add(bean11);
        OptionEnginnerBean bean12 = new OptionEnginnerBean("sensor_read_enable");
        bean12.setSubItems(buildSubItems(model, bean12.getKey()));
        beans.add(bean12);
        return beans;
    }
    /**
     * Builds the children of one group from `DefaultParameters.getEnginnerParam(model)`, turning
     * numbers into strings with `"" + value`. An unrecognised type falls through the switch and
     * returns an empty list. The child order in each case must match the indices that
     * `updateParamByOption` reads back.
     */
    public static ArrayList buildSubItems(String model, String type) {

        EnginnerDTO enginnerData = DefaultParameters.getEnginnerParam(model);
        ArrayList<OptionEnginnerBean> beans = new ArrayList<>();
        switch (type) {
            case "max_dynamic_range":
                // Stored as the single child; the update side reads it back as `subItems.get(0)`.
                OptionEnginnerBean child = new OptionEnginnerBean("maxValue", "" + enginnerData.getMaxDynamicRange());
                beans.add(child);
                break;
            case "bs":
                OptionEnginnerBean child1 = new OptionEnginnerBean("bs", "" + enginnerData.getBs());
                beans.add(child1);
                break;
            case "bw_gain":
                // One child per beam: the key is the beam index and the value is its gain. The
                // update side parses the key back with `Integer.parseInt`, so the key must stay a
                // plain integer string.
                for (EnginnerDTO.BwGainDTO s : enginnerData.getBwGain()) {
                    OptionEnginnerBean child2 = new OptionEnginnerBean("" + s.getBeamIndex(), "" + s.getBeamGain());
                    beans.add(child2);
                }
                break;
            case "bottom_detection":
                EnginnerDTO.BottomDetectionDTO bottomDetection = enginnerData.getBottomDetection();
                // The first two children are read back through `isBvalue()` at indices 0 and 1.
                // Children 2 to 6 are parsed from their value strings, `maxAutoDepth` and
                // `precision` as float and the other three as int.
                OptionEnginnerBean child3 = new OptionEnginnerBean("enableBottomDetect", bottomDetection.getEnableBottomDetect());
                beans.add(child3);
                OptionEnginnerBean child4 = new OptionEnginnerBean("drawLayer", bottomDetection.getDrawLayer());
                beans.add(child4);
                OptionEnginnerBean child5 = new OptionEnginnerBean("maxAutoDepth", "" + bottomDetection.getMaxAutoDepth());
                beans.add(child5);
                OptionEnginnerBean child6 = new OptionEnginnerBean("frameCount", "" + bottomDetection.getFrameCount());
                beans.add(child6);
                OptionEnginnerBean child7 = new OptionEnginnerBean("windowSize", "" + bottomDetection.getWindowSize());
                beans.add(child7);
                OptionEnginnerBean child8 = new OptionEnginnerBean("signalThreshold", "" + bottomDetection.getSignalThreshold());
                beans.add(child8);
                OptionEnginnerBean child9 = new OptionEnginnerBean("precision", "" + bottomDetection.getPrecision());
                beans.add(child9);
                break;
            case "sector_seam":
                EnginnerDTO.SectorSeamDTO sectorSeam = enginnerData.getSectorSeam();
                OptionEnginnerBean child10 = new OptionEnginnerBean("overlapWeight1", "" + sectorSeam.getOverlapWeight1());
                beans.add(child10);
                OptionEnginnerBean child11 = new OptionEnginnerBean("overlapWeight2", "" + sectorSeam.getOverlapWeight2());
                beans.add(child11);
                OptionEnginnerBean child12 = new OptionEnginnerBean("neighborWeight", "" + sectorSeam.getNeighborWeight());
                beans.add(child12);
                break;
            case "sound_velocity":
                // The Auto flag and the current velocity come from the global config in
                // `MultiTypeHolder`, not from the model's engineering DTO. `updateParamByOption`
                // has no case for this group, so nothing chosen here is written back through that
                // method.
                OptionEnginnerBean bean = new OptionEnginnerBean("Auto");
                bean.setBvalue(MultiTypeHolder.getInstance().getGlobalConfig().getVelocityAuto());
                beans.add(bean);
                // Offers eight fixed choices, 1400 plus 20 times i: i=0 gives 1400 and i=7 gives
                // 1540. Only the entry equal to the configured velocity is marked, so a value off
                // this grid, such as 1410, leaves none marked.
                for (int i = 0; i < 8; i++) {
                    int childvalue = 1400 + (20 * i);
                    OptionEnginnerBean child20 = new OptionEnginnerBean("" + childvalue);
                    if (childvalue == MultiTypeHolder.getInstance().getGlobalConfig().getVelocity()) {
                        child20.setBvalue(true);
                    }
                    beans.add(child20);
                }
                break;

            case "tx_param":
                EnginnerDTO.TxParamDTO txParam = enginnerData.getTxParam();
                // Index 0 is parsed back as an int; indices 1 to 3 are read back as booleans
                // through `isBvalue()`.
                OptionEnginnerBean child21 = new OptionEnginnerBean("txWfmSel", "" + txParam.getTxWfmSel());
                beans.add(child21);
                OptionEnginnerBean child22 = new OptionEnginnerBean("txPwrEn", txParam.getTxPwrEn());
                beans.add(child22);
                OptionEnginnerBean child23 = new OptionEnginnerBean("txCh1En", txParam.getTxCh1En());
                beans.add(child23);
                OptionEnginnerBean child24 = new OptionEnginnerBean("txCh2En", txParam.getTxCh2En());
                beans.add(child24);
                break;
            case "pulse_length_upper_bound":
                Map<String, Float> pulseLengthUpperBound = enginnerData.getPulseLengthUpperBound();
                // Tries 19 indices, 0 to 18 inclusive. A row is added only when the formatted key
                // exists in the DTO map, so the list can be shorter than 19 and keeps index order.
                // Rows carry their own keys, and the update side rebuilds the map from those keys
                // rather than from positions.
                for (int i = 0; i <= 18; i++) {
                    String key = EventPoster.formatIndexKey(i, "b");
                    if (pulseLengthUpperBound.containsKey(key)) {
                        Float value = pulseLengthUpperBound.get(key);
                        OptionEnginnerBean child25 = new OptionEnginnerBean(key, "" + value);
                        beans.add(child25);
                    }
                }
                break;
            case "probe_position":
                EnginnerDTO.ProbePositionDTO probePosition = enginnerData.getProbePosition();
                // The three positions are parsed back as ints at indices 0, 1 and 2.
                OptionEnginnerBean child27 = new OptionEnginnerBean("p0", "" + probePosition.getP0());
                beans.add(child27);
                OptionEnginnerBean child28 = new OptionEnginnerBean("p1", "" + probePosition.getP1());
                beans.add(child28);
                OptionEnginnerBean child29 = new OptionEnginnerBean("p2", "" + probePosition.getP2());
                beans.add(child29);
                break;
            case "tgc_gain":
                EnginnerDTO.TgcGainDTO tgcGain = enginnerData.getTgcGain();
                // The start and stop gains are read back as ints and the step scale as a float, in
                // this order.
                OptionEnginnerBean child30 = new OptionEnginnerBean("startGain", "" + tgcGain.getStartGain());
                beans.add(child30);
                OptionEnginnerBean child31 = new OptionEnginnerBean("stopGain", "" + tgcGain.getStopGain());
                beans.add(child31);
                OptionEnginnerBean child32 = new OptionEnginnerBean("stepScale", "" + tgcGain.getStepScale());
                beans.add(child32);
                break;
            case "afe":
                EnginnerDTO.AfeDTO afe = enginnerData.getAfe();
                // All six AFE values are read back with `Integer.parseInt` at indices 0 to 5, so
                // they must stay integer strings.
                OptionEnginnerBean child33 = new OptionEnginnerBean("AFE_CH_PDN", "" + afe.getAfeChPdn());
                beans.add(child33);
                OptionEnginnerBean child34 = new OptionEnginnerBean("AFE_ADC_PDN", "" + afe.getAfeAdcPdn());
                beans.add(child34);
                OptionEnginnerBean child35 = new OptionEnginnerBean("LNA_HPF", "" + afe.getLnaHpf());
                beans.add(child35);
                OptionEnginnerBean child36 = new OptionEnginnerBean("LFN_SUP", "" + afe.getLfnSup());
                beans.add(child36);
                OptionEnginnerBean child37 = new OptionEnginnerBean("PGA_GAIN", "" + afe.getPgaGain());
                beans.add(child37);
                OptionEnginnerBean child38 = new OptionEnginnerBean("LNA_GAIN", "" + afe.getLnaGain());
                beans.add(child38);
                break;
            case "sensor_read_enable":
                // A single child, read back through `isBvalue()` at index 0.
                OptionEnginnerBean child39 = new OptionEnginnerBean("enable", enginnerData.getSensorReadEnable());
                beans.add(child39);
                break;
        }
        return beans;
    }
    @Override
    public void updateParamByOption(List params, EnginnerDTO enginnerParam) {
        try {
            for (OptionEnginnerBean enginnerBean : (List<OptionEnginnerBean>) params) {
                String title = enginnerBean.getKey();
                List<OptionEnginnerBean> subItems = enginnerBean.getSubItems();
                switch (title) {
                    case "max_dynamic_range":
                        enginnerParam.setMaxDynamicRange(Float.parseFloat(subItems.get(0).getValue()));
                        break;
                    case "bs":
                        enginnerParam.setBs(Float.parseFloat(subItems.get(0).getValue()));
                        break;
                    case "bw_gain":
                        // The loop bound is the DTO's own beam count. `subItems` must have at
                        // least that many entries, and extra entries are ignored; for example,
                        // with 4 beams and 3 rows, `get(3)` throws after the first three beams are
                        // updated.
                        for (int j = 0; j < enginnerParam.getBwGain().size(); j++) {
                            OptionEnginnerBean optionEnginnerBean = subItems.get(j);
                            enginnerParam.getBwGain().get(j).setBeamIndex(Integer.parseInt(optionEnginnerBean.getKey()));
                            enginnerParam.getBwGain().get(j).setBeamGain(Float.parseFloat(optionEnginnerBean.getValue()));
                        }
                        break;
                    case "bottom_detection":
                        enginnerParam.getBottomDetection().setEnableBottomDetect(subItems.get(0).isBvalue());
                        enginnerParam.getBottomDetection().setDrawLayer(subItems.get(1).isBvalue());
                        enginnerParam.getBottomDetection().setMaxAutoDepth(Float.parseFloat(subItems.get(2).getValue()));
                        enginnerParam.getBottomDetection().setFrameCount(Integer.parseInt(subItems.get(3).getValue()));
                        enginnerParam.getBottomDetection().setWindowSize(Integer.parseInt(subItems.get(4).getValue()));
                        enginnerParam.getBottomDetection().setSignalThreshold(Integer.parseInt(subItems.get(5).getValue()));
                        enginnerParam.getBottomDetection().setPrecision(Float.parseFloat(subItems.get(6).getValue()));
                        break;
                    case "sector_seam":
                        enginnerParam.getSectorSeam().setOverlapWeight1(Float.parseFloat(subItems.get(0).getValue()));
                        enginnerParam.getSectorSeam().setOverlapWeight2(Float.parseFloat(subItems.get(1).getValue()));
                        enginnerParam.getSectorSeam().setNeighborWeight(Float.parseFloat(subItems.get(2).getValue()));
                        break;
                    case "tx_param":
                        enginnerParam.getTxParam().setTxWfmSel(Integer.parseInt(subItems.get(0).getValue()));
                        enginnerParam.getTxParam().setTxPwrEn(subItems.get(1).isBvalue());
                        enginnerParam.getTxParam().setTxCh1En(subItems.get(2).isBvalue());
                        enginnerParam.getTxParam().setTxCh2En(subItems.get(3).isBvalue());
                        break;

                    case "pulse_length_upper_bound":
                        // Builds a fresh map that replaces the DTO's previous one, so keys missing
                        // from the sub-items disappear. A blank or unparsable value becomes 0f
                        // instead of aborting the update: for example, "abc" stores 0.0 under its
                        // key.
                        Map<String, Float> pulseLengthUpperBound = new HashMap<>();
                        for (OptionEnginnerBean child : subItems) {
                            String key = child.getKey();
                            String value = child.getValue();
                            float f = 0f;
                            if (value != null && !value.isEmpty()) {
                                try {
                                    f = Float.parseFloat(value);
                                } catch (NumberFormatException ignored) {
                                }
                            }
                            pulseLengthUpperBound.put(key, f);
                        }
                        enginnerParam.setPulseLengthUpperBound(pulseLengthUpperBound);
                        break;
                    case "probe_position":
                        enginnerParam.getProbePosition().setP0(Integer.parseInt(subItems.get(0).getValue()));
                        enginnerParam.getProbePosition().setP1(Integer.parseInt(subItems.get(1).getValue()));
                        enginnerParam.getProbePosition().setP2(Integer.parseInt(subItems.get(2).getValue()));
                        break;
                    case "tgc_gain":
                        enginnerParam.getTgcGain().setStartGain(Integer.parseInt(subItems.get(0).getValue()));
                        enginnerParam.getTgcGain().setStopGain(Integer.parseInt(subItems.get(1).getValue()));
                        enginnerParam.getTgcGain().setStepScale(Float.parseFloat(subItems.get(2).getValue()));
                        break;
                    case "afe":
                        enginnerParam.getAfe().setAfeChPdn(Integer.parseInt(subItems.get(0).getValue()));
                        enginnerParam.getAfe().setAfeAdcPdn(Integer.parseInt(subItems.get(1).getValue()));
                        enginnerParam.getAfe().setLnaHpf(Integer.parseInt(subItems.get(2).getValue()));
                        enginnerParam.getAfe().setLfnSup(Integer.parseInt(subItems.get(3).getValue()));
                        enginnerParam.getAfe().setPgaGain(Integer.parseInt(subItems.get(4).getValue()));
                        enginnerParam.getAfe().setLnaGain(Integer.parseInt(subItems.get(5).getValue()));
                        break;
                    case "sensor_read_enable":
                        enginnerParam.setSensorReadEnable(subItems.get(0).isBvalue());
                        break;
                }
            }
        } catch (Exception e) {
            // Uses the application context. `Toast.makeText` needs a thread with a Looper, so a
            // failure on a background thread would raise again from here rather than showing the
            // message.
            Toast.makeText(App.appContext, "Please verify the input parameters", Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void initLiveUdpDataManager(String type, String model) {
        // The decoder is bound to this type and model when it is constructed; switching model
        // requires calling this again.
        liveUdpDataManager = new UdpFrameDecoder(type, model);
    }

    @Override
    public void extractPacket(byte[] bytes) {
        // Throws `NullPointerException` if `initLiveUdpDataManager` has not run first.
        liveUdpDataManager.decodePacket(bytes);
    }

    @Override
    public void sendLiveDownFpgaParamAll(String model, ConfigBean data, boolean isSnr) {
        // The final flag is always passed as false from this entry point; only `isSnr` varies with
        // the caller.
        FpgaConfigWriter.writeLiveConfig(data, model, isSnr, false);
    }



    @Override
    public void initDefaultParameters() {
        // Delegates to the static initialiser, so any state it sets up is global rather than held
        // by this service.
        LiveDefaultParameters.init();
    }



    @Override
    public short[] sumMiddleColumns(String type, String model, int[] array, int divisor) {
        // Column sums come straight from `AppUtils`; the divisor is passed through unchanged, with
        // no zero check here.
        return AppUtils.extractColumnSums(type, model, array, divisor);
    }

    @Override
    public void init(Context instance) {

    }

    @Override
    public void sendTxDisEnable(String model) {
        // Passes an empty string as the first argument; the model alone selects the target.
        FpgaConfigWriter.writeModeForType("", model);
    }

    @Override
    public void sendTxStart(String model) {
        // Writes the fixed mode value 14 for the given model, unlike the disable call above, which
        // goes through `writeModeForType`.
        FpgaConfigWriter.writeModeRegister(14, model);
    }

    @Override
    public void updateHexData(String model, String type, float hex, float ns) {
        // This and the two methods below delegate straight to static methods of
        // `DynamicParameters`, so updates go into shared static state rather than anything held by
        // this instance.
        DynamicParameters.updateHexData(model, type, hex, ns);
    }

    @Override
    public void updateVelocitCheckyData(String model, String type, float index) {
        DynamicParameters.updateVelocitCheckyData(model, type, index);
    }

    @Override
    public void updateVelocityCheck(String model, String type, float decimalPart) {
        DynamicParameters.updateVelocityCheck(model, type, decimalPart);
    }
}
