package eu.inmite.android.lib.dialogs;

/**
 * Stand-in for the styled dialogs library (not served): hears the item picked in a
 * ListDialogFragment (the dialog, the item's text and its position).
 */
public interface IListDialogListener {

    void onListItemSelected(ListDialogFragment dialog, String value, int number);
}
