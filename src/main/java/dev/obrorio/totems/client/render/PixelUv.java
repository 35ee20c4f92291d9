package dev.obrorio.totems.client.render;

import java.util.ArrayList;
import java.util.List;

/** Splits a length into runs that each stay within one 16-pixel texture tile, starting at the given phase. */
public final class PixelUv {
  public record Span(double from, double to, double uvFrom, double uvTo) {}
  public static List<Span> spans(double phase, double length) {
    ArrayList<Span> result = new ArrayList<>(); double at = 0;
    // The epsilon stops rounding from adding a near-zero tail span.
    while (at < length - 1.0E-8D) {
      // uv wraps into [0,16), and values just under 16 snap to 0. For example, phase 10 and length
      // 20 give spans 0..6 (uv 10..16) and 6..20 (uv 0..14).
      double uv = (phase + at) % 16.0D; if (uv < 0) uv += 16.0D; if (uv > 15.99999999D) uv = 0;
      double next = Math.min(length, at + 16.0D - uv);
      result.add(new Span(at, next, uv, uv + next - at)); at = next; }
    return result; }
  private PixelUv() {} }
