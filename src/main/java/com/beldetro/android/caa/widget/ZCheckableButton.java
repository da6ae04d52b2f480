/*
 * A horizontal layout that acts as a two-state button: it inflates a child image view and text
 * view and swaps their drawable, text and text color between checked and unchecked values. Those
 * values come from XML attributes or from code. A click toggles the state unless that is switched
 * off. A change can run a bounce-out, a bounce-in, or an out-then-in animation that swaps the
 * content between its two halves and sets the enabled state when the bounce-in ends. A listener is
 * told of changes made with fireListener true, and the checked flag survives instance-state saving
 * through SavedState.
 */
package com.beldetro.android.caa.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.AnimationUtils;
import com.beldetro.android.caa.ui.shared.ForegroundLinearLayout;

public class ZCheckableButton extends ForegroundLinearLayout implements Checkable {

    //region Fields
    private final Context mContext;

    private TextView mTextView;
    private ImageView mImageView;

    private OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * When false, clicks still reach click listeners but leave the checked state unchanged.
     */
    private boolean mIsUserClickPerformingToggleAction = true;
    /**
     * Enabled state applied when the bounce-in ends after setChecked(boolean), toggle, a click or
     * a state restore.
     */
    private boolean mFinalEnabledStateAfterUserClick = true;

    private String mUnCheckedText;
    private String mCheckedText;
    private Drawable mUnCheckedDrawable;
    private Drawable mCheckedDrawable;

    /**
     * True once both texts are non-empty; until then updateText leaves the text view alone.
     */
    private boolean mIsTextSet;
    /**
     * True once both drawables are non-null; until then updateImage leaves the image view alone.
     */
    private boolean mIsImageSet;
    /**
     * The logical state, which changes at once in setChecked, while the visible content may lag
     * behind an animation.
     */
    private boolean mIsChecked;

    /**
     * Both colors are loaded in init from fixed color resources, not from XML.
     */
    private int mUnCheckedTextColor;
    private int mCheckedTextColor;
    //endregion

    //region Constructors

    public ZCheckableButton(final Context context, final AttributeSet attrs) {

        super(context, attrs);
        mContext = context;
        // init runs after the parent constructor, since it inflates children into this layout.
        init(attrs);
    }

    public ZCheckableButton(final Context context, final AttributeSet attrs, final int defStyle) {

        super(context, attrs, defStyle);
        mContext = context;
        init(attrs);
    }

    public ZCheckableButton(final Context context) {

        // With no attributes, the texts and drawables come only from setTexts, setDrawables or
        // setupButton.
        this(context, null);
    }
    //endregion

    //region Checkable

    @Override
    public boolean performClick() {

        // Toggling first means click listeners run by super.performClick already see the new
        // state.
        if (mIsUserClickPerformingToggleAction) {
            toggle();
        }

        return super.performClick();
    }

    /**
     * Sets the checked state, animating the button out and back in and firing the listener
     */
    @Override
    public void setChecked(final boolean checked) {

        // Goes through the full form with the listener fired and the out-in animation, so toggle,
        // clicks and state restore all animate.
        setChecked(checked, true, AnimationType.OUT_IN, mFinalEnabledStateAfterUserClick);
    }

    @Override
    public boolean isChecked() {

        return this.mIsChecked;
    }

    @Override
    public void toggle() {

        setChecked(!this.mIsChecked);
    }
    //endregion

    //region Public
    public void setDrawables(final int unCheckedId, final int checkedId) {

        // Both drawables must be present for the image to show; updateButtonView then recomputes
        // padding and redraws the current state.
        mUnCheckedDrawable = getResources().getDrawable(unCheckedId);
        mCheckedDrawable = getResources().getDrawable(checkedId);
        updateButtonView();
    }

    public void setTexts(final int unCheckedId, final int checkedId) {

        mUnCheckedText = getResources().getString(unCheckedId);
        mCheckedText = getResources().getString(checkedId);
        updateButtonView();
    }

