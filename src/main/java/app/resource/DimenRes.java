/*
 * Holds ten named int values under the 0x7f07 prefix, one per public static non-final field,
 * declared in ascending order from 0x7f0700a6 to 0x7f070101.
 */
package app.resource;

public abstract class DimenRes {

    public static int dimen_7f0700a6 = 0x7f0700a6;
    public static int dimen_7f0700d3 = 0x7f0700d3;
    public static int dimen_7f0700d5 = 0x7f0700d5;
    public static int dimen_7f0700dd = 0x7f0700dd;
    public static int dimen_7f0700de = 0x7f0700de;
    public static int dimen_7f0700df = 0x7f0700df;
    public static int dimen_7f0700e8 = 0x7f0700e8;
    public static int dimen_7f0700eb = 0x7f0700eb;
    public static int dimen_7f0700f1 = 0x7f0700f1;
    public static int dimen_7f070101 = 0x7f070101;
}
