package com.android.dazhihui.ui.delegate.screen.fundnew.menu;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu that rises from the bottom of the screen with one row per {@link MenuItem} (a charge
 * type, a redeem type ...) and a cancel row. A tap on a row runs the item's listener, which
 * closes this menu first.
 */
public class ChargeTypeDialog extends DialogFragment {

    /** The rows, in order; set before show. */
    public List<MenuItem> items = new ArrayList<MenuItem>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.charge_type_dialog, container, false);
        ListView list = (ListView) view.findViewById(R.id.charge_type_list);
        list.setAdapter(new MenuItemAdapter(getActivity(), items));
        view.findViewById(R.id.charge_type_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
