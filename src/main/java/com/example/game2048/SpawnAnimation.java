package com.example.game2048;

//  A new tile of the given value appearing.
public class SpawnAnimation extends TileAnimation {

    private int value;

    public int getValue() { return value; }

    public void setValue(int value) { this.value = value; }
}
