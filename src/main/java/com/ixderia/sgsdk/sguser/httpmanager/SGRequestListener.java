/*
 * Receives the outcome of a request: the JSON reply or an error message.
 */
package com.ixderia.sgsdk.sguser.httpmanager;

import org.json.JSONObject;

public interface SGRequestListener {

    void onSuccessRequest(JSONObject response);

    void onErrorRequest(String errorMessage);
}
