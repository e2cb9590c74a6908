package com.example.game2048;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

public class FieldDisplay extends View {
    private Paint paint; //Paint to display all graphics

    private int fieldSizeColumns; //Horizontal size of the field to display
    private int fieldSizeRows; //Vertical size of the field to display
    private int numberBase; //Number base of the field
    private int currentHeight; //Current display height
    private int currentWidth; //Current display width
    private float columnWidth; //Ratio of display width and horizontal field size
    private float rowHeight; //Ratio of display height and vertical field size
    private float tilePadding; //Amount of empty space around every tile

    private MoveAnimation[][] moveAnimations; //All tiles which are currently moving
    private MergeAnimation[][] mergeAnimations; //All tiles which are currently merging
    private SpawnAnimation[][] spawnAnimations; //All tiles which are currently spawning
    private int[][] staticTiles; //Current value of every tile (0 for empty)
    private boolean animateMoves; //Should tiles be moved in the next frame (should MoveAnimations be active)
    private boolean animateMerges; //Should tiles be merged in the next frame (should MergeAnimations be active)
    private boolean animateSpawns = false; //Should tiles be spawned in the next frame (should SpawnAnimations be active)
    private final int framerate = 120; //Target framerate for the animations (maximum)

    public FieldDisplay(Context context)
    {
        super(context);
    }

