package com.salesforce.api.runtime;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Stands in for the host's runtime class whose static methods emitted code calls
 * (SystemEmitMethods, DmlOperation). It records each call in {@link #CALLS}.
 */
public final class ApexRuntime {
    public static final List<String> CALLS = new ArrayList<>();

    private ApexRuntime() {
    }

    public static Object cloneObject(Object object) {
        CALLS.add("cloneObject");
        return object;
    }

    public static void debug(Object value) {
        CALLS.add("debug " + value);
    }

    public static void ensureTestContext(Boolean isTest) {
        CALLS.add("ensureTestContext " + isTest);
    }

    public static String getExternalLabel(String namespace, String name) {
        CALLS.add("getExternalLabel " + namespace + " " + name);
        return name;
    }

    public static Object getTriggerVariable(String name) {
        CALLS.add("getTriggerVariable " + name);
        return null;
    }

    public static Object pushSystemModeInherit(String sharingType) {
        CALLS.add("pushSystemMode " + sharingType);
        return sharingType;
    }

    public static Object pushSystemModeInheritGlobalWebService(String sharingType) {
        return pushSystemModeInherit(sharingType);
    }

    public static void popSystemModeInherit(Object previous) {
        CALLS.add("popSystemMode " + previous);
    }

    public static void pushTransparentFrame() {
        CALLS.add("pushTransparentFrame");
    }

    public static void popTransparentFrame() {
        CALLS.add("popTransparentFrame");
    }

    public static void setupTestLimits() {
        CALLS.add("setupTestLimits");
    }

    public static void throwCauseAlreadySet() {
        throw new IllegalStateException("cause already set");
    }

    public static void insert(Object records, String mode) {
        CALLS.add("insert " + mode);
    }

    public static void update(Object records, String mode) {
        CALLS.add("update " + mode);
    }

    public static void upsert(Object records, String mode) {
        CALLS.add("upsert " + mode);
    }

    public static void delete(Object records, String mode) {
        CALLS.add("delete " + mode);
    }

    public static void undelete(Object records, String mode) {
        CALLS.add("undelete " + mode);
    }

    /** Apex ==: strings without regard to case, numbers by value. */
    public static boolean equals(Object left, Object right) {
        if (left instanceof String && right instanceof String) {
            return ((String) left).equalsIgnoreCase((String) right);
        }
        if (left instanceof Number && right instanceof Number) {
            return compare(left, right) == 0;
        }
        return Objects.equals(left, right);
    }

    /** Apex order of numbers, strings (without regard to case) and dates. */
    @SuppressWarnings("unchecked")
    public static int compare(Object left, Object right) {
        if (left instanceof Number && right instanceof Number) {
            return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
        }
        if (left instanceof String && right instanceof String) {
            return ((String) left).compareToIgnoreCase((String) right);
        }
        return ((Comparable<Object>) left).compareTo(right);
    }

    public static com.salesforce.api.System.List query(String query, Object[] binds) {
        CALLS.add("query " + query + " " + java.util.Arrays.toString(binds));
        return new com.salesforce.api.System.List();
    }
}
