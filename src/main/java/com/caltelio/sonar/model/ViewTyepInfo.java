/*
 * Describes one selectable view type as its key string, an int id for its name text and an int id
 * for its image. The static lookup turns a key into a new instance, taking the ids from a fixed
 * switch. Its only choice made at run time reads getCurrentRev() from the service that
 * ModuleService.getAioDataService() returns.
 */
package com.caltelio.sonar.model;

import com.caltelio.common.iprovider.ModuleService;

public class ViewTyepInfo {
    private String viewType;
    private int nameResId;
    private int imgResId;

    public ViewTyepInfo(String viewType, int nameResId, int imgResId) {
        this.viewType = viewType;
        this.nameResId = nameResId;
        this.imgResId = imgResId;
    }

    // Maps a view type key to its name string resource and image resource; unknown keys give null
    public static ViewTyepInfo getViewTypeInfoData(String key) {

        // A null key makes this String switch throw NullPointerException. Matching is exact and
        // case-sensitive, so any other spelling falls through to default.
        switch (key) {
            case "KEY_BEAM_COMBO":
                // Only this case depends on runtime state. When getCurrentRev() returns 2 the
                // image id is 2131623970; for any other value, such as 1 or 3, it is 2131623966.
                // The name id stays the same in both cases.
                int resId = ModuleService.getAioDataService().getCurrentRev() == 2 ? 2131623970 : 2131623966;
                // Each case builds a new object, so a caller can change it through the setters
                // without affecting later lookups of the same key.
                return new ViewTyepInfo("KEY_BEAM_COMBO", 2131820976, resId);

            case "KEY_BEAM_DOWN":
                return new ViewTyepInfo("KEY_BEAM_DOWN", 2131820977, 2131623967);
            case "KEY_BEAM_SIDE":
                return new ViewTyepInfo("KEY_BEAM_SIDE", 2131820978, 2131623968);
            case "KEY_BEAM_TRADITIONAL":
                return new ViewTyepInfo("KEY_BEAM_TRADITIONAL", 2131820979, 2131623969);

            case "KEY_LIVE_FORWARD":
                return new ViewTyepInfo("KEY_LIVE_FORWARD", 2131820982, 2131623972);
            case "KEY_LIVE_DOWN":
                return new ViewTyepInfo("KEY_LIVE_DOWN", 2131820981, 2131623971);
            case "KEY_LIVE_PANORAMIC":
                return new ViewTyepInfo("KEY_LIVE_PANORAMIC", 2131820983, 2131623973);

            // The three LIVELITE keys reuse exactly the name and image ids of the matching LIVE
            // keys; only the stored key string differs.
            case "KEY_LIVELITE_FORWARD":
                return new ViewTyepInfo("KEY_LIVELITE_FORWARD", 2131820982, 2131623972);
            case "KEY_LIVELITE_DOWN":
                return new ViewTyepInfo("KEY_LIVELITE_DOWN", 2131820981, 2131623971);
            case "KEY_LIVELITE_PANORAMIC":
                return new ViewTyepInfo("KEY_LIVELITE_PANORAMIC", 2131820983, 2131623973);

            case "KEY_LIVEMINI_DOWN_SINGLEBEAM":
                // This key shares image id 2131623967 with KEY_BEAM_DOWN, and
                // KEY_LIVEMINI_TRADITIONAL_SINGLEBEAM below shares 2131623969 with
                // KEY_BEAM_TRADITIONAL. The name ids differ, so the entries show the same image
                // under different names.
                return new ViewTyepInfo("KEY_LIVEMINI_DOWN_SINGLEBEAM", 2131820986, 2131623967);
            case "KEY_LIVEMINI_FORWARD":
                return new ViewTyepInfo("KEY_LIVEMINI_FORWARD", 2131820988, 2131623977);
            case "KEY_LIVEMINI_LIVEFLASHER":
                return new ViewTyepInfo("KEY_LIVEMINI_LIVEFLASHER", 2131820989, 2131623978);
            case "KEY_LIVEMINI_FLASHER_BEAM":
                return new ViewTyepInfo("KEY_LIVEMINI_FLASHER_BEAM", 2131820987, 2131623976);
            case "KEY_LIVEMINI_DOWN":
                return new ViewTyepInfo("KEY_LIVEMINI_DOWN", 2131820985, 2131623975);
            case "KEY_LIVEMINI_COMBO":
                return new ViewTyepInfo("KEY_LIVEMINI_COMBO", 2131820984, 2131623974);
            case "KEY_LIVEMINI_PANORAMIC":
                return new ViewTyepInfo("KEY_LIVEMINI_PANORAMIC", 2131820990, 2131623979);
            case "KEY_LIVEMINI_TRADITIONAL_SINGLEBEAM":
                return new ViewTyepInfo("KEY_LIVEMINI_TRADITIONAL_SINGLEBEAM", 2131820991, 2131623969);

            case "KEY_CUSTOM_COMB_ADD":
                return new ViewTyepInfo("KEY_CUSTOM_COMB_ADD", 2131820980, 2131165408);
            case "KEY_CUSTOM_COMB_MAP":
                return new ViewTyepInfo("KEY_CUSTOM_COMB_MAP", 2131820616, 2131623980);


            default:
                // Callers must check the result for null before calling any getter on it.
                return null;
        }

    }

    public int getImgResId() {
        return imgResId;
    }

    public int getNameResId() {
        return nameResId;
    }

    public String getViewType() {
        return viewType;
    }

    public void setImgResId(int imgResId) {
        this.imgResId = imgResId;
    }

    public void setNameResId(int nameResId) {
        this.nameResId = nameResId;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }
}
