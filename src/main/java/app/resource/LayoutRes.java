/*
 * Holds named int values, each a public static non-final field named layout_ plus its own hex
 * value. All fall under the 0x7f0b prefix and are declared in strictly ascending order from
 * 0x7f0b0023 to 0x7f0b0068. Because the fields are not final they can't be switch case labels, and
 * reassigning one changes it for all readers.
 */
package app.resource;

public abstract class LayoutRes {

    public static int layout_7f0b0023 = 0x7f0b0023;
    public static int layout_7f0b0024 = 0x7f0b0024;
    public static int layout_7f0b002f = 0x7f0b002f;
    public static int layout_7f0b0030 = 0x7f0b0030;
    public static int layout_7f0b0031 = 0x7f0b0031;
    public static int layout_7f0b003b = 0x7f0b003b;
    public static int layout_7f0b003c = 0x7f0b003c;
    public static int layout_7f0b0043 = 0x7f0b0043;
    public static int layout_7f0b0044 = 0x7f0b0044;
    public static int layout_7f0b0045 = 0x7f0b0045;
    public static int layout_7f0b0047 = 0x7f0b0047;
    public static int layout_7f0b0048 = 0x7f0b0048;
    public static int layout_7f0b0049 = 0x7f0b0049;
    public static int layout_7f0b004a = 0x7f0b004a;
    public static int layout_7f0b0052 = 0x7f0b0052;
    public static int layout_7f0b0053 = 0x7f0b0053;
    public static int layout_7f0b0054 = 0x7f0b0054;
    public static int layout_7f0b0056 = 0x7f0b0056;
    public static int layout_7f0b0058 = 0x7f0b0058;
    public static int layout_7f0b005b = 0x7f0b005b;
    public static int layout_7f0b005c = 0x7f0b005c;
    public static int layout_7f0b0061 = 0x7f0b0061;
    public static int layout_7f0b0062 = 0x7f0b0062;
    public static int layout_7f0b0068 = 0x7f0b0068;
}
