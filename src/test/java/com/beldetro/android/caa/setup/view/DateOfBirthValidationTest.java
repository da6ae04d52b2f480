/*
 * Builds the date-of-birth field from its layout inside a Robolectric activity and checks its
 * rules in order. An empty field fails with a required error that differs from the age message. A
 * date twelve years back fails silently when errors are not shown, and with the age message when
 * they are. A date twenty years back passes and reads back with the same year.
 */
package com.beldetro.android.caa.setup.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.beldetro.android.caa.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The sign-up form's date of birth field validates: it is required, and the user must be over 13. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateOfBirthValidationTest {

    @Test
    public void requiredAndOverThirteen() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View root = View.inflate(activity, R.layout.setup_signup_field_date_of_birth, null);
        DateOfBirthField field = new DateOfBirthField(root, activity, null);
        EditText edit = (EditText) root.findViewById(R.id.date_of_birth_edit);

        assertTrue(field.isEmpty());
        // Passing true makes the field put its error on the edit text, which the next lines read
        // and compare with the age message.
        assertFalse(field.isValid(true));
        String required = edit.getError().toString();
        assertFalse(required.equals(activity.getString(R.string.signup_dob_info_message)));

        Calendar twelve = Calendar.getInstance();
        twelve.add(Calendar.YEAR, -12);
        field.setDate(twelve);
        // The required error from the empty check is still set, so it is cleared first; otherwise
        // the null check below would see it.
        edit.setError(null);
        assertFalse(field.isValid(false));
        assertNull(edit.getError());
        assertFalse(field.isValid(true));
        assertEquals(activity.getString(R.string.signup_dob_info_message), edit.getError().toString());

        Calendar twenty = Calendar.getInstance();
        twenty.add(Calendar.YEAR, -20);
        field.setDate(twenty);
        assertTrue(field.isValid(true));
        assertEquals(twenty.get(Calendar.YEAR), field.getDateOfBirth().get(Calendar.YEAR));
    }
}
