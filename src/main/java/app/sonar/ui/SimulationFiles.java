/*
 * Maps each per-view mode key to a bundled sample recording, described by its file name and two
 * sizes. The lookups take the same view keys that ModeConfigs.getModeKey groups, not family keys
 * such as KEY_MODE_LIVE, which find nothing. Missing keys fall back to an empty name, zero size or
 * 0.0MB.
 */
package app.sonar.ui;

import com.caltelio.common.model.SimulationFileInfo;

import java.util.HashMap;

public abstract class SimulationFiles {
    /**
     * Populated once by the static block below with eighteen entries and not changed by any method
     * in this class.
     */
    public static final HashMap<String, SimulationFileInfo> fileInfos = new HashMap<>();

    static {
        fileInfos.put("KEY_BEAM_SIDE", new SimulationFileInfo("PingBeam_Side View_20260816_074606.sonar", 3373656L, 4216264L));
        fileInfos.put("KEY_BEAM_DOWN", new SimulationFileInfo("PingBeam_Down View_20260816_074606.sonar", 1566980L, 2169554L));
        fileInfos.put("KEY_BEAM_TRADITIONAL", new SimulationFileInfo("PingBeam_Traditional View_20260816_074606.sonar", 1231520L, 2167356L));
        fileInfos.put("KEY_BEAM_COMBO", new SimulationFileInfo("PingBeam_Combo View_20260816_074606.sonar", 6255268L, 8552918L));
        fileInfos.put("KEY_LIVE_PANORAMIC", new SimulationFileInfo("PingLive_Panoramic View_20260430_160212.sonar", 73442012L, 158174144L));
        fileInfos.put("KEY_LIVE_FORWARD", new SimulationFileInfo("PingLive_Forward View_20260910_171737.sonar", 24226404L, 62056640L));
        fileInfos.put("KEY_LIVE_DOWN", new SimulationFileInfo("PingLive_Down View_20260910_172140.sonar", 20014864L, 53191424L));
        fileInfos.put("KEY_LIVELITE_PANORAMIC", new SimulationFileInfo("PingLive_全景视图_20260415_163442.sonar", 49622052L, 184352128L));
        fileInfos.put("KEY_LIVELITE_FORWARD", new SimulationFileInfo("PingLive_前向视图_20260415_154815.sonar", 48081196L, 184352128L));
        fileInfos.put("KEY_LIVELITE_DOWN", new SimulationFileInfo("PingLive_底扫视图_20260415_153515.sonar", 45830320L, 184352128L));
        fileInfos.put("KEY_LIVEMINI_PANORAMIC", new SimulationFileInfo("PingLive Mini_Live Panoramic_20260430_160518.sonar", 36147744L, 92224128L));
        fileInfos.put("KEY_LIVEMINI_FORWARD", new SimulationFileInfo("PingLive Mini_动态前视_20260805_144012.sonar", 78556696L, 170514768L));
        fileInfos.put("KEY_LIVEMINI_DOWN", new SimulationFileInfo("PingLive Mini_动态下扫_20260415_155834.sonar", 16434500L, 46112128L));
        fileInfos.put("KEY_LIVEMINI_DOWN_SINGLEBEAM", new SimulationFileInfo("PingLive Mini_Down Scan_20260428_172426.sonar", 121293940L, 327487552L));
        fileInfos.put("KEY_LIVEMINI_TRADITIONAL_SINGLEBEAM", new SimulationFileInfo("PingLive Mini_Chirp Sonar_20260427_164715.sonar", 121293940L, 368896128L));
        fileInfos.put("KEY_LIVEMINI_COMBO", new SimulationFileInfo("PingLive Mini_动态组合_20260819_141345.sonar", 63716472L, 121744608L));
        fileInfos.put("KEY_LIVEMINI_LIVEFLASHER", new SimulationFileInfo("PingLive Mini_动态冰钓_20260415_160249.sonar", 17319608L, 46112128L));
        fileInfos.put("KEY_LIVEMINI_FLASHER_BEAM", new SimulationFileInfo("PingLive Mini_冰钓视图_20260415_160715.sonar", 15224032L, 46112128L));
    }

    public static String getFileName(String mode) {
        SimulationFileInfo simulationFileInfo = fileInfos.get(mode);
        if (simulationFileInfo != null) {
            return simulationFileInfo.getFileName();
        }
        // Empty name for unknown modes; getXzFileName still appends its suffix, producing just
        // .xz.
        return "";
    }

    public static long getFileSize(String mode) {
        SimulationFileInfo simulationFileInfo = fileInfos.get(mode);
        if (simulationFileInfo != null) {
            return simulationFileInfo.getFileSize();
        }
        // Unknown modes report zero, indistinguishable from an entry whose size is zero.
        return 0L;
    }

    public static String getXzFileName(String mode) {
        // Example: a mode whose file name is a.sonar yields a.sonar.xz.
        return getFileName(mode) + ".xz";
    }

    public static String getZipSizeText(String mode) {
        SimulationFileInfo simulationFileInfo = fileInfos.get(mode);
        // The zip size is read as bytes and divided by 1024 twice, then printed with one decimal
        // using the default locale's separator. Example: 3670016 gives 3670016 / 1048576 = 3.5, so
        // the text is 3.5MB; an unknown mode gives 0.0MB.
        return String.format("%.1fMB", Float.valueOf((simulationFileInfo != null ? simulationFileInfo.getZipfileSize() : 0L) / 1024.0f / 1024.0f));
    }
}
