/*
 * Exposes one resource id from the app's generated R class as a constant.
 */
package app.inflate;

import app.sevinsoft.ir.R;

public final class LayoutIds {
   public static final int layoutResId = R.id.viewpump_layout_res;
}
