/*
 * Declares the live-data operations that another module implements and registers with ARouter as
 * an IProvider, so ModuleService.getLiveDataService can look the implementation up by this
 * interface. Most methods are keyed by a string param, some with a second string iParam.
 * DefaultParameters.init calls initDefaultParameters after it has loaded the vault parameters.
 */
package com.caltelio.common.iprovider;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.OptionEnginnerBean;
import com.caltelio.common.model.sonar.EnginnerDTO;
import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.List;

public interface LiveDataService extends IProvider {
    void extractPacket(byte[] packet);
    void updateHexData(String param, String iParam, float minDb, float maxDb);
    void updateVelocitCheckyData(String param, String iParam, float vad);
    void initLiveUdpDataManager(String param, String iParam);
    int getDataLengthReq(String param, String iParam);

    void initDefaultParameters();
    short[] sumMiddleColumns(String param, String iParam, int[] width, int length);

    void sendLiveDownFpgaParamAll(String param, ConfigBean config, boolean isMini);

    void sendTxStart(String param);

    void sendTxDisEnable(String param);

    List<OptionEnginnerBean> getEnginnerData(String param);
    void  updateParamByOption(List<OptionEnginnerBean> beans, EnginnerDTO dto);
    void updateVelocityCheck(String param, String iParam, float vad);
}
