package com.sytetro.photo.aquarium;

/**
 * Declared final, so it cannot be subclassed; it holds the attribute set that the Pref* list
 * preferences obtain and recycle.
 */
public final class Styleables {
	static final int[] ImageListPreference = {};
}
