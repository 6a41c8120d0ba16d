/*
 * Holds five public static final int constants with fixed values, and no methods or other members.
 */
package com.google.games.basegameutils.tnJ.ftcfttcknoexddtkhokcdoi;

public final class sarwqylqrqrrbvyvjsmvsuvwlpllv {
  public static final int QLCQPDPCIP = 1963556548;
  public static final int IAQZKOIYDC = -2064883573;
  public static final int SWGZGVBJBC = 598731497;
  public static final int FLQSJCVIKE = -2141903311;
  public static final int WCJUENEEDG = -1873186036;
}
