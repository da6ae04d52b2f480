package eu.inmite.android.lib.dialogs;

/**
 * Stand-in for the styled dialogs library (not served): what a fragment or activity implements to
 * hear a SimpleDialogFragment being cancelled (Back, or a touch outside).
 */
public interface ISimpleDialogCancelListener {

    void onCancelled(int requestCode);
}
