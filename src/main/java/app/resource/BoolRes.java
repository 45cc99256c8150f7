/*
 * Holds six named int values under the 0x7f05 prefix, each a mutable public static field, declared
 * in ascending order.
 */
package app.resource;

public abstract class BoolRes {

    public static int bool_7f050085 = 0x7f050085;
    public static int bool_7f0503c8 = 0x7f0503c8;
    public static int bool_7f0503ee = 0x7f0503ee;
    public static int bool_7f050409 = 0x7f050409;
    public static int bool_7f05040a = 0x7f05040a;
    public static int bool_7f05040d = 0x7f05040d;
}
