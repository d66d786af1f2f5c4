/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanbera.energify;

public class PlaylistHelper {
}
