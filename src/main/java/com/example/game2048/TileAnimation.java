package com.example.game2048;

//  Progress of one tile's animation, counted in frames drawn by FieldDisplay.
//  A new animation is idle (its progress is not below its duration) until its progress is set to 0.
public abstract class TileAnimation {

    private int duration, progress;

    public TileAnimation() {
        duration = 12; //  About 0.1 seconds at FieldDisplay's framerate.
        progress = duration;
    }

    public int getDuration() { return duration; }

    public int getProgress() { return progress; }

    public void setProgress(int progress) { this.progress = progress; }

    public void changeProgress(int change) { progress += change; }
}
