package com.beldetro.android.caa.authentication.callbacks;

import com.beldetro.android.caa.authentication.model.ZGatewayError;
import com.beldetro.android.caa.user.connector.user.CurrentUser;

/**
 * Defines callback for updated operation.
 */
public interface UpdateCallback {
    /**
     * The update was successful.
     */
    void onUpdateSuccess();

    /**
     * The update failed.
     */
    void onUpdateError(ZGatewayError error);

    /**
     * The refresh was successful.
     * @param user the updated user instance
     */
    void onRefreshUserSuccess(CurrentUser user);

    /**
     * The refresh failed.
     */
    void onRefreshUserFailure();

    /**
     * Callback when failed because no (Internet) connectivity or timeout.
     */
    void onNoInternetError();
}
