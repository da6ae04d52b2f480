package eu.inmite.android.lib.dialogs;

/**
 * Stand-in for the styled dialogs library (not served): what a fragment or activity implements to
 * hear the buttons of a SimpleDialogFragment it is the target or host of.
 */
public interface ISimpleDialogListener {

    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);
}
