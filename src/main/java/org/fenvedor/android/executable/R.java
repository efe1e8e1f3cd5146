package org.fenvedor.android.executable;

/**
 * Resource constants.
 */
public final class R {
  public static final class drawable {
    public static int love = 0x7f070057;

    private drawable() { }
  }

  public static final class color {
    public static int colorAccent = 0x7f050029;
    public static int colorPrimary = 0x7f05002a;
    public static int colorPrimaryDark = 0x7f05002b;

    private color() { }
  }

  public static final class style {
    public static int AppTheme = 0x7f0d0005;

    private style() { }
  }

  private R() { }
}
