/*
 * Compares a package name with the app's own and an optional allow-list and throws a
 * SecurityException when none matches. With logChecks set it first logs each name it checks, so
 * every call either returns quietly or ends the caller's flow with the exception.
 */
package com.jallevo.educatednumbers;

/**
 * Stops the app when its code runs under another package than its own.
 */
public class PackageCheck {

    static final String APP_PACKAGE = "com.jallevo.thunderballin";

    /**
     * Throws a SecurityException for any package other than the app's own or one of alsoAllowed
     * (null for none). With logChecks the checked name is logged.
     */
    public static void check(String packageName, boolean logChecks, String[] alsoAllowed) {
        if (logChecks)
            Utils.log("PackageCheck", packageName);
        // A null name matches neither this nor any list entry, so it ends in the exception.
        if (APP_PACKAGE.equals(packageName))
            return;
        if (alsoAllowed != null)
            for (String allowed : alsoAllowed)
                if (allowed.equals(packageName))
                    return;
        throw new SecurityException("Unknown package " + packageName);
    }
}
