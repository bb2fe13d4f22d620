/*
 * Final class with no members; it cannot be subclassed.
 */
package com.sytetro.photo.aquarium;

public final class AquariumHelper {
}
