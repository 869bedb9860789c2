/*
 * An empty class with no fields or methods declared here.
 */
package com.syvinix.refractionlite;

public class GameHeirarchy {
}
