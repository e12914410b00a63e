/*
 * Models each language version as an enum constant that pairs an internal number with an external
 * one, and names fixed points such as MIN, MAX, CURRENT, COMPILER_RELEASE and POST_RELEASE. The
 * comparison methods rank versions by enum declaration order through compareTo, not by their
 * numbers. fromInternal turns a raw internal number back into its constant through an index built
 * when the class loads.
 */
package apex.jorje.services;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

/**
 * Constants must stay in ascending order because comparisons use declaration order; V150_1 sits
 * between V150 and V152 so it compares between them.
 */
public enum Version {
    V140(140.0, 6.0),
    V142(142.0, 7.0),
    V144(144.0, 8.0),
    V146(146.0, 9.0),
    V148(148.0, 10.0),
    V150(150.0, 11.0),
    V150_1(150.1, 11.1),
    V152(152.0, 12.0),
    V154(154.0, 13.0),
    V156(156.0, 14.0),
    V158(158.0, 15.0),
    V160(160.0, 16.0),
    V162(162.0, 17.0),
    V164(164.0, 18.0),
    V166(166.0, 19.0),
    V168(168.0, 20.0),
    V170(170.0, 21.0),
    V172(172.0, 22.0),
    V174(174.0, 23.0),
    V176(176.0, 24.0),
    V178(178.0, 25.0),
    V180(180.0, 26.0),
    V182(182.0, 27.0),
    V184(184.0, 28.0),
    V186(186.0, 29.0),
    V188(188.0, 30.0),
    V190(190.0, 31.0),
    V192(192.0, 32.0),
    V194(194.0, 33.0),
    V196(196.0, 34.0),
    V198(198.0, 35.0),
    V200(200.0, 36.0),
    V202(202.0, 37.0),
    V204(204.0, 38.0),
    V206(206.0, 39.0),
    V208(208.0, 40.0),
    V210(210.0, 41.0),
    V212(212.0, 42.0),
    V214(214.0, 43.0),
    V216(216.0, 44.0),
    V218(218.0, 45.0),
    V220(220.0, 46.0),
    V222(222.0, 47.0),
    V224(224.0, 48.0),
    V226(226.0, 49.0),
    V228(228.0, 50.0),
    V230(230.0, 51.0),
    V232(232.0, 52.0),
    V234(234.0, 53.0),
    V236(236.0, 54.0),
    V238(238.0, 55.0),
    V240(240.0, 56.0),
    V242(242.0, 57.0),
    V244(244.0, 58.0),
    V246(246.0, 59.0),
    V248(248.0, 60.0),
    V250(250.0, 61.0),
    V252(252.0, 62.0),
    V254(254.0, 63.0),
    V256(256.0, 64.0),
    V258(258.0, 65.0),
    V260(260.0, 66.0),
    V262(262.0, 67.0),
    V264(264.0, 68.0),
    V266(266.0, 69.0),
    V268(268.0, 70.0),
    ;

    public static final Version MIN;
    public static final Version MAX;
    public static final Version CURRENT;
    public static final Version COMPILER_RELEASE;
    public static final Version POST_RELEASE;

    private final double internal;
    private final double external;

    // lookup of versions by their internal number
    private static final Map<Double, Version> FROM_INTERNAL = Maps.uniqueIndex(Arrays.asList(Version.values()), v -> v.internal);

    static {
        MIN = V140;
        MAX = V262;

        CURRENT = V262;

        COMPILER_RELEASE = V210;
        POST_RELEASE = V212;
    }

    /**
     * internal is the key used by fromInternal, and external is only read back through
     * getExternal.
     */
    Version(double internal, double external) {
        this.internal = internal;
        this.external = external;
    }

    /**
     * Matches the exact double key, so 150.1 finds V150_1, while a number with no constant, such
     * as 151.0, gives null.
     */
    public static Version fromInternal(double version) {
        return FROM_INTERNAL.get(version);
    }

    public double getExternal() {
        return this.external;
    }

    public double getInternal() {
        return this.internal;
    }

    /**
     * compareTo follows enum order, so V150_1.isGreaterThan(V150) and V150_1.isLessThan(V152) are
     * both true.
     */
    public boolean isGreaterThanOrEqual(Version other) {
        return this.compareTo(other) >= 0;
    }

    public boolean isGreaterThan(Version other) {
        return this.compareTo(other) > 0;
    }

    public boolean isLessThanOrEqual(Version other) {
        return this.compareTo(other) <= 0;
    }

    public boolean isLessThan(Version other) {
        return this.compareTo(other) < 0;
    }

    /**
     * Both bounds are inclusive, so V150.isBetween(V150, V152) is true; the bounds check runs only
     * when assertions are enabled.
     */
    public boolean isBetween(Version lower, Version upper) {
        assert assertBounds(lower, upper) : "non sense bounds: " + lower + " - " + upper;
        return this.isGreaterThanOrEqual(lower) && this.isLessThanOrEqual(upper);
    }

    private boolean assertBounds(Version lower, Version upper) {
        // Two null bounds make the assertion in isBetween fail.
        if (lower == null && upper == null) {
            // incorrect bounds
            return false;
        }
        if (lower == null) {
            return upper.isGreaterThanOrEqual(lower);
        }
        return lower.isLessThanOrEqual(upper);
    }
}
