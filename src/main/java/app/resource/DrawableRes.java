/*
 * Holds named int values, each in a public static field named drawable_ plus its own hex value,
 * and each starting with 0x7f08, a prefix no sibling holder uses. Being non-final, the fields are
 * not constant expressions, so they can't be switch case labels, and any assignment is seen by
 * every later reader. The abstract class is used only through its static members.
 */
package app.resource;

public abstract class DrawableRes {

    /**
     * The fields open with an ascending run from 0x7f08014f to 0x7f080183.
     */
    public static int drawable_7f08014f = 0x7f08014f;
    public static int drawable_7f080150 = 0x7f080150;
    public static int drawable_7f08015a = 0x7f08015a;
    public static int drawable_7f08015c = 0x7f08015c;
    public static int drawable_7f08015d = 0x7f08015d;
    public static int drawable_7f08015e = 0x7f08015e;
    public static int drawable_7f08015f = 0x7f08015f;
    public static int drawable_7f080161 = 0x7f080161;
    public static int drawable_7f080162 = 0x7f080162;
    public static int drawable_7f080163 = 0x7f080163;
    public static int drawable_7f080164 = 0x7f080164;
    public static int drawable_7f080165 = 0x7f080165;
    public static int drawable_7f080168 = 0x7f080168;
    public static int drawable_7f08016f = 0x7f08016f;
    public static int drawable_7f080171 = 0x7f080171;
    public static int drawable_7f080172 = 0x7f080172;
    public static int drawable_7f080175 = 0x7f080175;
    public static int drawable_7f08017a = 0x7f08017a;
    public static int drawable_7f08017b = 0x7f08017b;
    public static int drawable_7f08017c = 0x7f08017c;
    public static int drawable_7f08017d = 0x7f08017d;
    public static int drawable_7f08017e = 0x7f08017e;
    public static int drawable_7f08017f = 0x7f08017f;
    public static int drawable_7f080180 = 0x7f080180;
    public static int drawable_7f080181 = 0x7f080181;
    public static int drawable_7f080183 = 0x7f080183;
    /**
     * Two ascending runs alternate from here: 0x7f080089, 0x7f080094, 0x7f080096 and onward,
     * against 0x7f0801ef, 0x7f0801fc, 0x7f0801fd up to 0x7f080251. Adjacent declarations can
     * differ by hundreds, as 0x7f080089 and 0x7f0801ef do.
     */
    public static int drawable_7f080089 = 0x7f080089;
    public static int drawable_7f0801ef = 0x7f0801ef;
    public static int drawable_7f080094 = 0x7f080094;
    public static int drawable_7f0801fc = 0x7f0801fc;
    public static int drawable_7f080096 = 0x7f080096;
    public static int drawable_7f0801fd = 0x7f0801fd;
    public static int drawable_7f08009f = 0x7f08009f;
    public static int drawable_7f080232 = 0x7f080232;
    public static int drawable_7f0800a6 = 0x7f0800a6;
    public static int drawable_7f080233 = 0x7f080233;
    public static int drawable_7f0800b8 = 0x7f0800b8;
    public static int drawable_7f080235 = 0x7f080235;
    public static int drawable_7f0800ba = 0x7f0800ba;
    public static int drawable_7f080236 = 0x7f080236;
    public static int drawable_7f0800bb = 0x7f0800bb;
    public static int drawable_7f080237 = 0x7f080237;
    public static int drawable_7f0800fc = 0x7f0800fc;
    public static int drawable_7f080238 = 0x7f080238;
    public static int drawable_7f080108 = 0x7f080108;
    public static int drawable_7f080239 = 0x7f080239;
    public static int drawable_7f08011f = 0x7f08011f;
    public static int drawable_7f08023a = 0x7f08023a;
    public static int drawable_7f08013f = 0x7f08013f;
    public static int drawable_7f080243 = 0x7f080243;
    public static int drawable_7f080140 = 0x7f080140;
    public static int drawable_7f080251 = 0x7f080251;
    /**
     * The upper run stops at 0x7f080251 above. From here the lower run goes on alone, 0x7f080141
     * through 0x7f08014e.
     */
    public static int drawable_7f080141 = 0x7f080141;
    public static int drawable_7f080142 = 0x7f080142;
    public static int drawable_7f080143 = 0x7f080143;
    public static int drawable_7f080144 = 0x7f080144;
    public static int drawable_7f080145 = 0x7f080145;
    public static int drawable_7f080146 = 0x7f080146;
    public static int drawable_7f080147 = 0x7f080147;
    public static int drawable_7f080148 = 0x7f080148;
    public static int drawable_7f080149 = 0x7f080149;
    public static int drawable_7f08014a = 0x7f08014a;
    public static int drawable_7f08014b = 0x7f08014b;
    public static int drawable_7f08014d = 0x7f08014d;
    /**
     * 0x7f08014e is one below the first field's 0x7f08014f, so read in value order the list steps
     * from here to the top of the class.
     */
    public static int drawable_7f08014e = 0x7f08014e;
}