    public FieldDisplay(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FieldDisplay(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     *
     * @param field Field to use for data about size and number base.
     */
    public void initialize(Field field)
    {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        //Get field data
        fieldSizeColumns = field.getSizeColumns();
        fieldSizeRows = field.getSizeRows();
        numberBase = field.getBaseNumber();

        staticTiles = new int[fieldSizeColumns][fieldSizeRows];

        moveAnimations = new MoveAnimation[fieldSizeColumns][fieldSizeRows];
        for(int i = 0; i < fieldSizeColumns; i++)
        {
            for(int j = 0; j < fieldSizeRows; j++)
            {
                moveAnimations[i][j] = new MoveAnimation();
            }
        }
        spawnAnimations = new SpawnAnimation[fieldSizeColumns][fieldSizeRows];
        for(int i = 0; i < fieldSizeColumns; i++)
        {
            for(int j = 0; j < fieldSizeRows; j++)
            {
                spawnAnimations[i][j] = new SpawnAnimation();
            }
        }
        mergeAnimations = new MergeAnimation[fieldSizeColumns][fieldSizeRows];
        for(int i = 0; i < fieldSizeColumns; i++)
        {
            for(int j = 0; j < fieldSizeRows; j++)
            {
                mergeAnimations[i][j] = new MergeAnimation();
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        drawStaticField(canvas); //Draw empty field and static tiles
        //Draw any tiles moving/merging/spawning with animations and repeat drawing if their
        //Logical target position hasn't been reached yet
        if(animateMoves)
        {
            animateMoves(canvas);
            if(!animateMoves)
            {
                animateMerges = true;
            }
            // 1000 / 120 is integer division, giving an 8 ms delay, so the real cap is about 125
            // frames per second.
            postInvalidateDelayed(1000 / framerate); //Draw again after some delay to achieve the intended framerate
        }
        if(animateMerges)
        {
            animateMerges(canvas);
            if(!animateMerges)
            {
                animateSpawns = true;
            }
            postInvalidateDelayed(1000 / framerate);
        }
        if(animateSpawns)
        {
            animateSpawns(canvas);
            postInvalidateDelayed(1000 / framerate);
        }
    }

    private void drawStaticField(Canvas canvas)
    {
        //Fill display with empty field tiles with padding on every side
        paint.setColor(getResources().getColor(R.color.fieldTiles));
        for(int i = 0; i < fieldSizeColumns; i++)
        {
            for(int j = 0; j < fieldSizeRows; j++)
            {
                canvas.drawRect(i * columnWidth + tilePadding, j * rowHeight + tilePadding,
                        (i + 1) * columnWidth - tilePadding, (j + 1) * rowHeight - tilePadding, paint);
            }
        }
        //Get current tile value for every position of the current field
        for(int i = 0; i < fieldSizeColumns; i++)
        {
            for(int j = 0; j < fieldSizeRows; j++)
            {
                int currentTileValue = staticTiles[i][j];
                // 0 marks an empty cell, which keeps only the background tile.
                if(currentTileValue != 0)
                {
                    //Get level of the tile (determines colour), get appropriate colour level and fill the field space
                    //with the appropriate colour
                    int currentTileLevel = getTileLevel(currentTileValue);
                    paint.setColor(getTileColour(currentTileLevel));
                    canvas.drawRect(i * columnWidth + tilePadding, j * rowHeight + tilePadding,
                            (i + 1) * columnWidth - tilePadding, (j + 1) * rowHeight - tilePadding, paint);
                    //Set colour, size and vertical offset (decides on drawing position) for current text and draw it
                    paint.setColor(getTileTextColour(currentTileLevel));
                    paint.setTextSize(getTileTextSize(currentTileValue));
                    String s = Integer.toString(currentTileValue);
                    canvas.drawText(s, i * columnWidth + columnWidth/2,
                            j * rowHeight + rowHeight/2 - ((paint.descent() + paint.ascent()) / 2),
                            paint);
                }
            }
        }
    }

    private void animateMoves(Canvas canvas)
    {
        // Cleared first and set again by any animation still running, so this phase ends only when
        // no cell has progress left.
        animateMoves = false; //Reset variable to see if theres still any tiles to move

        //Get current MoveAnimation for every field position
        for(int i = 0; i < fieldSizeColumns; i++)
        {
            for(int j = 0; j < fieldSizeRows; j++)
            {
                MoveAnimation currentAnimation = moveAnimations[i][j];
                //Get data about current MoveAnimation
                int currentDuration = currentAnimation.getDuration();
                int currentProgress = currentAnimation.getProgress();
                int currentColumnStop = currentAnimation.getColumnStop();
                int currentRowStop = currentAnimation.getRowStop();
                int currentOldValue = currentAnimation.getOldValue();
                int currentNewValue = currentAnimation.getNewValue();
                // Only animations with progress below their duration are active. Finished or
                // never-started slots are skipped.
                if(currentProgress < currentDuration)
                {
                    animateMoves = true; //Animate move will continue if this animation is under the animation duration, even if an earlier one wasn't
                    // On the first frame the tile is only taken out of the static grid and not
                    // drawn. Otherwise it would be drawn both static and moving at its start cell.
                    if(currentProgress == 0) //Remove static tile which will be moved on first frame
                    {
                        removeStaticTile(i,j);
                    }
                    else
                    {
                        // This frame commits the tile at its destination. When the value changes,
                        // it hands over to a merge animation there instead of adding a static
                        // tile. The merge animation adds the static tile once it finishes.
                        if(currentProgress == currentDuration - 1) //Add finished tile to static tile array on last frame
                        {
                            if(currentOldValue != currentNewValue)
                            {
                                mergeTile(currentColumnStop, currentRowStop, currentOldValue, currentNewValue);
                            }
                            else
                            {
                                addStaticTile(currentColumnStop, currentRowStop, currentAnimation.getNewValue());
                            }
                            Log.i("fieldGUIInfo", "Finished animation: Tile [" + i + "][" + j + "] (value " + currentOldValue +
                                    ") moving to [" + currentColumnStop + "][" + currentRowStop + "] (value " + currentNewValue + ").");
                        }
                        // The moving tile keeps its old value and colour for the whole slide. The
                        // new value only appears through the merge or static tile.
                        int currentTileLevel = getTileLevel(currentOldValue);
                        //Get animation progress as percentage float value and multiply it with the position difference
                        //for the specified axis to get a size to move the tile by
                        float currentProgressPercentage = (float) currentProgress / currentDuration;
                        // Progress never passes duration - 1, so the tile stops just short of the
                        // destination. Example: columnWidth 200, progress 5 of 10, two columns to
                        // the right gives 200 * 0.5 * 2 = 200 px.
                        float currentColumnPixelMove = (columnWidth * currentProgressPercentage) * (currentColumnStop - i);
                        float currentRowPixelMove = (rowHeight * currentProgressPercentage) * (currentRowStop - j);
                        //Draw current tile with size offsets
                        paint.setColor(getTileColour(currentTileLevel));
                        canvas.drawRect(i * columnWidth + tilePadding + currentColumnPixelMove,
                                j * rowHeight + tilePadding + currentRowPixelMove,
                                (i + 1) * columnWidth - tilePadding + currentColumnPixelMove,
                                (j + 1) * rowHeight - tilePadding + currentRowPixelMove, paint);
                        //Set text size, colour and vertical offset, then draw text with the size offsets for the current
                        //tile
                        paint.setColor(getTileTextColour(currentTileLevel));
                        paint.setTextSize(getTileTextSize(currentOldValue));
                        String s = Integer.toString(currentOldValue);
                        canvas.drawText(s, i * columnWidth + columnWidth/2 + currentColumnPixelMove,
                                j * rowHeight + rowHeight/2 - ((paint.descent() + paint.ascent()) / 2) + currentRowPixelMove,
                                paint);
                    }
                    // Advances every active animation by one frame, including the hidden first
                    // frame.
                    currentAnimation.changeProgress(1); //Advance animation
                }
            }
        }
    }

    private void animateMerges(Canvas canvas)
    {
        // Same reset as in animateMoves, for the merge phase.
        animateMerges = false;
        for(int i = 0; i < fieldSizeColumns; i++)
        {
            for(int j = 0; j < fieldSizeRows; j++)
            {
                MergeAnimation currentAnimation = mergeAnimations[i][j];
                //Get data about current MergeAnimation
                int currentDuration = currentAnimation.getDuration();
                int currentProgress = currentAnimation.getProgress();
                int currentOldValue = currentAnimation.getOldValue();
                int currentNewValue = currentAnimation.getNewValue();
                if(currentProgress < currentDuration)
                {
                    animateMerges = true;
                    if(currentProgress == currentDuration - 1)
                    {
                        // The static tile is added on the last frame. From the next frame on,
                        // drawStaticField shows it without fading.
                        addStaticTile(i, j, currentNewValue);
                        Log.i("fieldGUIInfo", "Finished animation: Tile [" + i + "][" + j + "] (value " + currentOldValue +
                                ") merging to value " + currentNewValue + ".");
                    }
                    int currentTileLevel = getTileLevel(currentNewValue);
                    //Get progress percentage
                    float currentProgressPercentage = (float) currentProgress / currentDuration;
                    //Get current alpha for animation colour by multiplying maximum alpha with animation progress
                    int currentImageAlpha = Math.round(255 * currentProgressPercentage);
                    paint.setColor(getTileColour(currentTileLevel));
                    // setAlpha must follow setColor, because setColor also overwrites the alpha
                    // with the colour's own.
                    paint.setAlpha(currentImageAlpha);
                    canvas.drawRect(i * columnWidth + tilePadding, j * rowHeight + tilePadding,
                            (i + 1) * columnWidth - tilePadding, (j + 1) * rowHeight - tilePadding, paint);
                    //Set colour in alpha, text size, colour and vertical offset to draw current text with current tile
                    //colour and alpha value
                    paint.setColor(getTileTextColour(currentTileLevel));
                    paint.setAlpha(currentImageAlpha);
                    paint.setTextSize(getTileTextSize(currentNewValue));
                    String s = Integer.toString(currentNewValue);
                    canvas.drawText(s, i * columnWidth + columnWidth/2,
                            j * rowHeight + rowHeight/2 - ((paint.descent() + paint.ascent()) / 2),
                            paint);
                    currentAnimation.changeProgress(1);
                }
            }
        }
    }

    private void animateSpawns(Canvas canvas)
    {
        // Same reset as in animateMoves, for the spawn phase.
        animateSpawns = false;
        //Get SpawnAnimation for every tile
        for(int i = 0; i < fieldSizeColumns; i++)
        {
            for(int j = 0; j < fieldSizeRows; j++)
            {
                SpawnAnimation currentAnimation = spawnAnimations[i][j];
                int currentDuration = currentAnimation.getDuration();
                int currentProgress = currentAnimation.getProgress();
                int currentValue = currentAnimation.getValue();
                if(currentProgress < currentDuration)
                {
                    animateSpawns = true;
                    if(currentProgress == currentDuration - 1)
                    {
                        // Same hand-over to the static grid as in animateMerges.
                        addStaticTile(i, j, currentValue);
                        Log.i("fieldGUIInfo", "Finished animation: Tile [" + i + "][" + j + "] (value " + currentValue +
                                ") spawning.");
                    }
                    int currentTileLevel = getTileLevel(currentValue);
                    float currentProportion = (float) currentProgress / currentDuration;
                    int currentAlpha = Math.round(255 * currentProportion);
                    paint.setColor(getTileColour(currentTileLevel));
                    paint.setAlpha(currentAlpha);
                    canvas.drawRect(i * columnWidth + tilePadding, j * rowHeight + tilePadding,
                            (i + 1) * columnWidth - tilePadding, (j + 1) * rowHeight - tilePadding, paint);
                    //Same as in animateMerges but with the SpawnAnimation variables
                    paint.setColor(getTileTextColour(currentTileLevel));
                    paint.setAlpha(currentAlpha);
                    paint.setTextSize(getTileTextSize(currentValue));
                    String s = Integer.toString(currentValue);
                    canvas.drawText(s, i * columnWidth + columnWidth/2,
                            j * rowHeight + rowHeight/2 - ((paint.descent() + paint.ascent()) / 2),
                            paint);
                    currentAnimation.changeProgress(1);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        currentWidth = getWidth();
        currentHeight = getHeight();
        // Needs initialize to have set the field size first. Otherwise the division is by zero and
        // the float result is infinite.
        columnWidth = (float) currentWidth / fieldSizeColumns;
        rowHeight = (float) currentHeight / fieldSizeRows;
        // Padding comes from the column width only and is used on both axes. Example: 800 px wide
        // with 4 columns gives 200 px columns and 10 px padding.
        tilePadding = columnWidth / 20;
    }

    /**
     * True while any phase is still running or about to start.
     */
    public boolean isAnimationPlaying()
    {
        return animateMoves || animateMerges || animateSpawns;
    }

    @Override
    public boolean performClick()
    {
        return super.performClick();
    }

    private void addStaticTile(int column, int row, int newValue)
    {
        staticTiles[column][row] = newValue;
        Log.i("fieldGUIInfo", "Tile with value " + newValue + " was added at [" + column + "][" + row + "].");
    }

    private void removeStaticTile(int column, int row)
    {
        staticTiles[column][row] = 0;
        Log.i("fieldGUIInfo", "Tile was removed at [" + column + "][" + row + "].");
    }

    public void moveTile(int columnStart, int rowStart, int columnStop, int rowStop, int oldValue, int newValue)
    {
        // Move animations are stored by start cell, merges and spawns by their own cell. A second
        // call for the same cell before the first finishes overwrites it and restarts progress at
        // 0.
        MoveAnimation newAnimation = moveAnimations[columnStart][rowStart];
        newAnimation.setColumnStop(columnStop);
        newAnimation.setRowStop(rowStop);
        newAnimation.setOldValue(oldValue);
        newAnimation.setNewValue(newValue);
        newAnimation.setProgress(0);
        Log.i("fieldGUIInfo", "Added animation: Tile [" + columnStart + "][" + rowStart + "] (value " + oldValue +
                ") moving to [" + columnStop + "][" + rowStop + "] (value " + newValue + ").");
    }

    public void mergeTile(int column, int row, int oldValue, int newValue)
    {
        MergeAnimation newAnimation = mergeAnimations[column][row];
        newAnimation.setOldValue(oldValue);
        newAnimation.setNewValue(newValue);
        newAnimation.setProgress(0);
        Log.i("fieldGUIInfo", "Added animation: Tile [" + column + "]["+ row + "] (value " + oldValue +
                ") merging to value " + newValue + ".");
    }

    public void spawnTile(int column, int row, int value)
    {
        SpawnAnimation newAnimation = spawnAnimations[column][row];
        newAnimation.setValue(value);
        newAnimation.setProgress(0);
        Log.i("fieldGUIInfo", "Added animation: Tile [" + column + "][" + row + "] (value " +  value +
                ") spawning.");
    }

    /**
     * Only the move phase is switched on here. Queued merges and spawns start once the moves have
     * run out, so spawns always show after the moves and merges.
     */
    public void startAnimations()
    {
        animateMoves = true;
        Log.i("fieldGUIInfo", "Animations started.");
        invalidate();
    }

    /**
     * Returns how many halvings it takes to drop below numberBase, or -1 for values of at least
     * Integer.MAX_VALUE / 2. Example with base 2: 8 -> 4 -> 2 -> 1 gives level 3. Values below the
     * base give level 0.
     */
    private int getTileLevel(int value)
    {
        if(value < (Integer.MAX_VALUE / 2))
        {
            //Count how often the value can be halved while staying at or above the number base
            int level = 0;
            // The loop ends only while numberBase is positive. A base of 0 or less can never be
            // undercut by halving.
            while(value >= numberBase)
            {
                value /= 2;
                level ++;
            }
            return level;
        }
        else
        {
            return -1; //Assign very large tiles a level of -1
        }
    }

    /**
     * Text size depends only on columnWidth, not on rowHeight. Example: columnWidth 180 with up to
     * four digits gives 180 / 3.6 = 50. Six digits give 180 / 5.4 = 33. Nothing goes below 8.
     */
    private int getTileTextSize(int value)
    {
        final int minimumTextSize = 8;
        final int minimumDigits = 5;
        final float normalTextSize = 0.9F;
        int textSize;
        int digits = Integer.toString(value).length();
        if(digits >= minimumDigits) //Scale size of text down with the amount of digits
        {
            textSize = (int) (columnWidth / (digits * normalTextSize));
        }
        else
        {
            textSize = (int) (columnWidth / (normalTextSize * 4));
        }
        if(textSize < minimumTextSize)
        {
            textSize = minimumTextSize;
        }
        return textSize;
    }

    private int getTileTextColour(int tileLevel)
    {
        // Levels 0 and -1, and anything above 14, get light text.
        if(tileLevel <= 14 && tileLevel > 0) //text should be dark on light low level number tiles
        {
            return ResourcesCompat.getColor(getResources(), R.color.textFieldTileTextDark, null);
        }
        else
        {
            return ResourcesCompat.getColor(getResources(), R.color.textFieldTileTextLight, null);
        }
    }

    /**
     * Level -1 maps to tileBackground18. Level 0 and levels above 16 fall through to
     * tileBackground17.
     */
    private int getTileColour(int fieldTileLevel) {
        switch (fieldTileLevel) {
            case -1:
                return ResourcesCompat.getColor(getResources(), R.color.tileBackground18, null);
            case 1:
                return ResourcesCompat.getColor(getResources(), R.color.tileBackground01, null);
            case 2:
                return ResourcesCompat.getColor(getResources(), R.color.tileBackground02, null);
            case 3:
                return ResourcesCompat.getColor(getResources(), R.color.tileBackground03, null);
            case 4:
                return ResourcesCompat.getColor(getResources(), R.color.tileBackground04, null);
            case 5:
                return ResourcesCompat.getColor(getResources(), R.color.tileBackground05, null);
            case 6:
                return ResourcesCompat.getColor(getResources(), R.color.tileBackground06, null);
            case 7:
                return ResourcesCompat.getColor(getResources(), R.color.tileBackground07, null);
            case 8:
                return ResourcesCompat.getColor(getResources(), R.color.tileBackground08, null);
            case 9:
                return ResourcesCompat.getColor(getResources(), R.color.tileBackground09, null);
            case 10:
                return ResourcesCompat.getColor(getResources(), R.color.tileBackground10, null);
            case 11:
                return ResourcesCompat.getColor(getResources(), R.color.tileBackground11, null);
            case 12:
                return ResourcesCompat.getColor(getResources(), R.color.tileBackground12, null);
            case 13:
                return ResourcesCompat.getColor(getResources(), R.color.tileBackground13, null);
            case 14:
                return ResourcesCompat.getColor(getResources(), R.color.tileBackground14, null);
            case 15:
                return ResourcesCompat.getColor(getResources(), R.color.tileBackground15, null);
            case 16:
                return ResourcesCompat.getColor(getResources(), R.color.tileBackground16, null);
            default:
                return ResourcesCompat.getColor(getResources(), R.color.tileBackground17, null);
        }
    }
}
