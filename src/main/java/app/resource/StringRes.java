/*
 * Holds named int values, each in a public static field named string_ plus its own value in hex,
 * and each beginning with 0x7f11. None is final, so none is a constant expression usable as a
 * switch case label, and an assignment anywhere changes the value for every later reader. The
 * abstract class serves only to hold these static members.
 */
package app.resource;

public abstract class StringRes {

    /**
     * Declaration runs in ascending order from 0x7f1100c3 up to 0x7f110105, the largest value in
     * the class.
     */
    public static int string_7f1100c3 = 0x7f1100c3;
    public static int string_7f1100c6 = 0x7f1100c6;
    public static int string_7f1100c7 = 0x7f1100c7;
    public static int string_7f1100c8 = 0x7f1100c8;
    public static int string_7f1100c9 = 0x7f1100c9;
    public static int string_7f1100ca = 0x7f1100ca;
    public static int string_7f1100cb = 0x7f1100cb;
    public static int string_7f1100cc = 0x7f1100cc;
    public static int string_7f1100cd = 0x7f1100cd;
    public static int string_7f1100cf = 0x7f1100cf;
    public static int string_7f1100d0 = 0x7f1100d0;
    public static int string_7f1100d1 = 0x7f1100d1;
    public static int string_7f1100d8 = 0x7f1100d8;
    public static int string_7f1100dc = 0x7f1100dc;
    public static int string_7f1100dd = 0x7f1100dd;
    public static int string_7f1100de = 0x7f1100de;
    public static int string_7f1100df = 0x7f1100df;
    public static int string_7f1100e0 = 0x7f1100e0;
    public static int string_7f1100e1 = 0x7f1100e1;
    public static int string_7f1100e2 = 0x7f1100e2;
    public static int string_7f1100e3 = 0x7f1100e3;
    public static int string_7f1100e4 = 0x7f1100e4;
    public static int string_7f1100e5 = 0x7f1100e5;
    public static int string_7f1100f2 = 0x7f1100f2;
    public static int string_7f110105 = 0x7f110105;
    /**
     * Order restarts here at the smallest value, 0x7f110024, and rises to 0x7f1100c2 at the end,
     * one below the first field. The full list is thus one ascending sequence rotated to start at
     * 0x7f1100c3.
     */
    public static int string_7f110024 = 0x7f110024;
    public static int string_7f110051 = 0x7f110051;
    public static int string_7f110052 = 0x7f110052;
    public static int string_7f110053 = 0x7f110053;
    public static int string_7f110054 = 0x7f110054;
    public static int string_7f11006c = 0x7f11006c;
    public static int string_7f11006d = 0x7f11006d;
    public static int string_7f110082 = 0x7f110082;
    public static int string_7f110084 = 0x7f110084;
    public static int string_7f110097 = 0x7f110097;
    public static int string_7f110098 = 0x7f110098;
    public static int string_7f110099 = 0x7f110099;
    public static int string_7f11009a = 0x7f11009a;
    public static int string_7f11009b = 0x7f11009b;
    public static int string_7f1100a5 = 0x7f1100a5;
    public static int string_7f1100a6 = 0x7f1100a6;
    public static int string_7f1100a7 = 0x7f1100a7;
    public static int string_7f1100aa = 0x7f1100aa;
    public static int string_7f1100ae = 0x7f1100ae;
    public static int string_7f1100b9 = 0x7f1100b9;
    public static int string_7f1100ba = 0x7f1100ba;
    public static int string_7f1100bb = 0x7f1100bb;
    public static int string_7f1100bc = 0x7f1100bc;
    public static int string_7f1100bd = 0x7f1100bd;
    public static int string_7f1100be = 0x7f1100be;
    public static int string_7f1100c2 = 0x7f1100c2;
}