    /**
     * Gathers resource ids for setupButton; ids left unset stay 0, and visibility defaults to
     * VISIBLE.
     */
    public static class ZCheckableButtonSetupValuesBuilder {
        private OnCheckedChangeListener onCheckedChangeListener;
        private int unCheckedDrawableResId;
        private int checkedDrawableResId;
        private int unCheckedTextResId;
        private int checkedTextResId;
        private int initialVisibility = View.VISIBLE;

        public ZCheckableButtonSetupValuesBuilder setOnCheckedChangeListener(final OnCheckedChangeListener onCheckedChangeListener) {
            this.onCheckedChangeListener = onCheckedChangeListener;
            return this;
        }

        public ZCheckableButtonSetupValuesBuilder setInitialVisibility(int visibility) {
            this.initialVisibility = visibility;
            return this;
        }

        public ZCheckableButtonSetupValuesBuilder setDrawableResIds(final int unCheckedId, final int checkedId) {
            this.unCheckedDrawableResId = unCheckedId;
            this.checkedDrawableResId = checkedId;
            return this;
        }

        public ZCheckableButtonSetupValuesBuilder setTextResIds(final int unCheckedId, final int checkedId) {
            this.unCheckedTextResId = unCheckedId;
            this.checkedTextResId = checkedId;
            return this;
        }

        public ZCheckableButtonSetupValues build() {
            return new ZCheckableButtonSetupValues(onCheckedChangeListener, unCheckedDrawableResId, checkedDrawableResId, unCheckedTextResId, checkedTextResId, initialVisibility);
        }
    }

    /**
     * Immutable values that setupButton reads directly through their private fields.
     */
    public static class ZCheckableButtonSetupValues {
        private final OnCheckedChangeListener onCheckedChangeListener;
        private final int unCheckedDrawableResId;
        private final int checkedDrawableResId;
        private final int unCheckedTextResId;
        private final int checkedTextResId;
        private final int initialVisibility;

        private ZCheckableButtonSetupValues(final OnCheckedChangeListener onCheckedChangeListener,
                                            final int unCheckedDrawableResId,
                                            final int checkedDrawableResId,
                                            final int unCheckedTextResId,
                                            final int checkedTextResId,
                                            final int initialVisibility) {
            this.onCheckedChangeListener = onCheckedChangeListener;
            this.unCheckedDrawableResId = unCheckedDrawableResId;
            this.checkedDrawableResId = checkedDrawableResId;
            this.unCheckedTextResId = unCheckedTextResId;
            this.checkedTextResId = checkedTextResId;
            this.initialVisibility = initialVisibility;
        }

        public int getInitialVisibility() {
            return initialVisibility;
        }
    }

    /**
     * Each of the four resource ids is looked up directly, so all must name real resources. The
     * checked state is not changed here, and the listener given replaces any earlier one, even
     * when it is null.
     */
    public void setupButton(final ZCheckableButtonSetupValues setupValues) {

        // Visibility is only set when it differs from the current value.
        if (getVisibility() != setupValues.initialVisibility) {
            setVisibility(setupValues.initialVisibility);
        }

        mUnCheckedDrawable = getResources().getDrawable(setupValues.unCheckedDrawableResId);
        mCheckedDrawable = getResources().getDrawable(setupValues.checkedDrawableResId);
        mUnCheckedText = getResources().getString(setupValues.unCheckedTextResId);
        mCheckedText = getResources().getString(setupValues.checkedTextResId);
        mOnCheckedChangeListener = setupValues.onCheckedChangeListener;
        updateButtonView();
    }

    public void setIsUserClickPerformingToggleAction(final boolean isAction) {

        this.mIsUserClickPerformingToggleAction = isAction;
    }

    public void setFinalEnabledStateAfterUserClick(final boolean isEnabled) {

        this.mFinalEnabledStateAfterUserClick = isEnabled;
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener onCheckedChangeListener) {

        this.mOnCheckedChangeListener = onCheckedChangeListener;
    }

    public enum AnimationType { NONE, IN, OUT, OUT_IN }

