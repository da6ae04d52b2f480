package com.beldetro.android.caa.authentication.callbacks;

/**
 * Callback class that contains the results of a login operation.
 */
public interface LoginCallback {

    /**
     * Callback when log in successful.
     * @param beldetroNewUser whether the user is new to Beldetro
     */
    void onSuccess(boolean beldetroNewUser);

    /**
     * Callback when log in failed.
     * @param errorProblemType the code catch on log in
     * @param errorTitle error title
     */
    void onError(int errorProblemType, String errorTitle);

    /**
     * Callback when log in failed because no (Internet) connectivity or timeout.
     */
    void onNoInternetConnectionError();

    /**
     * Callback when dialog dismissed.
     * @param isLoginSuccess true if dismissed after log in successfully, false otherwise
     */
    void onDialogDismissed(boolean isLoginSuccess);
}
