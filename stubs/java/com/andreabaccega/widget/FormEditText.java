/*
 * Stand-in for android-form-edittext's FormEditText (com.andreabaccega.widget), which Maven Central
 * does not serve: an EditText whose testValidity() checks what its layout sets (app:emptyAllowed,
 * app:testType, app:customRegexp, app:testErrorString, app:emptyErrorString; the attributes are
 * declared in res/values/attrs_form_edittext.xml) and shows the failure with setError.
 */
package com.andreabaccega.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.widget.EditText;

public class FormEditText extends EditText {

    // app:testType values (the same numbers as the library's enum)
    private static final int TEST_REGEXP = 0;
    private static final int TEST_NUMERIC = 1;
    private static final int TEST_EMAIL = 4;
    private static final int TEST_PHONE = 6;
    private static final int TEST_NOCHECK = 10;

    private boolean emptyAllowed;
    private int testType = TEST_NOCHECK;
    private String customRegexp;
    private String testErrorString;
    private String emptyErrorString;

    public FormEditText(Context context) {
        super(context);
    }

    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public FormEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = obtain(attrs, "emptyAllowed");
        if (a != null) {
            emptyAllowed = a.getBoolean(0, false);
            a.recycle();
        }
        a = obtain(attrs, "testType");
        if (a != null) {
            testType = a.getInt(0, TEST_NOCHECK);
            a.recycle();
        }
        customRegexp = readString(attrs, "customRegexp");
        testErrorString = readString(attrs, "testErrorString");
        emptyErrorString = readString(attrs, "emptyErrorString");
    }

    /** The layout's value of the app attribute with this name, looked up by name. */
    private TypedArray obtain(AttributeSet attrs, String name) {
        int id = getResources().getIdentifier(name, "attr", getContext().getPackageName());
        return id == 0 ? null : getContext().obtainStyledAttributes(attrs, new int[]{id});
    }

    private String readString(AttributeSet attrs, String name) {
        TypedArray a = obtain(attrs, name);
        if (a == null) {
            return null;
        }
        String value = a.getString(0);
        a.recycle();
        return value;
    }

    /**
     * Runs the checks set on this field; on failure the error is shown on the field and false is
     * returned. An empty field passes only when empty is allowed, and then skips the other checks.
     */
    public boolean testValidity() {
        String text = getText().toString();
        if (text.length() == 0) {
            if (emptyAllowed) {
                return true;
            }
            setError(emptyErrorString != null ? emptyErrorString : "This field cannot be empty");
            return false;
        }
        boolean valid;
        String defaultError;
        switch (testType) {
            case TEST_REGEXP:
                valid = customRegexp == null || text.matches(customRegexp);
                defaultError = "Invalid value";
                break;
            case TEST_NUMERIC:
                valid = TextUtils.isDigitsOnly(text);
                defaultError = "Only numeric digits allowed";
                break;
            case TEST_EMAIL:
                valid = Patterns.EMAIL_ADDRESS.matcher(text).matches();
                defaultError = "Invalid email address";
                break;
            case TEST_PHONE:
                valid = Patterns.PHONE.matcher(text).matches();
                defaultError = "Phone number not valid";
                break;
            default:
                valid = true;
                defaultError = null;
                break;
        }
        if (!valid) {
            setError(testErrorString != null ? testErrorString : defaultError);
        }
        return valid;
    }
}
