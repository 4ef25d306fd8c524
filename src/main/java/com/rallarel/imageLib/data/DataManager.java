package com.rallarel.imageLib.data;

/** Held only as a field type; no member is used. */
public class DataManager {
}
