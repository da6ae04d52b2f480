package com.beldetro.android.caa.authentication.model;

/**
 * A class creating a request to delete the currently signed-in user.
 */
public class DeleteRequest {
}
