/*
 * Maps the dialog's widget names onto generated R resource ids, so callers reach the buttons,
 * divider and message text through these constants.
 */
package app.ui.res;

import app.sevinsoft.ir.R;

/**
 * View ids that ChoiceDialog looks up in LayoutIds.dialogLayout (layout dialog_message).
 */
public final class ViewIds {
    /** Shown together with the second button. */
    public static final int divider = R.id.icon_holder;
    public static final int messageText = R.id.message_text;
    /** Hidden unless the dialog asks for two buttons. */
    public static final int secondButton = R.id.confirm_button;
    public static final int firstButton = R.id.cancel_button;
}
