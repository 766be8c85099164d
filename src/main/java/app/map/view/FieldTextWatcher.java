/*
 * Acts on finished text edits, with kind choosing the target. Kinds 0 and 1 write the name or the
 * note of the view's selected ConfigBean straight to the database. Any other kind checks a combo
 * name for duplicates in a CombViewEditDialog. target is cast according to kind, so the object
 * passed in must be a MapMarkerView for 0 and 1 and a CombViewEditDialog otherwise.
 */
package app.map.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.combo.CombViewEditDialog;
import app.repository.CombViewRepository;
import config.ConfigCache;

import com.caltelio.common.greendao.CombViewBeanDao;
import com.caltelio.common.model.CombViewBean;
import com.caltelio.common.model.ConfigBean;

import java.util.List;

/**
 * A TextWatcher for the name and note fields of MapMarkerView and the combo name field of CombViewEditDialog.
 */
public final class FieldTextWatcher implements TextWatcher {

    /**
     * 0 means the name field, 1 the note field, and any other value the combo name field.
     */
    public final int kind;
    public final Object target;

    public FieldTextWatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    private void emptyChangeHook1(int s, int b, int c, CharSequence seq) { }
    private void emptyChangeHook2(int s, int b, int c, CharSequence seq) { }
    private void emptyChangeHook3(int s, int b, int c, CharSequence seq) { }
    private void emptyChangeHook4(int s, int b, int c, CharSequence seq) { }
    private void emptyChangeHook5(int s, int b, int c, CharSequence seq) { }
    private void emptyChangeHook6(int s, int b, int c, CharSequence seq) { }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only afterTextChanged does anything; the other two TextWatcher callbacks are empty.
        switch (kind) {
            case 0: {
                String name = editable.toString();
                MapMarkerView view = (MapMarkerView) target;
                ConfigBean bean = view.selectedBean;
                // With no selected entry the edit is not saved anywhere.
                if (bean != null) {
                    bean.setName(name);
                    ConfigCache cache = ConfigCache.getInstance();
                    // Every change to the text is written through update right away.
                    cache.dao.update(view.selectedBean);
                    // Only a name change reloads the markers from the cache; a note edit is saved
                    // without redrawing them.
                    view.mapController.setMarkers(ConfigCache.getInstance().listByType(view.configBean.getType()));
                }
                break;
            }
            case 1: {
                String note = editable.toString();
                MapMarkerView view = (MapMarkerView) target;
                ConfigBean bean = view.selectedBean;
                if (bean != null) {
                    bean.setNote(note);
                    ConfigCache cache = ConfigCache.getInstance();
                    cache.dao.update(view.selectedBean);
                }
                break;
            }
            default: {
                CombViewEditDialog dialog = (CombViewEditDialog) target;
                // Blank or whitespace-only input hides the hint and enables confirm without
                // querying.
                if (editable.toString().trim().isEmpty()) {
                    dialog.duplicateHint.setVisibility(View.GONE);
                    dialog.confirmButton.setEnabled(true);
                } else {
                    CombViewRepository repository = CombViewRepository.getInstance();
                    // The query uses the untrimmed text, so "abc " does not match a stored "abc"
                    // and is treated as unused.
                    String comboName = editable.toString();
                    List<CombViewBean> list = repository.dao.queryBuilder()
                            .where(CombViewBeanDao.Properties.ComboName.eq(comboName))
                            .list();
                    // A combo with this name already exists
                    if (list != null && list.size() > 0) {
                        dialog.duplicateHint.setVisibility(View.VISIBLE);
                        dialog.confirmButton.setEnabled(false);
                    } else {
                        dialog.duplicateHint.setVisibility(View.GONE);
                        dialog.confirmButton.setEnabled(true);
                    }
                }
                break;
            }
        }
    }
}
