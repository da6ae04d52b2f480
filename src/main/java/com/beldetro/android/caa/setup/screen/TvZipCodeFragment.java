/*
 * Setup screen where the user types a five-digit ZIP code on an on-screen keypad and has it
 * checked by LocationServiceManager. Key presses go through padClick, which edits the prompt via
 * setZipcodeText. Reaching five digits starts validateZipCode, which locks the keypad and, when a
 * location is found, saves the code on TvSetupController and moves to TV_MASTER_PROVIDER. A
 * not-found result turns the text red, and an error just unlocks the keypad. resetFragment bumps
 * mZipLookupGeneration so that answers to lookups started before a clear or reset are ignored.
 */
package com.beldetro.android.caa.setup.screen;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.locationservice.LocationServiceManager;
import com.beldetro.android.caa.config.locationservice.model.LocationResponse;
import com.beldetro.android.caa.setup.SetupWorkflow;

import epg.CurrentProviderManager;
import epg.EpgProviderRegionManager;

public class TvZipCodeFragment extends BaseSetupFragment {

    /**
     * Digit count that caps the prompt's input filter, blocks further digits in padClick and
     * triggers validation in setZipcodeText.
     */
    private static final int ZIPCODE_LENGTH = 5;

    private Button mPad0;
    private Button mPad1;
    private Button mPad2;
    private Button mPad3;
    private Button mPad4;
    private Button mPad5;
    private Button mPad6;
    private Button mPad7;
    private Button mPad8;
    private Button mPad9;
    private ImageButton mPadDel;
    private ImageButton mPadClear;
    private ProgressBar mLoadingView;
    private TextView mTxtZipcodePrompt;

