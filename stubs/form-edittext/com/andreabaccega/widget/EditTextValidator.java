package com.andreabaccega.widget;

import com.andreabaccega.formedittextvalidator.Validator;

/**
 * Stand-in for android-form-edittext (not served): checks a field against its rules, showing the
 * first failed rule's message on the field when asked to.
 */
public interface EditTextValidator {

    void addValidator(Validator validator);

    boolean testValidity(boolean showUIError);
}
