/*
 * Enables a target view only while the watched text is non-empty and, when given, inputField and
 * otherInputField are non-empty too. The watcher is attached to one field; each change to that
 * field re-checks the target's enabled state.
 */
package com.beltevik.sdk.support;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class TextInputWatcher implements TextWatcher {

    private final TextView targetView;

    private EditText inputField;
    private EditText otherInputField;


    public TextInputWatcher(@NonNull TextView targetView) {
        this.targetView = targetView;
    }

    public TextInputWatcher(@NonNull TextView targetView, EditText inputField) {
        this.targetView = targetView;
        this.inputField = inputField;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (inputField != null) {
            if (otherInputField == null) {
                // The length check covers only the watched text s; inputField is read as it
                // stands. A change to inputField alone re-runs this check only if that field has
                // its own watcher.
                targetView.setEnabled(s.length() > 0 && !TextUtils.isEmpty(inputField.getText().toString()));
            } else {
                targetView.setEnabled(s.length() > 0 && !TextUtils.isEmpty(inputField.getText().toString()) && !TextUtils.isEmpty(
                    otherInputField.getText().toString()));
            }
        } else {
            targetView.setEnabled(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
