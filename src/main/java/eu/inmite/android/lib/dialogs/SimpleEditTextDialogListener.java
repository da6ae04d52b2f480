package eu.inmite.android.lib.dialogs;

public class SimpleEditTextDialogListener implements IEditTextDialogListener {

    /**
     * Called when positive dialog button is clicked
     */
    @Override
    public void onPositiveButtonClicked(String edittext, int requestCode) {

    }

    /**
     * Called when negative dialog is clicked
     */
    @Override
    public void onNegativeButtonClicked(String edittext, int requestCode) {

    }

    /**
     * Called when user cancels dialog by hitting the Back button or touching outside of dialog
     */
    @Override
    public void onCancelled(String edittext, int requestCode) {

    }
}
