/*
 * The layout's rule is built once, when the view is constructed, and goes first in the rule list;
 * rules added later run after it in the order added. testValidity checks emptiness before any
 * rule, so an empty field passes or fails on emptyAllowed alone; otherwise the first failing rule
 * supplies the message, set as the field's error only when showUIError is true. Pattern rules must
 * match the whole text; the card rule drops spaces and dashes, then needs 12 to 19 digits passing
 * the Luhn check, as 4111 1111 1111 1111 does.
 */
package com.andreabaccega.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.widget.EditText;

import com.andreabaccega.formedittextvalidator.Validator;
import com.beldetro.android.caa.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Stand-in for android-form-edittext (not served): an EditText that validates itself. Its rule
 * comes from the layout (testType: email, numeric, alpha, alphaNumeric, personName,
 * personFullName, phone, domainName, ipAddress, webUrl, creditCard, date with customFormat, regexp
 * with customRegexp, custom with classType, nocheck), its messages from testErrorString and
 * emptyErrorString (else the defaults), and an empty field fails unless emptyAllowed. More rules
 * can be added; a failed check shows its message as the field's error. The attributes and default
 * messages are the app's resources (the library's were merged into it).
 */
public class FormEditText extends EditText {

    static final int TEST_REGEXP = 0;
    static final int TEST_NUMERIC = 1;
    static final int TEST_ALPHA = 2;
    static final int TEST_ALPHANUMERIC = 3;
    static final int TEST_EMAIL = 4;
    static final int TEST_CREDITCARD = 5;
    static final int TEST_PHONE = 6;
    static final int TEST_DOMAINNAME = 7;
    static final int TEST_IPADDRESS = 8;
    static final int TEST_WEBURL = 9;
    static final int TEST_NOCHECK = 10;
    static final int TEST_CUSTOM = 11;
    static final int TEST_PERSONNAME = 12;
    static final int TEST_PERSONFULLNAME = 13;
    static final int TEST_DATE = 14;

    private DefaultEditTextValidator mEditTextValidator;

