/*
 * Wraps the date-of-birth FormEditText of a signup form. Focusing or clicking the field opens a
 * DatePickerDialog, and the picked date is written back as text in the locale's long date format.
 * The same DateFormat parses that text for getDateOfBirth, for the validator and for the picker's
 * starting date, so the text is the only place the date is kept. After each pick the field is
 * revalidated and the OnDateSetListener is notified. An info target opens a dialog with the same
 * message the validator uses as its error.
 */
package com.beldetro.android.caa.setup.view;

import android.app.DatePickerDialog;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.andreabaccega.formedittextvalidator.Validator;
import com.andreabaccega.widget.FormEditText;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.utils.KeyboardUtils;
import com.beldetro.android.caa.utils.Logger;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateOfBirthField {
	private static final int ALLOWED_AGE = 13;
	/**
	 * When the field is empty, the picker opens ten years before today.
	 */
	private static final int DEFAULT_OFFSET_YEAR = -10;
	private final DateFormat mDateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG, Locale.getDefault());
	private FormEditText mDateOfBirthEditText;
	private View mRootView;
	private FragmentActivity mActivity;
	private OnDateSetListener mCalback; 

	public DateOfBirthField(View rootView,  FragmentActivity activity,
			OnDateSetListener callback) {
		super();
		mCalback = callback;
		this.mActivity = activity;
		this.mRootView = rootView;
		mDateOfBirthEditText = (FormEditText) rootView.findViewById(R.id.date_of_birth_edit);
		mDateOfBirthEditText.addValidator(createDobValidator());
		mDateOfBirthEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showDatePicker();
				}
			}
		});

		mDateOfBirthEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});		 
		rootView.findViewById(R.id.date_info_click_target).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SimpleDialogFragment.createBuilder(v.getContext(), mActivity.getSupportFragmentManager())
				.setTitle(R.string.signup_dob_info_title).setMessage(R.string.signup_dob_info_message)
				.setPositiveButtonText(R.string.dialog_done).show();
			}
		});
	}

	public boolean isEmpty() {
		return TextUtils.isEmpty(mDateOfBirthEditText.getText().toString());
	}

	public boolean isValid(boolean showError) {
		return mDateOfBirthEditText.getEditTextValidator().testValidity(showError);
	}

	public Calendar getDateOfBirth() {
		Calendar dateOfBirth = null;

		// Empty text gives null, but unparseable text gives the current time. The Calendar is
		// created before parsing and is left unchanged when parsing fails.
		if (TextUtils.isEmpty(mDateOfBirthEditText.getText())) {
			dateOfBirth = null;
		} else {
			dateOfBirth = Calendar.getInstance();
			try {
				dateOfBirth.setTime(mDateFormat.parse(mDateOfBirthEditText.getText().toString()));
			} catch (ParseException ex) {
				Logger.e("zsetup",
						String.format("Error parsing date format: %s", mDateOfBirthEditText.getText().toString()), ex);
			}
		}

		return dateOfBirth;
	}

	public void setDate(Calendar date) {
		if (date != null) {
			mDateOfBirthEditText.setText(mDateFormat.format(date.getTime()));
		} else {
			mDateOfBirthEditText.setText("");
		}
	}
	private Validator createDobValidator() {
		// Unparseable text, including empty text, fails. Otherwise the date must be strictly
		// before now minus 13 years. A 13th birthday that falls today passes, except at exactly
		// midnight, because the parsed date is midnight while the limit carries the current time
		// of day.
		return new Validator(mActivity.getString(R.string.signup_dob_info_message)) {

			@Override
			public boolean isValid(EditText et) {
				Calendar calendar = Calendar.getInstance();
				boolean valid = false;
				try {
					calendar.setTime(mDateFormat.parse(mDateOfBirthEditText.getText().toString()));
				} catch (ParseException e) {
					return valid;
				}

				Calendar calendarLimit = Calendar.getInstance();
				calendarLimit.add(Calendar.YEAR, -ALLOWED_AGE);

				valid = calendar.before(calendarLimit);
				return valid;
			}
		};
	}
	private void showDatePicker() {
		KeyboardUtils.hideKeyboard(mActivity);
		// The keyboard is hidden first, and the dialog opens 100 ms later on the root view's
		// message queue.
		mRootView.postDelayed(new Runnable() {

			@Override
			public void run() {
				Calendar calendar = Calendar.getInstance();

				// if the field is empty set default year
				if (TextUtils.isEmpty(mDateOfBirthEditText.getText().toString())) {
					calendar.add(Calendar.YEAR, DEFAULT_OFFSET_YEAR);
				} else {
					// initialise the date picker with the date set in the field
					try {
						// If the text cannot be parsed, the picker keeps today's date.
						calendar.setTime(mDateFormat.parse(mDateOfBirthEditText.getText().toString()));
					} catch (java.text.ParseException e) {
						;// Do nothing
					}
				}

				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog dateDialog = new DatePickerDialog(mActivity, datePickerListener, year, month,
						day);
				dateDialog.show();
			}
		}, 100);
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when a date is picked in the dialog execute this code
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Clears any earlier error before writing the new text, so testValidity shows an error
			// only if the new date is too recent.
			mDateOfBirthEditText.setError(null, null);
			setDate(new GregorianCalendar(year, month, day));
			mDateOfBirthEditText.testValidity();
			// mCalback must not be null. It is called whether or not the picked date passed
			// validation.
			mCalback.onDateSet();
		}
	};
	public static interface OnDateSetListener {
		public void onDateSet();
	}
}
