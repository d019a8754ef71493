/*
 * Declares an empty class with no fields or methods.
 */
package com.jalrolix.vas.util.obj;

public class Commons {
}