    private EpgProviderRegionManager mTmsProviderRegionManager;
    private LocationServiceManager mLocationServiceManager;
    /**
     * Lookup token: resetFragment increments it and each lookup captures its value, so a callback
     * whose captured value no longer matches belongs to a superseded lookup and returns early.
     */
    private int mZipLookupGeneration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.setup_select_zipcode, container, false);

        mTmsProviderRegionManager = BeldetroApplication.get(EpgProviderRegionManager.class);
        mLocationServiceManager = BeldetroApplication.get(LocationServiceManager.class);

        String prefix = getString(R.string.setup_current_provider);
        CharSequence currentProvider = BeldetroApplication.get(CurrentProviderManager.class).getCurrentTVGuideSource(prefix);
        TextView subtitle = (TextView) mainView.findViewById(R.id.setup_zipcode_subtitle);
        subtitle.setText(currentProvider);

        mTxtZipcodePrompt = (TextView) mainView.findViewById(R.id.setup_zipcode_prompt);
        // The length filter keeps any text set on the prompt to five characters, matching the
        // keypad's own limit.
        mTxtZipcodePrompt.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(ZIPCODE_LENGTH)});

        mPad0 = (Button) mainView.findViewById(R.id.setup_zipcodepad_0);
        mPad0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                padClick(0);
            }
        });
        mPad1 = (Button) mainView.findViewById(R.id.setup_zipcodepad_1);
        mPad1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                padClick(1);
            }
        });
        mPad2 = (Button) mainView.findViewById(R.id.setup_zipcodepad_2);
        mPad2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                padClick(2);
            }
        });
        mPad3 = (Button) mainView.findViewById(R.id.setup_zipcodepad_3);
        mPad3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                padClick(3);
            }
        });
        mPad4 = (Button) mainView.findViewById(R.id.setup_zipcodepad_4);
        mPad4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                padClick(4);
            }
        });
        mPad5 = (Button) mainView.findViewById(R.id.setup_zipcodepad_5);
        mPad5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                padClick(5);
            }
        });
        mPad6 = (Button) mainView.findViewById(R.id.setup_zipcodepad_6);
        mPad6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                padClick(6);
            }
        });
        mPad7 = (Button) mainView.findViewById(R.id.setup_zipcodepad_7);
        mPad7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                padClick(7);
            }
        });
        mPad8 = (Button) mainView.findViewById(R.id.setup_zipcodepad_8);
        mPad8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                padClick(8);
            }
        });
        mPad9 = (Button) mainView.findViewById(R.id.setup_zipcodepad_9);
        mPad9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                padClick(9);
            }
        });
        mPadDel = (ImageButton) mainView.findViewById(R.id.setup_zipcodepad_del);
        mPadDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is the delete code, which padClick treats as removing the last digit.
                padClick(-1);
            }
        });

        mPadClear = (ImageButton) mainView.findViewById(R.id.setup_zipcode_clear);
        mPadClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear goes through resetFragment, so besides emptying the text it also
                // invalidates any pending lookup.
                resetFragment();
            }
        });

        mLoadingView = (ProgressBar) mainView.findViewById(R.id.setup_zipcode_loading);

        return mainView;
    }
    @Override
    protected void onForwardResume() {
        super.onForwardResume();
        // Entering or returning to this screen always starts from a reset prompt, after which init
        // may refill it.
        init();
    }

    @Override
    protected void onBackResume() {
        init();
        super.onBackResume();
    }

    private void init(){
        resetFragment();
        // A previously saved ZIP code is shown only once provider setup has finished; it is
        // displayed without a new lookup, so Next is enabled straight away.
        if (mAppPreferences.isProviderSetupFinished()) {
            String zipcode = mTvSetupController.getZipCode();
            if (zipcode != null) {
                mTxtZipcodePrompt.setText(zipcode);
                mPadClear.setVisibility(View.VISIBLE);
                setSkipButtonEnabled(true);
            } else {
                setSkipButtonEnabled(false);
            }
        }
    }
    @Override
    public boolean onSkipButtonClicked(){
        // Next submits the prompt text without a lookup; within this class Next is enabled only
        // after a successful lookup or when init restores a saved code.
        onZipCodeValid(mTxtZipcodePrompt.getText().toString());
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        setSkipButtonText(R.string.setup_next_btn_next);
        setTitle(R.string.setup_setup);

        // Pads are re-enabled here because onZipCodeValid disables them before navigating away,
        // and a user coming back would otherwise find a locked keypad.
        enablePads(true);
    }

    private void onZipCodeValid(String zipCode) {
        mTvSetupController.setZipCode(zipCode);
        enablePads(false);

        mSetupNavigationListener.addToHistory(true);
        mSetupNavigationListener.next(SetupWorkflow.State.TV_MASTER_PROVIDER,true);
    }

    private void resetFragment(){
        // Cancelling the provider-region load and bumping the generation together drop work tied
        // to the previous code; a location lookup still in flight will see the changed generation
        // and ignore its result.
        mTmsProviderRegionManager.cancelLoad();
        mZipLookupGeneration++;

        mTxtZipcodePrompt.setText("");
        // The color is reset because a not-found lookup leaves the text red.
        mTxtZipcodePrompt.setTextColor(getResources().getColor(R.color.text_darkgrey));
        mLoadingView.setVisibility(View.GONE);
        mPadClear.setVisibility(View.GONE);
        setSkipButtonEnabled(false);
    }
    private void setZipcodeText(String text) {
        mTxtZipcodePrompt.setText(text);
        // The clear button shows only when there is text to clear, and the fifth digit immediately
        // starts validation.
        mPadClear.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
        if (text.length() == ZIPCODE_LENGTH) {
            validateZipCode(text);
        }
    }

    private void padClick(int num) {
        String zipcode = mTxtZipcodePrompt.getText().toString();

        // Typing a digit into a full code starts over: the reset empties the prompt and the
        // recursive call then appends the digit, so 12345 followed by 7 leaves 7.
        if (zipcode.length() == ZIPCODE_LENGTH && num != -1){
            resetFragment();
            padClick(num);
        } else {
            int len = zipcode.length();
            if (num != -1 && len < ZIPCODE_LENGTH) {
                zipcode += num;
                setZipcodeText(zipcode);
            } else if (len > 0) {
                setZipcodeText(zipcode.substring(0, len - 1));
                // Removing a digit drops the code below five, so Next is disabled and any red
                // not-found color is cleared; for example, 12345 becomes 1234.
                setSkipButtonEnabled(false);
                mTxtZipcodePrompt.setTextColor(getResources().getColor(R.color.text_darkgrey));
            }
        }
    }

    private void enablePads(boolean enabled) {
        mPad0.setEnabled(enabled);
        mPad1.setEnabled(enabled);
        mPad2.setEnabled(enabled);
        mPad3.setEnabled(enabled);
        mPad4.setEnabled(enabled);
        mPad5.setEnabled(enabled);
        mPad6.setEnabled(enabled);
        mPad7.setEnabled(enabled);
        mPad8.setEnabled(enabled);
        mPad9.setEnabled(enabled);
        mPadDel.setEnabled(enabled);
        mPadClear.setEnabled(enabled);
    }

    private void validateZipCode(final String zipCode) {
        // The generation is captured now and checked in every callback together with isResumed, so
        // a result that arrives after a reset, or while the screen is not resumed, changes
        // nothing.
        final int generation = mZipLookupGeneration;
        mLoadingView.setVisibility(View.VISIBLE);
        mPadClear.setVisibility(View.GONE);
        // The keypad is locked until an answer comes back, so the code cannot change during the
        // lookup.
        enablePads(false);

        mLocationServiceManager.loadLocationByZipcode(zipCode, new LocationServiceManager.LocationListener() {
            @Override
            public void onLocationSuccess(LocationResponse location) {
                if(!isResumed() || generation != mZipLookupGeneration) {
                    return;
                }
                // onZipCodeValid saves the code and navigates on; the lines after it restore this
                // screen's controls, but the pads stay locked until onResume.
                onZipCodeValid(zipCode);
                mLoadingView.setVisibility(View.GONE);
                mPadClear.setVisibility(View.VISIBLE);
                setSkipButtonEnabled(true);
            }

            @Override
            public void onLocationNotFound() {
                if(!isResumed() || generation != mZipLookupGeneration) {
                    return;
                }
                // Red text marks the code as unknown, and the pads are unlocked so the user can
                // delete or retype.
                mTxtZipcodePrompt.setTextColor(Color.RED);
                setSkipButtonEnabled(false);
                mLoadingView.setVisibility(View.GONE);
                mPadClear.setVisibility(View.VISIBLE);
                enablePads(true);
            }

            @Override
            public void onLocationError() {
                if(!isResumed() || generation != mZipLookupGeneration) {
                    return;
                }
                // A lookup error leaves the text color unchanged and just unlocks the keypad;
                // deleting a digit and retyping the fifth one retries.
                setSkipButtonEnabled(false);
                mLoadingView.setVisibility(View.GONE);
                mPadClear.setVisibility(View.VISIBLE);
                enablePads(true);
            }
        });
    }

    @Override
    void trackPageView() {
        mEasyTracker.trackPageView("/setup/select-zipcode");
    }
}
