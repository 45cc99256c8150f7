/*
 * Holds a single mutable int value, 0x7f0f0000, as a public static field.
 */
package app.resource;

public abstract class MipmapRes {

    public static int mipmap_7f0f0000 = 0x7f0f0000;
}
