package com.example.game2048;

//  A tile changing its value in place from oldValue to newValue.
public class MergeAnimation extends TileAnimation {

    private int oldValue, newValue;

    public int getOldValue() { return oldValue; }

    public void setOldValue(int oldValue) { this.oldValue = oldValue; }

    public int getNewValue() { return newValue; }

    public void setNewValue(int newValue) { this.newValue = newValue; }
}
