/*
 * Keeps two debug strings in one process-wide instance, created lazily and shared by every caller.
 */
package com.caltelio.live.model;

public class DebugInfo {

    private String debugInfo1;
    private String debugInfo2;

    /**
     * The field is volatile so that the unlocked first check in getInstance never sees a partly
     * built object.
     */
    private static volatile DebugInfo instance;

    /**
     * This uses double-checked locking: the lock is taken only while the instance is still null,
     * and the second check stops two threads from each creating one.
     */
    public static DebugInfo getInstance() {
        if (instance == null) {
            synchronized (DebugInfo.class) {
                if (instance == null) {
                    instance = new DebugInfo();
                }
            }
        }
        return instance;
    }

    public String getDebugInfo1() {
        return debugInfo1;
    }

    public String getDebugInfo2() {
        return debugInfo2;
    }

    /**
     * Both fields start as null, but after reset they are empty strings.
     */
    public void reset(){
        debugInfo1 = "";
        debugInfo2 = "";
    }

    public void setDebugInfo1(String debugInfo1) {
        this.debugInfo1 = debugInfo1;
    }

    public void setDebugInfo2(String debugInfo2) {
        this.debugInfo2 = debugInfo2;
    }
}
