/*
 * Declares an empty class with no fields or methods.
 */
package com.daldefen.nom;

public class DeadKiller {
}
