/*
 * Holds named int values, each in a public static non-final field named style_ plus its hex value,
 * all under the 0x7f12 prefix.
 */
package app.resource;

public abstract class StyleRes {

    /**
     * This first field holds the largest value. The rest rise from 0x7f120146 to 0x7f1204f1, so
     * sorting would move this field to the end.
     */
    public static int style_7f1204f9 = 0x7f1204f9;
    public static int style_7f120146 = 0x7f120146;
    public static int style_7f120196 = 0x7f120196;
    public static int style_7f120254 = 0x7f120254;
    public static int style_7f12028d = 0x7f12028d;
    public static int style_7f120299 = 0x7f120299;
    public static int style_7f1202a1 = 0x7f1202a1;
    public static int style_7f1202af = 0x7f1202af;
    public static int style_7f1203ad = 0x7f1203ad;
    public static int style_7f1203ae = 0x7f1203ae;
    public static int style_7f1203af = 0x7f1203af;
    public static int style_7f1203b6 = 0x7f1203b6;
    public static int style_7f1203b7 = 0x7f1203b7;
    public static int style_7f120429 = 0x7f120429;
    public static int style_7f12045e = 0x7f12045e;
    public static int style_7f12048c = 0x7f12048c;
    public static int style_7f12048d = 0x7f12048d;
    public static int style_7f120495 = 0x7f120495;
    public static int style_7f1204a3 = 0x7f1204a3;
    public static int style_7f1204ad = 0x7f1204ad;
    public static int style_7f1204ae = 0x7f1204ae;
    public static int style_7f1204b1 = 0x7f1204b1;
    public static int style_7f1204b5 = 0x7f1204b5;
    public static int style_7f1204b6 = 0x7f1204b6;
    public static int style_7f1204ce = 0x7f1204ce;
    public static int style_7f1204ef = 0x7f1204ef;
    /**
     * 0x7f1204f1 is the second largest value, eight below the first field's 0x7f1204f9.
     */
    public static int style_7f1204f1 = 0x7f1204f1;
}
