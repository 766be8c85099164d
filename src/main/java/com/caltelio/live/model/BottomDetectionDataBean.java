/*
 * Holds a start beam and an end beam together with an int array that is supplied separately.
 */
package com.caltelio.live.model;

public class BottomDetectionDataBean {
    private int[] array;
    private int startBeam;
    private int endBeam;

    /**
     * Only the beam range is set here, so getArray returns null until setArray is called.
     */
    public BottomDetectionDataBean(int startBeam, int endBeam) {
        this.startBeam = startBeam;
        this.endBeam = endBeam;
    }

    public int[] getArray() {
        return array;
    }

    public int getEndBeam() {
        return endBeam;
    }

    public int getStartBeam() {
        return startBeam;
    }

    public void setArray(int[] array) {
        this.array = array;
    }

    public void setEndBeam(int endBeam) {
        this.endBeam = endBeam;
    }

    public void setStartBeam(int startBeam) {
        this.startBeam = startBeam;
    }
}
