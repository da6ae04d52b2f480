/*
 * Logout request with no fields, so an instance carries no data.
 */
package com.beldetro.android.caa.authentication.model;

public class LogoutRequest {

}
