/*
 * Fixed-point math with 12 fraction bits, so 4096 is 1.0 and PI_FIXED 12867 is about 3.1414. Sine
 * and cosine wrap the angle into one turn, fold it into the first quadrant with a sign, then
 * evaluate a short polynomial by Horner steps through mulFixed.
 */
package unnamed;

public abstract class FixedTrig
{
    static final int PI_FIXED   = 12867;
    static final int TWO_PI     = 25734;
    static final int HALF_PI    = 6433;

    static final int SIN_A      = 31;
    static final int SIN_B      = 680;
    static final int SIN_C      = 4096;

    static final int COS_A      = 145;
    static final int COS_B      = 2034;
    static final int COS_C      = 4096;

    public static int mulFixed(int a, int b)
    {
        long product = (long) a * b;
        return (int) (product >> 12);
    }

    public static int divFixed(int a, int b)
    {
        long scaled = (long) a << 24;
        // Shifting up by 24 then down by 12 keeps 12 fraction bits in the quotient: divFixed(8192,
        // 4096) gives 2.0 as 8192.
        return (int) ((scaled / b) >> 12);
    }

    private static int wrapAngle(int angle, int twoPi)
    {
        // Whole turns are the integer part of angle/TWO_PI; for TWO_PI+100 that is 1, leaving 100.
        int periods = divFixed(angle, TWO_PI) >> 12;
        return angle - mulFixed(periods << 12, TWO_PI);
    }

    public static int sinFixed(int angle)
    {
        int a = wrapAngle(angle, TWO_PI);
        int sign = 1;

        if (a > HALF_PI && a <= PI_FIXED)
        {
            a = PI_FIXED - a;
        }
        else if (a > PI_FIXED && a <= PI_FIXED + HALF_PI)
        {
            a = a - PI_FIXED;
            sign = -1;
        }
        else if (a > PI_FIXED + HALF_PI)
        {
            a = TWO_PI - a;
            sign = -1;
        }

        // At HALF_PI this yields 4092, just under 1.0.
        int a2 = mulFixed(a, a);
        int term = mulFixed(SIN_A, a2);
        term = term - SIN_B;
        term = mulFixed(term, a2);
        term = term + SIN_C;
        term = mulFixed(term, a);

        return sign * term;
    }

    public static int cosFixed(int angle)
    {
        int a = wrapAngle(angle, TWO_PI);
        int sign = 1;

        if (a > HALF_PI && a <= PI_FIXED)
        {
            a = PI_FIXED - a;
            sign = -1;
        }
        else if (a > HALF_PI && a <= PI_FIXED + HALF_PI)
        {
            a = a - PI_FIXED;
            sign = -1;
        }
        else if (a > PI_FIXED + HALF_PI)
        {
            a = TWO_PI - a;
        }

        int a2 = mulFixed(a, a);
        int term = mulFixed(COS_A, a2);
        term = term - COS_B;
        term = mulFixed(term, a2);
        term = term + COS_C;

        return sign * term;
    }
}
