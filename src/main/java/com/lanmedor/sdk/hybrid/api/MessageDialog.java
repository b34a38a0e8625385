/*
 * A modal message dialog. Its text, button listeners and icon type come from the constructor and
 * are applied in onCreate when the dialog is first shown. Each button runs its optional listener
 * and then dismisses. iconType picks which of the confirm button, icon holder and red status icon
 * become visible.
 */
package com.lanmedor.sdk.hybrid.api;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.sdk.R;

public class MessageDialog extends Dialog {
    private String message;
    private View.OnClickListener cancelListener, confirmListener;
    private int iconType;

    public MessageDialog(Context context, String message, View.OnClickListener cancelCallback, int iconType, View.OnClickListener confirmCallback) {
        super(context);
        this.message = message;
        this.cancelListener = cancelCallback;
        this.confirmListener = confirmCallback;
        this.iconType = iconType;
    }

    /**
     * The body is left empty so the back key does nothing. With setCanceledOnTouchOutside(false),
     * only the buttons or a dismiss call can close the dialog.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        setCanceledOnTouchOutside(false);

        View iconHolder = findViewById(R.id.icon_holder);
        TextView contentTextView = findViewById(R.id.message_text);
        contentTextView.setText(message);


        Button confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed, and the dialog still dismisses.
                if (confirmListener != null)
                    confirmListener.onClick(v);
                dismiss();
            }
        });
        Button cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null)
                    cancelListener.onClick(v);
                dismiss();
            }
        });

        // A type outside 1, 3, 4 and 5, such as 0, changes no visibility and leaves the layout
        // defaults.
        TextView errorIcon = findViewById(R.id.status_icon);
        // Types 1, 4 and 5 show the confirm button and icon holder; 3, 4 and 5 show the status icon
        switch (iconType) {
            case 3:
                errorIcon.setVisibility(View.VISIBLE);
                errorIcon.setTextColor(Color.RED);
                break;
            case 5:
                errorIcon.setVisibility(View.VISIBLE);
                errorIcon.setTextColor(Color.RED);
                confirmButton.setVisibility(View.VISIBLE);
                iconHolder.setVisibility(View.VISIBLE);
                break;
            // Type 4 falls through into case 1, adding the status icon but without the red color
            // set for 3 and 5.
            case 4:
                errorIcon.setVisibility(View.VISIBLE);
                // fall through
            case 1:
                confirmButton.setVisibility(View.VISIBLE);
                iconHolder.setVisibility(View.VISIBLE);
                break;
        }


    }

}
