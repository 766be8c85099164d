/*
 * Looks up seven uniform locations in a program under one of two naming schemes. Mode 1 reads the
 * uParams geometry fields, and every other mode reads the uImageParams fields. The field names
 * follow the geometry scheme, so in the image scheme dataCountLoc holds rawDataScale, radiusLoc
 * holds fDynaRange, centerLoc holds fGain, and so on.
 */
package app.sonar;

import android.opengl.GLES20;

public final class UniformLocations {
    public final int dataCountLoc;
    public final int radiusLoc;
    public final int centerLoc;
    public final int viewportLoc;
    public final int scaleLoc;
    public final int repeatLoc;
    public final int thicknessLoc;

    public UniformLocations(int program, int mode) {
        switch (mode) {
            default:
                // glGetUniformLocation returns -1 for a name the program lacks, and uniform calls
                // on -1 are silently ignored.
                this.dataCountLoc = GLES20.glGetUniformLocation(program, "uImageParams.rawDataScale");
                this.repeatLoc = GLES20.glGetUniformLocation(program, "uImageParams.repeatCount");
                this.scaleLoc = GLES20.glGetUniformLocation(program, "uImageParams.nCutoffValue");
                this.radiusLoc = GLES20.glGetUniformLocation(program, "uImageParams.fDynaRange");
                this.thicknessLoc = GLES20.glGetUniformLocation(program, "uImageParams.fMaxDynaRangeDB");
                this.centerLoc = GLES20.glGetUniformLocation(program, "uImageParams.fGain");
                this.viewportLoc = GLES20.glGetUniformLocation(program, "uImageParams.bs");
                break;
            case 1:
                this.dataCountLoc = GLES20.glGetUniformLocation(program, "uParams.displayPointCount");
                this.repeatLoc = GLES20.glGetUniformLocation(program, "uParams.originalDataCount");
                this.scaleLoc = GLES20.glGetUniformLocation(program, "uParams.scaleRatio");
                this.radiusLoc = GLES20.glGetUniformLocation(program, "uParams.baseRadius");
                this.thicknessLoc = GLES20.glGetUniformLocation(program, "uParams.thickness");
                this.centerLoc = GLES20.glGetUniformLocation(program, "uParams.center");
                this.viewportLoc = GLES20.glGetUniformLocation(program, "uParams.viewportSize");
                break;
        }
    }
}