    /**
     * fireListener chooses whether to notify the listener, animationType how to animate, and
     * finalEnabledState the enabled state applied once a bounce-in ends.
     */
    public void setChecked(final boolean state, final boolean fireListener, final AnimationType animationType, final boolean finalEnabledState) {

        //stop if the state is the same and we dont want the IN to happen always
        if (mIsChecked == state && animationType != AnimationType.IN) {
            // Example: calling with the current state and OUT_IN returns here with no animation
            // and no listener call.
            return;
        }

        // The state is committed before any animation starts, so isChecked reports the new value
        // while the animation runs.
        this.mIsChecked = state;
        switch (animationType) {
            case NONE:
                //perform clean set and no animation at all (on creation for instance)
                updateImage();
                updateText();

                break;
            case IN:
                //perform an in animation (when animation in sequence out is already performed)
                updateImage();
                updateText();
                animateIn(finalEnabledState);
                break;
            case OUT:
                //perform only an OUT animation
                animateOut();
                break;
            case OUT_IN:
                //perform an OUT animation and then switch the values and continue with the IN animation
                animateOut(new AnimationUtils.AnimatorEndCallback() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {

                        updateImage();
                        updateText();
                        animateIn(finalEnabledState);
                    }
                });
                break;
            default:
                updateImage();
                updateText();
        }

