package com.vmware.vmo.test;

public class TimeHelper {


    /**
     * Reads the server time difference in milliseconds from the "serverTimeDiff" system property, or 0 if unavailable.
     */
    public static long getTimeDifference() {
        // The value is in milliseconds and may be negative; surrounding whitespace is trimmed
        // before parsing.
        String serverTimeDiffStr = System.getProperty("serverTimeDiff");
        if (serverTimeDiffStr != null)
            try {
                long serverTimeDiff = Long.parseLong(serverTimeDiffStr.trim());
                System.out.println("Time difference: " + serverTimeDiff + " msec");
                return serverTimeDiff;
            } catch (NumberFormatException nfe) {
                // ignore, printed below
            }
        // Reached both when the property is missing and when it does not parse, and the caller
        // then gets 0.
        System.out.println("Servers time difference property is not available: " + '\'' + serverTimeDiffStr + '\'');
        return 0;
    }
}
