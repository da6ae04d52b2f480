/*
 * Sends a profile update through the gateway controller and, only after it succeeds, asks the
 * connector manager to reload the current user. Both stages report to one optional callback, so a
 * caller sees the update result first and then, separately, how the user refresh went.
 */
package com.beldetro.android.caa.authentication;

import com.beldetro.android.caa.authentication.callbacks.UpdateCallback;
import com.beldetro.android.caa.authentication.callbacks.ZGatewayCallback;
import com.beldetro.android.caa.authentication.model.UpdateRequest;
import com.beldetro.android.caa.authentication.model.UpdateResponse;
import com.beldetro.android.caa.authentication.model.ZGatewayError;
import com.beldetro.android.caa.user.connector.ConnectorManager;
import com.beldetro.android.caa.user.connector.user.CurrentUser;

public class UpdateHelper {

    private final ZGatewayController mZGatewayManager;
    private final ConnectorManager mConnectorManager;

    UpdateHelper(ZGatewayController zGatewayManager, ConnectorManager connectorManager) {
        mZGatewayManager = zGatewayManager;
        mConnectorManager = connectorManager;
    }

    /**
     * A null callback is allowed: every notification is guarded, and the user refresh still runs
     * after a successful update even when nobody is listening.
     */
    void update(UpdateRequest requestData, final UpdateCallback callback) {
        mZGatewayManager.update(requestData, new ZGatewayCallback<UpdateResponse>() {
            @Override
            public void onResponse(UpdateResponse response) {
                if (callback != null) {
                    // Fired before the refresh starts, so a caller gets onUpdateSuccess first and
                    // only later one of onRefreshUserSuccess, onNoInternetError or
                    // onRefreshUserFailure.
                    callback.onUpdateSuccess();
                }
                // Refresh current user after updating
                mConnectorManager.refreshCurrentUserAsync(new ConnectorManager.UpdateCurrentUserCallback() {
                    @Override
                    public void onUpdateSuccess(CurrentUser currentUser) {
                        if (callback != null) {
                            callback.onRefreshUserSuccess(currentUser);
                        }
                    }

                    @Override
                    public void onUpdateNoInternetError() {
                        if (callback != null) {
                            // This no-internet report comes from the refresh stage, after the
                            // update has already succeeded.
                            callback.onNoInternetError();
                        }
                    }

                    @Override
                    public void onUpdateError() {
                        if (callback != null) {
                            callback.onRefreshUserFailure();
                        }
                    }
                });
            }

            @Override
            public void onError(ZGatewayError error) {
                // On update failure no refresh is attempted and the gateway error is passed on
                // unchanged.
                if (callback != null) {
                    callback.onUpdateError(error);
                }
            }
        });
    }
}
