/*
 * An empty type with no fields or methods.
 */
package android.models;

public class Relationship {
}
