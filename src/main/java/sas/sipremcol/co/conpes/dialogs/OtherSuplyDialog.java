/*
 * Collects a description, an amount and a wattage for an extra appliance and hands them to the
 * host activity as an OtherSupply once all three are filled. The host must implement
 * DialogListener, since the add button casts getActivity() to it. The dialog closes after a
 * successful add or from the toolbar close icon.
 */
package sas.sipremcol.co.conpes.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.modelos.principales.OtherSupply;

public class OtherSuplyDialog extends DialogFragment {

    public static OtherSuplyDialog newInstance() {
        OtherSuplyDialog otherSuplyDialog = new OtherSuplyDialog();
        Bundle bundle = new Bundle();
        otherSuplyDialog.setArguments(bundle);
        return otherSuplyDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The two-argument inflate attaches the layout to container whenever container is not
        // null.
        return inflater.inflate(R.layout.dialog_other_supply, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Widens the window to full screen width, with height fitted to the content.
            Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        TextView description = view.findViewById(R.id.textinputedittext_description);
        TextView amount = view.findViewById(R.id.textinputedittext_amount);
        TextView watts = view.findViewById(R.id.textinputedittext_watts);
        Button add = view.findViewById(R.id.button_add_supply);

        add.setOnClickListener(view1 -> {
            // Text is trimmed and parsed only after all three fields are non-empty; an amount of
            // "12 ", for example, becomes 12. Otherwise an error is set on the first empty field,
            // in the order description, amount, watts, so at most one field is flagged per tap.
            if (!description.getText().toString().isEmpty() && !amount.getText().toString().isEmpty() && !watts.getText().toString().isEmpty()) {
                String desc = Objects.requireNonNull(description.getText()).toString().trim();
                String amt = Objects.requireNonNull(amount.getText()).toString().trim();
                String ws = Objects.requireNonNull(watts.getText()).toString().trim();

                ((DialogListener) Objects.requireNonNull(getActivity())).onFinish(new OtherSupply(desc, Integer.valueOf(amt), Integer.valueOf(ws)));
                dismiss();
            } else if (description.getText().toString().isEmpty()) {
                description.setError("Este campo es obligatorio");
            } else if (amount.getText().toString().isEmpty()) {
                amount.setError("Este campo es obligatorio");
            } else if (watts.getText().toString().isEmpty()) {
                watts.setError("Este campo es obligatorio");
            }
        });
        toolbar.setTitle("Agregar Otro Aparato");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        // Closing only dismisses, so, unlike a completed add, the host gets no callback.
        toolbar.setNavigationOnClickListener(view1 -> dismiss());
    }

    /**
     * onFinish is the host's only signal that an entry was completed.
     */
    public interface DialogListener {
        void onFinish(OtherSupply otherSupply);
    }
}
