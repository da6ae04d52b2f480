package com.beldetro.android.caa.authentication.callbacks;

import com.beldetro.android.caa.authentication.model.ZGatewayError;

/**
 * Callback function.
 * @param <ResponseType> Templates
 */
public interface ZGatewayCallback<ResponseType> {

    /**
     * Call back function when success.
     * @param response the response result from ZGateway
     */
    void onResponse(final ResponseType response);

    /**
     * Call back function when failed.
     * @param zError Error data result
     */
    void onError(ZGatewayError zError);
}
