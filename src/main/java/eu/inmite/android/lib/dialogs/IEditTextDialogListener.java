package eu.inmite.android.lib.dialogs;

/**
 * Callback interface for edit text dialog events
 */
public interface IEditTextDialogListener {

    /**
     * Called when positive dialog button is clicked
     */
    void onPositiveButtonClicked(String edittext, int requestCode);

    /**
     * Called when negative dialog is clicked
     */
    void onNegativeButtonClicked(String edittext, int requestCode);

    /**
     * Called when user cancels dialog by hitting the Back button or touching outside of dialog
     */
    void onCancelled(String edittext, int requestCode);
}
