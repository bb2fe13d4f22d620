/*
 * Empty public class that declares no fields, constructors or methods.
 */
package com.sytetro.photo.aquarium;

public class AquariumBase {
}
