/*
 * Handles the taps on the custom-combination screen, with one listener per button chosen by mode:
 * back, reset, confirm, and opening the picker for slot 1, 2 or 3. Confirm reads the activity's
 * three slot selections and checks their count and their mix of map and sonar views. It then
 * builds a combo id, rejects an id already stored in the greenDAO table, and hands an unsaved
 * CombViewBean to CombViewEditDialog.
 */
package app.combo;

import android.os.Bundle;
import android.view.View;

import com.caltelio.common.greendao.CombViewBeanDao;
import com.caltelio.common.model.CombViewBean;
import com.caltelio.common.model.SplitObj;
import com.caltelio.sonar.view.ui.AddCustomCombActivity;

import app.repository.CombViewRepository;
import app.sonar.ui.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CombActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 is back, 1 is reset, 2 is confirm, 3 and 4 open slots 1 and
     * 2, and any other value opens slot 3.
     */
    public final int mode;
    public final AddCustomCombActivity activity;

    public CombActionClickListener(AddCustomCombActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int mode = this.mode;
        AddCustomCombActivity activity = this.activity;
        switch (mode) {
            case 0: {
                List keyList = AddCustomCombActivity.modeKeys;
                activity.finish();
                return;
            }
            case 1: {
                List keyList = AddCustomCombActivity.modeKeys;
                activity.resetSelections();
                activity.loadChoices();
                activity.showLayoutList();
                return;
            }
            case 2: {
                List keyList = AddCustomCombActivity.modeKeys;
                int minSize;
                // A three-slot layout needs exactly three filled slots and any other layout
                // exactly two; any other count shows a toast and stops.
                if (AddCustomCombActivity.isThreeSlotLayout(activity.layoutKey)) {
                    minSize = 3;
                } else {
                    minSize = 2;
                }
                ArrayList<SplitObj> selectedList = new ArrayList<>();
                if (activity.firstSelection != null) {
                    selectedList.add(activity.firstSelection);
                }
                if (activity.secondSelection != null) {
                    selectedList.add(activity.secondSelection);
                }
                if (activity.thirdSelection != null) {
                    selectedList.add(activity.thirdSelection);
                }
                if (selectedList.size() != minSize) {
                    ToastUtil.showToast(activity, activity.getString(2131820620), 1);
                    return;
                }
                int totalSize = selectedList.size();
                Iterator<SplitObj> it = selectedList.iterator();
                int mapCount = 0;
                int soundCount = 0;
                // Any hard mode other than KEY_MODE_MAP, including null, counts as sonar.
                while (it.hasNext()) {
                    if ("KEY_MODE_MAP".equals(it.next().getHardMode())) {
                        mapCount++;
                    } else {
                        soundCount++;
                    }
                }
                // Two views pass as two sonar or as one sonar plus one map, so two maps fail;
                // three views pass only as one map plus two sonar. For example, map, sonar, sonar
                // gives mapCount 1 and soundCount 2 and goes on.
                if (totalSize == 2) {
                    if (!(mapCount == 0 && soundCount == 2) && !(mapCount == 1 && soundCount == 1)) {
                        ToastUtil.showToast(activity, "双视图必须为2声呐或1声呐+1地图", 1);
                        return;
                    }
                } else if (totalSize == 3 && (mapCount != 1 || soundCount != 2)) {
                    ToastUtil.showToast(activity, "三视图必须包含1个地图和2个声呐", 1);
                    return;
                }
                // The combo id is the layout key followed by each selection's mode and view type
                StringBuilder comboIdBuilder = new StringBuilder(activity.layoutKey);
                if (activity.firstSelection != null) {
                    comboIdBuilder.append(activity.firstSelection.getHardMode()).append(activity.firstSelection.getViewType());
                }
                if (activity.secondSelection != null) {
                    comboIdBuilder.append(activity.secondSelection.getHardMode()).append(activity.secondSelection.getViewType());
                }
                if (activity.thirdSelection != null) {
                    comboIdBuilder.append(activity.thirdSelection.getHardMode()).append(activity.thirdSelection.getViewType());
                }
                // Example: layout key L with slots (KEY_MODE_MAP, v1) and (M2, v2) gives
                // LKEY_MODE_MAPv1M2v2, since the pieces are joined with no separator.
                String comboId = comboIdBuilder.toString();
                // Looks up stored combinations with the same id; any match shows a toast and
                // creates nothing, so this path never adds a second bean for an id already
                // present.
                List<CombViewBean> existingList = CombViewRepository.getDaoSession().getCombViewBeanDao().queryBuilder().where(CombViewBeanDao.Properties.ComboId.eq(comboId)).list();
                if (existingList != null && existingList.size() > 0) {
                    ToastUtil.showToast(activity, activity.getString(2131820618), 1);
                    return;
                }
                // The bean is only filled here and is not inserted; it goes to the dialog
                // serialized in the Bundle under KEY, with KEY2 set to false.
                CombViewBean tempBean = new CombViewBean();
                tempBean.setLayoutType(activity.layoutKey);
                tempBean.setComboId(comboId);
                // Slots one and two are always copied. Slot three is copied only when the layout
                // needs three slots; otherwise both of its fields are null.
                tempBean.setHardMode1(activity.firstSelection.getHardMode());
                tempBean.setViewType1(activity.firstSelection.getViewType());
                tempBean.setHardMode2(activity.secondSelection.getHardMode());
                tempBean.setViewType2(activity.secondSelection.getViewType());
                if (minSize == 3) {
                    tempBean.setHardMode3(activity.thirdSelection.getHardMode());
                    tempBean.setViewType3(activity.thirdSelection.getViewType());
                } else {
                    tempBean.setHardMode3(null);
                    tempBean.setViewType3(null);
                }
                CombViewEditDialog dialog = new CombViewEditDialog();
                Bundle args = new Bundle();
                args.putSerializable("KEY", tempBean);
                args.putBoolean("KEY2", false);
                dialog.setArguments(args);
                // TypeSelectCallback with mode 0; its onAction finishes this activity and posts
                // event 1011.
                dialog.listener = new TypeSelectCallback(activity, 0);
                dialog.show(activity.getSupportFragmentManager(), "combo_dialog");
                return;
            }
            case 3: {
                List keyList = AddCustomCombActivity.modeKeys;
                // Opens the picker for slot 1; case 4 and the default branch do the same for slots
                // 2 and 3.
                activity.showSlotList(1);
                return;
            }
            case 4: {
                List keyList = AddCustomCombActivity.modeKeys;
                activity.showSlotList(2);
                return;
            }
            default: {
                List keyList = AddCustomCombActivity.modeKeys;
                activity.showSlotList(3);
                return;
            }
        }
    }
}
