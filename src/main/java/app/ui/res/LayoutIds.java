/*
 * Maps the dialog layout resource to the constant that ChoiceDialog inflates.
 */
package app.ui.res;

import app.sevinsoft.ir.R;

public final class LayoutIds {
    public static final int dialogLayout = R.layout.dialog_message;
}
