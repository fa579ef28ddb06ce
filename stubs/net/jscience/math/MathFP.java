package net.jscience.math;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * Stand-in for the fixed-point maths library the apps were built against (no registry serves it):
 * only the members they call. A number is a long with 32 fraction bits; mul and div are exact,
 * the functions go through double.
 */
public class MathFP {
  private static final int FRACTION_BITS = 32;
  private static final double ONE = 1L << FRACTION_BITS;

  public static final long PI = fromDouble(Math.PI);

  private static long fromDouble(double value) {
    return Math.round(value * ONE);
  }

  private static double toDouble(long value) {
    return value / ONE;
  }

  public static long toFP(long value) {
    return value << FRACTION_BITS;
  }

  public static long toFP(String value) {
    return new BigDecimal(value.trim()).multiply(BigDecimal.valueOf(1L << FRACTION_BITS)).longValue();
  }

  /** The integer part, the fraction dropped. */
  public static long toLong(long value) {
    return value < 0 ? -(-value >> FRACTION_BITS) : value >> FRACTION_BITS;
  }

  public static long mul(long a, long b) {
    return Math.multiplyHigh(a, b) << (64 - FRACTION_BITS) | (a * b) >>> FRACTION_BITS;
  }

  public static long div(long a, long b) {
    return BigInteger.valueOf(a).shiftLeft(FRACTION_BITS).divide(BigInteger.valueOf(b)).longValue();
  }

  public static long abs(long value) {
    return Math.abs(value);
  }

  public static long sqrt(long value) {
    return fromDouble(Math.sqrt(toDouble(value)));
  }

  public static long sin(long radians) {
    return fromDouble(Math.sin(toDouble(radians)));
  }

  public static long cos(long radians) {
    return fromDouble(Math.cos(toDouble(radians)));
  }

  public static long atan(long value) {
    return fromDouble(Math.atan(toDouble(value)));
  }

  public static long exp(long value) {
    return fromDouble(Math.exp(toDouble(value)));
  }

  public static long log(long value) {
    return fromDouble(Math.log(toDouble(value)));
  }

  private static BigDecimal decimal(long value) {
    return new BigDecimal(value).divide(BigDecimal.valueOf(1L << FRACTION_BITS));
  }

  /** Plain decimal notation, always with a '.'. */
  public static String toString(long value) {
    String text = decimal(value).toPlainString();
    return text.indexOf('.') < 0 ? text + ".0" : text;
  }

  /** Rounded to that many decimals (none: no '.'). */
  public static String toString(long value, int decimals) {
    return decimal(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
  }
}
