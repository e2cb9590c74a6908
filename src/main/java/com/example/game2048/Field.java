/*
 * Holds one board's state: a grid of int cell values indexed content[column][row], its size, base
 * number, spawn variation, empty-cell count, score and two option flags. Fields are built by a
 * default 4x4 constructor, a copy constructor or a custom constructor taking all six settings.
 * Afterwards they change only through setContentCell, changeEmptyCells, changeScore or writes into
 * the array returned by getContent. Cell writes never touch emptyCells, so the count stays
 * accurate only if callers also adjust it through changeEmptyCells.
 */
package com.example.game2048;

import java.io.Serializable;

//  Class for holding information about Field.
public class Field implements Serializable {

    private int[][] content;
    private int sizeColumns, sizeRows, baseNumber, emptyCells, spawnVariation;
    private long score;
    private boolean adjustAspect, spawnEqual;


    //  Default-Field, 4x4, Base 2, Variation 1, Aspect true, Spawn false.
    public Field() {
        sizeColumns = 4;
        sizeRows = 4;
        baseNumber = 2;
        spawnVariation = 1;
        // A new int array is zero-filled, so every cell starts empty; 4 times 4 gives 16.
        emptyCells = sizeColumns * sizeRows;
        content = new int[sizeColumns][sizeRows];
        score = 0;
        adjustAspect = true;
        spawnEqual = false;
    }

    //  Copy other field.
    public Field(Field copyField) {
        sizeColumns = copyField.sizeColumns;
        sizeRows = copyField.sizeRows;
        baseNumber = copyField.baseNumber;
        spawnVariation = copyField.spawnVariation;
        emptyCells = copyField.emptyCells;
        // Each column gets its own array, filled by arraycopy, so later cell changes on the copy
        // leave the original field's grid unchanged.
        content = new int[copyField.sizeColumns][copyField.sizeRows]; //  Format: content[Columns][Rows].
        for (int i = 0; i < copyField.sizeColumns; i++) {
            System.arraycopy(copyField.content[i], 0, this.content[i], 0, copyField.sizeRows);
        }
        score = copyField.score;
        adjustAspect = copyField.adjustAspect;
        spawnEqual = copyField.spawnEqual;
    }

    //  Custom-Field, given Columns, Rows, Base, Variation, Aspect, Spawn.
    public Field(int inputColumns, int inputRows, int inputBase, int inputVariation, boolean inputAspect, boolean inputSpawn) {
        sizeColumns = inputColumns;
        sizeRows = inputRows;
        baseNumber = inputBase;
        spawnVariation = inputVariation;
        // For example 5 columns by 3 rows starts with 15 empty cells.
        emptyCells = sizeColumns * sizeRows;
        content = new int[sizeColumns][sizeRows];
        score = 0; //  Initial score.
        adjustAspect = inputAspect;
        spawnEqual = inputSpawn;
    }

    public void setContentCell(int column, int row, int value) {
        content[column][row] = value;
    }

    public void changeEmptyCells(int change) { emptyCells += change; }

    public int getSizeRows() { return sizeRows; }

    public int getSizeColumns() {
        return sizeColumns;
    }

    public int getBaseNumber() {
        return baseNumber;
    }

    public int getEmptyCells() { return emptyCells; }

    /**
     * Returns the internal array itself, so writing into it changes this field's cells directly,
     * bypassing emptyCells.
     */
    public int[][] getContent() {
        return content;
    }

    public long getScore() {
        return score;
    }

    /**
     * The int change is added to a long total, so the score can exceed the int range.
     */
    public void changeScore(int change) {
        score += change;
    }

    public int getSpawnVariation() {
        return spawnVariation;
    }

    public boolean isAdjustAspect() { return adjustAspect; }

    public boolean isSpawnEqual() { return spawnEqual; }
}
