/*
 * JsonRequest variant for SOAP calls. It declares text/xml content, asks for the raw response, and
 * adds a SOAPAction header carrying the constructor's action to every fetch.
 */
package com.beldetro.android.caa.utils.comms;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class SOAPRequest extends JsonRequest<Void> {

    private String action;

    public SOAPRequest(String action) {
        this.action = action;
    }

    @Override
    protected String getContentType() {
        return "text/xml";
    }

    @Override
    protected ResponseParseMode getResponseParseMode() {
        return ResponseParseMode.RAW;
    }

    @Override
    protected <R> ResponseData<Void> fetch(HttpMethod method, String url, List<Header> additionalRequestHeaders, String requestData, Object requestDataObj, Type responseType) {
        // A null list is replaced so the header can be added; a non-null list from the caller is
        // extended in place.
        if (additionalRequestHeaders == null) {
            additionalRequestHeaders = new ArrayList<Header>();
        }

        additionalRequestHeaders.add(new BasicHeader("SOAPAction", action));
        return super.fetch(method, url, additionalRequestHeaders, requestData, requestDataObj, responseType);
    }
}
