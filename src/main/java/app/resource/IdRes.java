/*
 * Holds three mutable int values under the 0x7f09 prefix, in ascending order.
 */
package app.resource;

public abstract class IdRes {

    public static int id_7f090002 = 0x7f090002;
    public static int id_7f09002c = 0x7f09002c;
    public static int id_7f090038 = 0x7f090038;
}
