/*
 * Builds a login form from the third_party_login_popup layout. The logo, intro text, hints, button
 * label and forgot-password link come from overridable getters; each returns null here, so the
 * layout's string resources or a hidden view are used instead. Every constructor runs init, which
 * reads those getters once and wires the listeners. Pressing the button or the keyboard's Go
 * action reads both fields, locks the form and passes the credentials to the subclass's doLogin.
 * The result comes back through an inner callback that updates the form and then forwards to the
 * callback given to setCallback, if there is one.
 */
package com.beldetro.android.caa.sky;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.openbox.WebViewActivity;

public abstract class ThirdPartyLoginView extends RelativeLayout {

    private FormEditText usernameView;
    private FormEditText passwordView;
    private Button loginButton;
    /**
     * The outer listener may stay null. Each result checks it at the moment it arrives, so it can
     * be set after the view is built.
     */
    private LoginCallback callback;

    /**
     * Returning null hides the logo view. Like the other getters below, it is read only once,
     * during construction.
     */
    public Drawable getLogoDrawable() {
        return null;
    }

    public String getIntro() {
        return null;
    }

    public String getButtonText() {
        return null;
    }

    public String getUsernameHint() {
        return null;
    }

    public String getPasswordHint() {
        return null;
    }

    public String getForgotPasswordURL() {
        return null;
    }

    public String getIncorrectMessage() {
        return null;
    }

    /**
     * The form stays locked until the callback's onError is called. onSuccess and onCancel only
     * forward the result and leave the fields and button disabled.
     */
    public abstract void doLogin(String username, String password, LoginCallback callback);

    public abstract String getPageViewPath();

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public ThirdPartyLoginView(Context context) {
        super(context);
        init(context);
    }

    public ThirdPartyLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThirdPartyLoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * This runs after the RelativeLayout constructor but before any subclass constructor body or
     * field initializer. Overrides of the getters called here therefore cannot rely on the
     * subclass's own instance fields.
     */
    private void init(Context context) {
        inflate(context, R.layout.third_party_login_popup, this);
        ImageView logoView = (ImageView) findViewById(R.id.third_party_login_logo);
        Drawable logo = getLogoDrawable();
        if (logo != null) {
            logoView.setImageDrawable(logo);
        } else {
            logoView.setVisibility(GONE);
        }
        TextView introView = (TextView) findViewById(R.id.third_party_login_intro);
        String intro = getIntro();
        if (intro != null) {
            introView.setText(intro);
            introView.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            introView.setVisibility(GONE);
        }
        usernameView = (FormEditText) findViewById(R.id.third_party_login_username);
        String usernameHint = getUsernameHint();
        if (usernameHint != null) {
            usernameView.setHint(usernameHint);
        } else {
            usernameView.setHint(R.string.third_party_login_username);
        }
        passwordView = (FormEditText) findViewById(R.id.third_party_login_password);
        String passwordHint = getPasswordHint();
        if (passwordHint != null) {
            passwordView.setHint(passwordHint);
        } else {
            passwordView.setHint(R.string.third_party_login_password);
        }
        loginButton = (Button) findViewById(R.id.third_party_login_button);
        // The Go key on the password keyboard submits through the button, so both paths share one
        // click handler. Other actions return false and keep their default behaviour.
        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    loginButton.performClick();
                    return true;
                }
                return false;
            }
        });
        String buttonText = getButtonText();
        if (buttonText != null) {
            loginButton.setText(buttonText);
        } else {
            loginButton.setText(R.string.third_party_login_login);
        }
        loginButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // Both values are read before the fields are disabled. Errors from a previous
                // failed attempt are then cleared.
                final String username = usernameView.getEditableText().toString();
                final String password = passwordView.getEditableText().toString();
                // Disabling all three controls blocks a second submission while doLogin is still
                // pending.
                usernameView.setEnabled(false);
                passwordView.setEnabled(false);
                loginButton.setEnabled(false);
                usernameView.setError(null);
                passwordView.setError(null);
                doLogin(username, password, new LoginCallback() {
                    @Override public void onSuccess() {
                        if (ThirdPartyLoginView.this.callback != null) {
                            ThirdPartyLoginView.this.callback.onSuccess();
                        }
                    }

                    @Override public void onError(String message) {
                        // On failure the password is cleared, the same message is shown on both
                        // fields, and the form is unlocked for another attempt before the outer
                        // callback hears of it.
                        passwordView.setText("");
                        usernameView.setError(message);
                        passwordView.setError(message);
                        usernameView.setEnabled(true);
                        passwordView.setEnabled(true);
                        loginButton.setEnabled(true);
                        if (ThirdPartyLoginView.this.callback != null) {
                            ThirdPartyLoginView.this.callback.onError(message);
                        }
                    }

                    @Override public void onCancel() {
                        if (ThirdPartyLoginView.this.callback != null) {
                            ThirdPartyLoginView.this.callback.onCancel();
                        }
                    }
                });
            }
        });
        TextView forgotView = (TextView) findViewById(R.id.third_party_login_forgot);
        // The URL getter is called again on each click, so the link opens whatever it returns at
        // that moment. A null here hides the link entirely.
        if (getForgotPasswordURL() != null) {
            forgotView.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    new WebViewActivity.IntentBuilder(v.getContext(),
                            ThirdPartyLoginView.this.getForgotPasswordURL())
                    .setRedirectionPermitted(true)
                    .startActivity();
                }
            });
        } else {
            forgotView.setVisibility(GONE);
        }
    }

    /**
     * Subclasses use this to report doLogin's outcome. The outer caller set through setCallback
     * receives the same three outcomes after the form has reacted.
     */
    public interface LoginCallback {
        public void onSuccess();
        public void onError(String message);
        public void onCancel();
    }

}
