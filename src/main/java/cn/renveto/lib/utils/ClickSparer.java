/*
 * Throttles rapid repeat actions with one process-wide timestamp shared by all callers.
 */
package cn.renveto.lib.utils;

public class ClickSparer {
    private static long lastClickTime = 0;

    /**
     * Only accepted calls move the timestamp: with 1000 ms, an accepted call at 0 rejects a call
     * at 600 and accepts one at 1100.
     */
    public static boolean isDense(int timeMin) {
        long timeCur = System.currentTimeMillis();
        if (timeCur - lastClickTime < timeMin) {
            return true;
        } else {
            lastClickTime = timeCur;
            return false;
        }
    }

    public static boolean isDense() {
        return isDense(1000);
    }
}
