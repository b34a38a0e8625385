/*
 * Shows a title-less dialog with a message and up to two buttons, where each button runs its
 * optional listener and then closes the dialog. The constructor only stores the text, listeners
 * and visibility code; onCreate inflates the layout and binds them, so nothing is built until the
 * dialog is first shown.
 */
package app.device.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.ui.res.LayoutIds;
import app.ui.res.ViewIds;

public class ChoiceDialog extends Dialog {

    private int buttonsVisibility;
    private String message;
    private View.OnClickListener firstListener, secondListener;
    /**
     * Index 0 labels the first button and index 1 the second; a missing entry leaves that button
     * with the layout's own label.
     */
    private String[] buttonTexts;

    public ChoiceDialog(Context context, String message, View.OnClickListener firstListener, int buttonsVisibility,
                        View.OnClickListener secondListener, String... buttonTexts) {
        super(context);
        this.message = message;
        this.firstListener = firstListener;
        this.secondListener = secondListener;
        this.buttonsVisibility = buttonsVisibility;
        this.buttonTexts = buttonTexts;
    }

    /**
     * The listener runs before dismiss, so it still sees the dialog open; a null listener just
     * closes the dialog.
     */
    private void onSecondButtonClick(View v){
        if (secondListener != null) {
            secondListener.onClick(v);
        }
        dismiss();
    }

    private void onFirstButtonClick(View v){
        if (firstListener != null) {
            firstListener.onClick(v);
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.dialogLayout);

        View divider = findViewById(ViewIds.divider);
        TextView messageTextView = findViewById(ViewIds.messageText);
        messageTextView.setText(message);

        Button secondButton = findViewById(ViewIds.secondButton);
        if(buttonTexts.length > 1) {
            secondButton.setText(buttonTexts[1]);
        }
        secondButton.setOnClickListener(view -> {
            onSecondButtonClick(view);
        });

        Button firstButton = findViewById(ViewIds.firstButton);
        if(buttonTexts.length > 0) {
            firstButton.setText(buttonTexts[0]);
        }
        firstButton.setOnClickListener(view -> {
            onFirstButtonClick(view);
        });

        // Code 1 reveals the second button and its divider; 0 and any other value leave both as
        // the layout declares them.
        switch (buttonsVisibility) {
            case 0:
                break;
            case 1:
                secondButton.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                break;
        }
    }
}
