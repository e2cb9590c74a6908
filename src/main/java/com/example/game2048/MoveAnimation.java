package com.example.game2048;

//  A tile moving to [columnStop][rowStop]; it merges there if its newValue differs from its oldValue.
public class MoveAnimation extends MergeAnimation {

    private int columnStop, rowStop;

    public int getColumnStop() { return columnStop; }

    public void setColumnStop(int columnStop) { this.columnStop = columnStop; }

    public int getRowStop() { return rowStop; }

    public void setRowStop(int rowStop) { this.rowStop = rowStop; }
}
