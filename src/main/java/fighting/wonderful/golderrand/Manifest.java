package fighting.wonderful.golderrand;

public final class Manifest {
  /**
   * Permission name, built as the app package followed by ".permission.JPUSH_MESSAGE".
   */
  public static final class permission {
    public static final String JPUSH_MESSAGE = "fighting.wonderful.golderrand.permission.JPUSH_MESSAGE";
  }
}
