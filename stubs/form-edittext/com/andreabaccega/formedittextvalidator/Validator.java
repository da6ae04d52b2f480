package com.andreabaccega.formedittextvalidator;

import android.widget.EditText;

/**
 * Stand-in for android-form-edittext (not served): one rule a field's text must follow, with the
 * message shown on the field when it does not.
 */
public abstract class Validator {

    protected String errorMessage;

    public Validator(String customErrorMessage) {
        errorMessage = customErrorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public abstract boolean isValid(EditText et);
}
