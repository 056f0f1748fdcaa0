package com.norrenix.utils;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * Country spinner listener: a pick puts the chosen country's prefix into the prefix field. The
 * selection the spinner makes by itself when it is (re)filled is skipped (see {@link #resetCheck()}).
 */
public class CustomSpinnerListener implements AdapterView.OnItemSelectedListener {

    private final EditText prefixInput;
    private ArrayList<String> codes = new ArrayList<String>();
    private boolean check;

    public CustomSpinnerListener(EditText prefixInput) {
        this.prefixInput = prefixInput;
    }

    public void setCodes(ArrayList<String> codes) {
        this.codes = codes;
    }

    /** The next selection comes from refilling the spinner, not from the user. */
    public void resetCheck() {
        check = false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!check) {
            check = true;
            return;
        }
        if (prefixInput != null && position >= 0 && position < codes.size()) {
            prefixInput.setText(codes.get(position));
            prefixInput.setSelection(prefixInput.length());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
