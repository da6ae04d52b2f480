package eu.inmite.android.lib.dialogs;

public class SimpleDialogListener implements IDialogListener {

    /**
     * Called when positive dialog button is clicked
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {

    }

    /**
     * Called when negative dialog is clicked
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    /**
     * Called when user cancels dialog by hitting the Back button or touching outside of dialog
     */
    @Override
    public void onCancelled(int requestCode) {

    }
}
