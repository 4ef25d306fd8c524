package com.rallarel.imageLib.Main;

/** Held only as a field type; no member is used. */
public class FrameHelper {
}
