package com.jallevo.educatednumbers;

/**
 * STAND-IN for the app store's billing service, which can't be had here. It answers unpaid:
 * every purchase fails and the purchased level stays 1. Only a test's own call to
 * markPaidForTest changes that.
 */
public class PurchaseManager {

    private static int paidLevel = 1;
    private boolean connected;

    /** Connects to the store; the stand-in is always reachable. */
    public boolean connect() {
        connected = true;
        return connected;
    }

    public boolean isConnected() {
        return connected;
    }

    /** The highest level the store says was bought. */
    public int getPurchasedLevel() {
        return paidLevel;
    }

    /** Asks the store to buy a level: true only when the store says it is paid. */
    public boolean purchase(int level) {
        return connected && level <= paidLevel;
    }

    /** For tests only: makes the store answer that the level was paid. */
    public static void markPaidForTest(int level) {
        paidLevel = level;
    }
}
