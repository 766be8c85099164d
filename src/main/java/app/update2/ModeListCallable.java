/*
 * Builds, for mode 0, the list of models offered for selection: one ModelBean per known hardware
 * key, then a final model holding combination entries made of two built-in combinations, every
 * saved CombViewBean from the repository and a trailing add entry.
 */
package app.update2;

import G2.MenuHelper;

import app.repository.CombViewRepository;

import com.caltelio.common.model.CombViewBean;
import com.caltelio.common.model.SplitObj;
import com.caltelio.sonar.model.ModelBean;
import com.caltelio.sonar.model.TypeBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ModeListCallable implements Callable {
    public final int mode;

    public ModeListCallable(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object call() {
        // Only mode 0 builds a list; any other mode skips the switch and returns the Android
        // main-thread scheduler.
        switch (mode){
            case 0:
                List<ModelBean> ModeList = new ArrayList<>();
                String[] keys = {"KEY_MODE_BEAM", "KEY_MODE_LIVE", "KEY_MODE_LIVEMINI"};
                for (String s : keys) {
                    // Keys for which buildModelBean gives null are left out.
                    ModelBean modelBean = MenuHelper.buildModelBean(s);
                    if (modelBean != null) {
                        ModeList.add(modelBean);
                    }
                }

                List<TypeBean> CombList = new ArrayList<>();
                // Two built-in combinations always come first, ahead of saved ones.
                TypeBean defaultBeam = new TypeBean("KEY_MODE_BEAM", "KEY_BEAM_COMBO");
                TypeBean defaultLive = new TypeBean("KEY_MODE_LIVE", "KEY_LIVEMINI_COMBO");

                CombList.add(defaultBeam);
                CombList.add(defaultLive);

                List<CombViewBean> list = CombViewRepository.getInstance().combViewBeanDao.queryBuilder().list();
                for (CombViewBean i : list) {
                    SplitObj obj =null;
                    // The first two split slots are always filled; the third is set only when both
                    // its mode and view type exist, otherwise null.
                    if (i.getHardMode3()!=null && i.getViewType3()!=null) {
                        obj= new SplitObj(i.getHardMode3(),i.getViewType3());
                    }

                    TypeBean customComb = new TypeBean(i.getLayoutType(), i.getComboName(),
                            new SplitObj(i.getHardMode1(), i.getViewType1()),
                            new SplitObj(i.getHardMode2(), i.getViewType2()),
                            obj
                    );
                    CombList.add(customComb);
                }

                // Entry with no layout type, appended after all saved combinations.
                TypeBean addComb = new TypeBean(null, "KEY_CUSTOM_COMB_ADD");
                CombList.add(addComb);

                // The combination model is always the last element of the returned list.
                ModelBean combModel = new ModelBean(2131820690, CombList);
                ModeList.add(combModel);
                return ModeList;
        }
        return io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread();
    }
}
