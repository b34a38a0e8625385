package app.inflate;

public final class LayoutIds {
   /**
    * Compile-time constant that callers inline, so changing it here does not update already
    * compiled callers.
    */
   public static final int layoutResId = 2131362526;
}
