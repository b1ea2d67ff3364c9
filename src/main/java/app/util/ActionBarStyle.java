/*
 * Three choices for a screen's chrome: action bar, none, or dialog.
 */
package app.util;

public enum ActionBarStyle{
    Actionbar,NoActionbar,Dialog
}
