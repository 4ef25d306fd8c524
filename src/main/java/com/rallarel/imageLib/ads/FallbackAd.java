package com.rallarel.imageLib.ads;

/** Held only as a field type; no member is used. */
public class FallbackAd {
}
