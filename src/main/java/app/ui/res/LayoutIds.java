package app.ui.res;

/**
 * Layout resource id that ChoiceDialog passes to setContentView.
 */
public final class LayoutIds {
    public static final int dialogLayout = 2131558481;
}
