/*
 * Loads three coefficient configs from JSON assets once, keeps them in static fields and hands the
 * right one to each mode key. Call init after App.appContext is available; until then, every
 * lookup returns null.
 */
package com.caltelio.live.model;

import app.support.AppUtils;

import com.caltelio.common.base.App;
import com.google.gson.Gson;

public class LiveDefaultParameters {
    private static CoeConfig liveCoeConfigBean;
    private static CoeConfig cresentCoeConfigBean;
    private static CoeConfig pickaxeCoeConfigBean;

    /**
     * Each live, livelite or livemini mode key maps to the config parsed from its own family's
     * asset. Any other key gives null, and so does any family whose asset failed to load or whose
     * init has not run.
     */
    public static CoeConfig getCoeConfig(String mode) {
        switch (mode) {
            case "KEY_LIVE_PANORAMIC":
            case "KEY_LIVE_DOWN":
            case "KEY_LIVE_FORWARD":
                return liveCoeConfigBean;
            case "KEY_LIVELITE_PANORAMIC":
            case "KEY_LIVELITE_DOWN":
            case "KEY_LIVELITE_FORWARD":
                return cresentCoeConfigBean;
            case "KEY_LIVEMINI_PANORAMIC":
            case "KEY_LIVEMINI_COMBO":
            case "KEY_LIVEMINI_FORWARD":
            case "KEY_LIVEMINI_DOWN":
            case "KEY_LIVEMINI_LIVEFLASHER":
            case "KEY_LIVEMINI_TRADITIONAL_SINGLEBEAM":
            case "KEY_LIVEMINI_DOWN_SINGLEBEAM":
            case "KEY_LIVEMINI_FLASHER_BEAM":
                return pickaxeCoeConfigBean;
            default:
                return null;
        }
    }

    /**
     * Each call re-reads and re-parses all three assets and replaces the cached beans, so calling
     * it again picks up the current asset contents.
     */
    public static void init(){
        String s1 = AppUtils.readAssetText(App.appContext, "json/live_coe_config.json");
        // A missing asset text leaves that family's config null rather than throwing, so
        // getCoeConfig for those modes returns null.
        liveCoeConfigBean =  s1 == null ? null : new Gson().fromJson(s1,CoeConfig.class);
        String s2 = AppUtils.readAssetText(App.appContext, "json/cresent_coe_config.json");
        cresentCoeConfigBean =  s2 == null ? null : new Gson().fromJson(s2,CoeConfig.class);
        String s3 = AppUtils.readAssetText(App.appContext, "json/pickaxe_coe_config.json");
        pickaxeCoeConfigBean =  s3 == null ? null : new Gson().fromJson(s3,CoeConfig.class);
    }
}