        // The listener is called right after the animation starts, before the OUT_IN content swap,
        // and receives the new state.
        if (fireListener && mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, this.mIsChecked);
        }
    }
    //endregion

    //region Initialization
    private void init(final AttributeSet attrs) {

        // Stays false when there are no attributes, so the default foreground is then applied.
        boolean isForegroundSet = false;
        //reads the drawables and strings from xml
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ZCheckableButton);
            mUnCheckedText = typedArray.getString(R.styleable.ZCheckableButton_unCheckedText);
            mCheckedText = typedArray.getString(R.styleable.ZCheckableButton_checkedText);
            mUnCheckedDrawable = typedArray.getDrawable(R.styleable.ZCheckableButton_unCheckedDrawable);
            mCheckedDrawable = typedArray.getDrawable(R.styleable.ZCheckableButton_checkedDrawable);
            typedArray.recycle();

            //check if foreground is set as this is changed by default
            typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ForegroundLinearLayout);
            // Only the android:foreground attribute is checked, read through the parent layout's
            // styleable.
            isForegroundSet = typedArray.hasValue(R.styleable.ForegroundLinearLayout_android_foreground);
            typedArray.recycle();
        }

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        if (!isForegroundSet) {
            // The touch-state foreground is used only when XML gave none.
            setForeground(R.drawable.foreground_coral_touch_states);
        }

        //get the colors from resources
        mCheckedTextColor = getResources().getColor(R.color.bmy_coral);
        mUnCheckedTextColor = getResources().getColor(R.color.zbxMediumGrayColor);

        //inflate the views and take the references
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        // The layout is attached to this view, so its image and text views can be found directly
        // below.
        inflater.inflate(R.layout.button_zee_check, this, true);
        mImageView = (ImageView) findViewById(R.id.button_zee_check_image);
        mTextView = (TextView) findViewById(R.id.button_zee_check_text);

        //make the button clickable
        setClickable(true);

        //update the info regarding textures
        updateButtonView();
    }
    //endregion

    //region UI
    private void updateButtonView() {
        //verify the availability of text and drawables
        if (!TextUtils.isEmpty(mUnCheckedText) && !TextUtils.isEmpty(mCheckedText)) {
            // These flags are only raised, never cleared, so a later empty text or null drawable
            // does not stop updates to that child.
            mIsTextSet = true;
        }

        if ((mUnCheckedDrawable != null) && (mCheckedDrawable != null)) {
            mIsImageSet = true;
        }

        //if we have both drawable and text, then put the necessary padding to the left
        final boolean bothImageAndText = mIsTextSet && mIsImageSet;
        if (bothImageAndText) {
            // Left padding separates the text from the image; with text only it is zeroed, and
            // with an image only it is left as it is.
            mTextView.setPadding(getResources().getDimensionPixelSize(R.dimen.padding), 0, 0, 0);
        } else if (mIsTextSet && !mIsImageSet) {
            mTextView.setPadding(0, 0, 0, 0);
        }

        updateText();
        updateImage();
    }

    private void animateIn(final boolean finalEnabledState) {

        AnimationUtils.runAnimatorWithEndCallback(AnimationUtils.createBounceInAnim(this), new AnimationUtils.AnimatorEndCallback() {
            @Override
            public void onAnimationEnd(final Animator animation) {

                // The enabled state is applied only when the bounce-in ends; in OUT_IN that comes
                // after both animations.
                setEnabled(finalEnabledState);
            }
        });
    }

    private void animateOut(final AnimationUtils.AnimatorEndCallback animatorEndCallback) {

        AnimationUtils.runAnimatorWithEndCallback(AnimationUtils.createBounceOutAnim(this), animatorEndCallback);
    }

    private void animateOut() {

        // Started without an end callback, so nothing follows this bounce-out.
        AnimationUtils.createBounceOutAnim(this).start();
    }

    private void updateText() {

        if (mIsTextSet) {
            if (mTextView.getVisibility() != View.VISIBLE) {
                // The child is made visible the first time its content is applied.
                mTextView.setVisibility(View.VISIBLE);
            }
            mTextView.setText(mIsChecked ? mCheckedText : mUnCheckedText);

            //changes the text color based on the state
            mTextView.setTextColor(mIsChecked ? mCheckedTextColor : mUnCheckedTextColor);
        }
    }

    private void updateImage() {

        if (mIsImageSet) {
            if (mImageView.getVisibility() != View.VISIBLE) {
                mImageView.setVisibility(View.VISIBLE);
            }
            // The drawable shown follows mIsChecked, so it reflects the state committed in
            // setChecked.
            mImageView.setImageDrawable(mIsChecked ? mCheckedDrawable : mUnCheckedDrawable);
        }
    }
    //endregion

    //region State Management
    @Override
    public Parcelable onSaveInstanceState() {

        //begin boilerplate code that allows parent classes to save state
        final Parcelable superState = super.onSaveInstanceState();
        // The parent's state is wrapped so the layout's own state is saved along with the flag.
        final SavedState ss = new SavedState(superState);
        //end
        ss.checked = isChecked();

        return ss;
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {

        // Expects the Parcelable built by onSaveInstanceState; any other type fails this cast.
        final SavedState ss = (SavedState)state;

        super.onRestoreInstanceState(ss.getSuperState());
        // Restoring through setChecked animates and fires the listener, but only when the saved
        // value differs from the current one.
        setChecked(ss.checked);
        requestLayout();
    }

    static class SavedState extends BaseSavedState {
        boolean checked;

        SavedState(final Parcelable superState) {

            super(superState);
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {

            super.writeToParcel(out, flags);
            // Written as a boxed Boolean after the parent state; the Parcel constructor reads it
            // back in the same order.
            out.writeValue(checked);
        }

        @Override
        public String toString() {

            return "ZCheckableButton.SavedState{" +
                           Integer.toHexString(System.identityHashCode(this)) +
                           " checked=" + checked + "}";
        }

        private SavedState(final Parcel in) {

            super(in);
            // Unboxes the value written by writeToParcel; a null class loader is enough for a
            // Boolean.
            checked = (Boolean)in.readValue(null);
        }

        /**
         * Lets the framework rebuild SavedState from a parcel when state is restored.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(final Parcel in) {

                return new SavedState(in);
            }

            public SavedState[] newArray(final int size) {

                return new SavedState[size];
            }
        };
    }
    //endregion

    //region Interfaces
    public interface OnCheckedChangeListener {
        /**
         * Receives the button and its new checked state.
         */
        void onCheckedChanged(final ZCheckableButton zCheckableButton, final boolean isChecked);
    }
    //endregion
}
