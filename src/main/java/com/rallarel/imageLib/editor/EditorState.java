package com.rallarel.imageLib.editor;

/** Held only as a field type; no member is used. */
public class EditorState {
}
