package eu.inmite.android.lib.dialogs;

/**
 * Callback interface for generic dialog events
 */
public interface IDialogListener {

    /**
     * Called when positive dialog button is clicked
     */
    void onPositiveButtonClicked(int requestCode);

    /**
     * Called when negative dialog is clicked
     */
    void onNegativeButtonClicked(int requestCode);

    /**
     * Called when user cancels dialog by hitting the Back button or touching outside of dialog
     */
    void onCancelled(int requestCode);
}