    public FormEditText(Context context) {
        super(context);
        mEditTextValidator = new DefaultEditTextValidator(null);
    }

    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEditTextValidator = new DefaultEditTextValidator(attrs);
    }

    public FormEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mEditTextValidator = new DefaultEditTextValidator(attrs);
    }

    public EditTextValidator getEditTextValidator() {
        return mEditTextValidator;
    }

    public void addValidator(Validator validator) {
        mEditTextValidator.addValidator(validator);
    }

    /** Checks the field and shows the message of the first failed rule. */
    public boolean testValidity() {
        return mEditTextValidator.testValidity(true);
    }

    private class DefaultEditTextValidator implements EditTextValidator {

        private final List<Validator> mValidators = new ArrayList<Validator>();
        private boolean mEmptyAllowed;
        private String mEmptyErrorString;

        DefaultEditTextValidator(AttributeSet attrs) {
            int testType = TEST_NOCHECK;
            String testErrorString = null;
            String customRegexp = null;
            String customFormat = null;
            String classType = null;
            if (attrs != null) {
                TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FormEditText);
                testType = a.getInt(R.styleable.FormEditText_testType, TEST_NOCHECK);
                testErrorString = a.getString(R.styleable.FormEditText_testErrorString);
                mEmptyErrorString = a.getString(R.styleable.FormEditText_emptyErrorString);
                customRegexp = a.getString(R.styleable.FormEditText_customRegexp);
                customFormat = a.getString(R.styleable.FormEditText_customFormat);
                mEmptyAllowed = a.getBoolean(R.styleable.FormEditText_emptyAllowed, false);
                classType = a.getString(R.styleable.FormEditText_classType);
                a.recycle();
            }
            if (mEmptyErrorString == null) {
                mEmptyErrorString = getContext().getString(R.string.error_field_must_not_be_empty);
            }
            Validator rule = createRule(testType, testErrorString, customRegexp, customFormat, classType);
            if (rule != null) {
                mValidators.add(rule);
            }
        }

        private String message(String custom, int defaultResId) {
            return custom != null ? custom : getContext().getString(defaultResId);
        }

        private Validator createRule(int testType, String error, String regexp, final String dateFormat, String classType) {
            switch (testType) {
                case TEST_REGEXP:
                    return new PatternValidator(error, regexp == null ? ".*" : regexp);
                case TEST_NUMERIC:
                    return new PatternValidator(message(error, R.string.error_only_numeric_digits_allowed), "\\d*");
                case TEST_ALPHA:
                    return new PatternValidator(message(error, R.string.error_only_standard_letters_are_allowed), "[A-Za-z]*");
                case TEST_ALPHANUMERIC:
                    return new PatternValidator(message(error, R.string.error_this_field_cannot_contain_special_character), "[A-Za-z0-9]*");
                case TEST_EMAIL:
                    return new PatternValidator(message(error, R.string.error_email_address_not_valid), Patterns.EMAIL_ADDRESS.pattern());
                case TEST_PHONE:
                    return new PatternValidator(message(error, R.string.error_phone_not_valid), Patterns.PHONE.pattern());
                case TEST_DOMAINNAME:
                    return new PatternValidator(message(error, R.string.error_domain_not_valid), Patterns.DOMAIN_NAME.pattern());
                case TEST_IPADDRESS:
                    return new PatternValidator(message(error, R.string.error_ip_not_valid), Patterns.IP_ADDRESS.pattern());
                case TEST_WEBURL:
                    return new PatternValidator(message(error, R.string.error_url_not_valid), Patterns.WEB_URL.pattern());
                case TEST_PERSONNAME:
                    return new PatternValidator(message(error, R.string.error_notvalid_personname), "[\\p{L}'\\- ]+");
                case TEST_PERSONFULLNAME:
                    return new PatternValidator(message(error, R.string.error_notvalid_personfullname), "[\\p{L}'\\-]+( +[\\p{L}'\\-]+)+ *");
                case TEST_CREDITCARD:
                    return new Validator(message(error, R.string.error_creditcard_number_not_valid)) {
                        @Override
                        public boolean isValid(EditText et) {
                            return isLuhnValid(et.getText().toString().replaceAll("[ -]", ""));
                        }
                    };
                case TEST_DATE:
                    return new Validator(message(error, R.string.error_date_not_valid)) {
                        @Override
                        public boolean isValid(EditText et) {
                            SimpleDateFormat format = new SimpleDateFormat(dateFormat == null ? "yyyy-MM-dd" : dateFormat, Locale.US);
                            format.setLenient(false);
                            try {
                                format.parse(et.getText().toString());
                                return true;
                            } catch (ParseException e) {
                                return false;
                            }
                        }
                    };
                case TEST_CUSTOM:
                    try {
                        return (Validator) Class.forName(classType).getConstructor(String.class).newInstance(error);
                    } catch (Exception e) {
                        throw new IllegalArgumentException("Cannot create the validator " + classType, e);
                    }
                default:
                    return null;
            }
        }

        @Override
        public void addValidator(Validator validator) {
            mValidators.add(validator);
        }

        @Override
        public boolean testValidity(boolean showUIError) {
            String error = null;
            if (TextUtils.isEmpty(getText())) {
                if (!mEmptyAllowed) {
                    error = mEmptyErrorString;
                }
            } else {
                for (Validator validator : mValidators) {
                    if (!validator.isValid(FormEditText.this)) {
                        error = validator.getErrorMessage();
                        break;
                    }
                }
            }
            if (error != null && showUIError) {
                setError(error);
            }
            return error == null;
        }
    }

    private static class PatternValidator extends Validator {
        private final Pattern mPattern;

        PatternValidator(String errorMessage, String regexp) {
            super(errorMessage);
            mPattern = Pattern.compile(regexp);
        }

        @Override
        public boolean isValid(EditText et) {
            return mPattern.matcher(et.getText()).matches();
        }
    }

    static boolean isLuhnValid(String digits) {
        if (!digits.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubled) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
