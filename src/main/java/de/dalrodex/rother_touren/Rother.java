/*
 * Declares an empty public class with no fields or methods.
 */
package de.dalrodex.rother_touren;

public class Rother{

}
