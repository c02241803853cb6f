package com.norlavik.highlightphotoeditor.activity;

public class Glob {
	// The base scale 1 of the views, and the tint's full alpha.
	public static final float DEFAULT_SCALE = 1.0f;
}
