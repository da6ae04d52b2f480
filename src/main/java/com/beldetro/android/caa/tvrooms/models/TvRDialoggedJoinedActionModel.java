/*
 * Holds, unchanged, an action to run and the four texts a confirmation dialog shows: title,
 * message and the negative and positive button labels. Values are set once in the constructor and
 * only read after that.
 */
package com.beldetro.android.caa.tvrooms.models;

public class TvRDialoggedJoinedActionModel {
    private Runnable mAction;

    private String mTitle;
    private String mMessage;
    private String mNegativeText;
    private String mPositiveText;

    /**
     * Every argument is stored as given; nulls are not checked.
     */
    public TvRDialoggedJoinedActionModel(Runnable action, String title, String message, String negativeText, String positiveText){
        mAction = action;
        mTitle = title;
        mMessage = message;
        mNegativeText = negativeText;
        mPositiveText = positiveText;
    }

    public Runnable getAction() {
        return mAction;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getNegativeText() {
        return mNegativeText;
    }

    public String getPositiveText() {
        return mPositiveText;
    }
}
