/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package hk.gov.zalnomex.ccbs.activity;

public final class Manifest {

  public static final class permission {

    public static final String C2D_MESSAGE = "hk.gov.zalnomex.ccbs.activity.permission.C2D_MESSAGE";
  }
}
