/*
 * Mutable holder of one angle and three integer counts (col, sectorCol, segmentRow). It does no
 * validation, so zero or negative values are kept exactly as given.
 */
package com.caltelio.common.model;

public class ModelConfigBean {

  private float angle;
  private int col;
  private int sectorCol;
  private int segmentRow;

  /**
   * Arguments follow the field order; the three ints are positional, so swapping them still
   * compiles without error.
   */
  public ModelConfigBean(float angle, int col, int sectorCol, int segmentRow) {
    this.angle = angle;
    this.col = col;
    this.sectorCol = sectorCol;
    this.segmentRow = segmentRow;
  }

  public float getAngle() {
    return angle;
  }

  public int getCol() {
    return col;
  }

  public int getSectorCol() {
    return sectorCol;
  }

  public int getSegmentRow() {
    return segmentRow;
  }

  public void setAngle(float angle) {
    this.angle = angle;
  }

  public void setCol(int col) {
    this.col = col;
  }

  public void setSectorCol(int sectorCol) {
    this.sectorCol = sectorCol;
  }

  public void setSegmentRow(int segmentRow) {
    this.segmentRow = segmentRow;
  }
}
