/*
 * Builds a view for a context; passed through showTerminalView.
 */
package com.lanmedor.sdk.karen.rahyab.api;

import android.content.Context;
import android.view.View;

public interface ViewFactory {

    View createView(Context context);
}
