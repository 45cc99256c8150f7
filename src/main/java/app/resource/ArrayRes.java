/*
 * Holds named int values, each in a public static field whose name is array_ followed by its own
 * value in hex. The fields are not final, so they are not constant expressions: they can't serve
 * as switch case labels, and an assignment anywhere changes the value every later reader sees. The
 * class is abstract and has only static fields, so code reads them through the class name rather
 * than through an instance.
 */
package app.resource;

public abstract class ArrayRes {

    /**
     * Every value in this class starts with 0x7f03. The sibling holders use 0x7f05, 0x7f06,
     * 0x7f07, 0x7f08, 0x7f09, 0x7f0b, 0x7f0f, 0x7f11 and 0x7f12, so no two of these classes share
     * a value.
     */
    public static int array_7f03039d = 0x7f03039d;
    public static int array_7f03039e = 0x7f03039e;
    public static int array_7f0303a5 = 0x7f0303a5;
    public static int array_7f0303a8 = 0x7f0303a8;
    public static int array_7f0303b2 = 0x7f0303b2;
    public static int array_7f0303b9 = 0x7f0303b9;
    public static int array_7f0303ba = 0x7f0303ba;
    public static int array_7f0303bb = 0x7f0303bb;
    public static int array_7f0303d1 = 0x7f0303d1;
    public static int array_7f0303df = 0x7f0303df;
    public static int array_7f0303e3 = 0x7f0303e3;
    public static int array_7f0303e5 = 0x7f0303e5;
    public static int array_7f0303e7 = 0x7f0303e7;
    public static int array_7f0303e8 = 0x7f0303e8;
    public static int array_7f0303e9 = 0x7f0303e9;
    public static int array_7f0303ee = 0x7f0303ee;
    public static int array_7f0303ef = 0x7f0303ef;
    public static int array_7f0303f1 = 0x7f0303f1;
    public static int array_7f0303f2 = 0x7f0303f2;
    public static int array_7f0303f5 = 0x7f0303f5;
    public static int array_7f030405 = 0x7f030405;
    public static int array_7f030417 = 0x7f030417;
    public static int array_7f0304a3 = 0x7f0304a3;
    public static int array_7f0304ae = 0x7f0304ae;
    public static int array_7f0304d1 = 0x7f0304d1;
    public static int array_7f0304ee = 0x7f0304ee;
    /**
     * Declaration order is not value order. From here two ascending runs alternate: 0x7f03003e,
     * 0x7f030067, 0x7f030090 and on, against 0x7f0304ef up to 0x7f030600. Code that needs the
     * values sorted must sort them itself.
     */
    public static int array_7f03003e = 0x7f03003e;
    public static int array_7f0304ef = 0x7f0304ef;
    public static int array_7f030067 = 0x7f030067;
    public static int array_7f0304f1 = 0x7f0304f1;
    public static int array_7f030090 = 0x7f030090;
    public static int array_7f0304f2 = 0x7f0304f2;
    public static int array_7f030091 = 0x7f030091;
    public static int array_7f0304f3 = 0x7f0304f3;
    public static int array_7f030093 = 0x7f030093;
    public static int array_7f0304f4 = 0x7f0304f4;
    public static int array_7f0300e9 = 0x7f0300e9;
    public static int array_7f030559 = 0x7f030559;
    public static int array_7f030121 = 0x7f030121;
    public static int array_7f03057b = 0x7f03057b;
    public static int array_7f030129 = 0x7f030129;
    public static int array_7f030600 = 0x7f030600;
    /**
     * After 0x7f030600 only the lower run continues, rising to 0x7f030393, just below the first
     * field's 0x7f03039d.
     */
    public static int array_7f03012c = 0x7f03012c;
    public static int array_7f03012e = 0x7f03012e;
    public static int array_7f03013c = 0x7f03013c;
    public static int array_7f03013e = 0x7f03013e;
    public static int array_7f03013f = 0x7f03013f;
    public static int array_7f030143 = 0x7f030143;
    public static int array_7f030145 = 0x7f030145;
    public static int array_7f030187 = 0x7f030187;
    public static int array_7f030203 = 0x7f030203;
    public static int array_7f030204 = 0x7f030204;
    public static int array_7f030205 = 0x7f030205;
    public static int array_7f030207 = 0x7f030207;
    public static int array_7f0302d6 = 0x7f0302d6;
    public static int array_7f0302d7 = 0x7f0302d7;
    public static int array_7f0302e7 = 0x7f0302e7;
    public static int array_7f03038e = 0x7f03038e;
    public static int array_7f03038f = 0x7f03038f;
    public static int array_7f030393 = 0x7f030393;
}
