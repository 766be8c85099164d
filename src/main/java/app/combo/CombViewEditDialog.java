package app.combo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.caltelio.common.model.CombViewBean;
import com.caltelio.sonar.R;

import app.map.view.FieldTextWatcher;
import app.repository.CombViewRepository;
import dialog.ComboDialogListener;

/**
 * Names a custom combo. Arguments: "KEY" the CombViewBean, "KEY2" true to rename a stored combo,
 * false to store a new one. While the typed name belongs to another combo, duplicateHint shows and
 * confirm is off. Confirm stores the bean under the name and tells the listener.
 */
public class CombViewEditDialog extends DialogFragment {
    public CombViewBean bean;
    public boolean editMode;
    public ComboDialogListener listener;
    public EditText nameInput;
    public TextView duplicateHint;
    public Button confirmButton;
    public Button cancelButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bean = (CombViewBean) getArguments().getSerializable("KEY");
            editMode = getArguments().getBoolean("KEY2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_comb_edit, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.bg_dialog);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        nameInput = view.findViewById(R.id.et_name);
        duplicateHint = view.findViewById(R.id.tv_duplicate);
        confirmButton = view.findViewById(R.id.btn_confirm);
        cancelButton = view.findViewById(R.id.btn_cancel);
        if (editMode && bean != null && bean.getComboName() != null) {
            nameInput.setText(bean.getComboName());
        }
        nameInput.addTextChangedListener(new FieldTextWatcher(this, 2));
        cancelButton.setOnClickListener(v -> dismiss());
        confirmButton.setOnClickListener(v -> save());
    }

    /** Stores the bean under the typed name (a new row, or the stored row in edit mode). */
    public final void save() {
        bean.setComboName(nameInput.getText().toString().trim());
        CombViewRepository repository = CombViewRepository.getInstance();
        if (editMode) {
            repository.dao.update(bean);
        } else {
            repository.dao.insert(bean);
        }
        dismiss();
        if (listener != null) {
            listener.onAction();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
