package com.example.game2048;

import android.util.Log;

import java.util.Random;

// methods that manipulate the field contents
public class FieldManipulation {

    private FieldDisplay fieldDisplay;
    private Random random;
    private GameActivity gameActivity;
    private boolean wasMaxTileReached;

    public FieldManipulation(GameActivity gameActivity, FieldDisplay fieldDisplay) {
        // The flag starts false, so the max-tile dialog is shown at most once per instance of this
        // class.
        this.wasMaxTileReached = false;
        this.random = new Random();
        this.gameActivity = gameActivity;
        this.fieldDisplay = fieldDisplay;
    }

    // this method will move existing numbers up (respecting the game rules)
    // it will update the field instance it operates on and if requested, it will also update the esthetic looks of the field
    public boolean moveUp(Field fieldToMove, boolean updateGUI) {
        boolean wasChanged = false;
        int rCheck, newCellValue, currentCellValue, mergeLimit;
        for (int c = 0; c < fieldToMove.getSizeColumns(); c++) {
            // mergeLimit is the lowest row a tile may still reach in this column. After a merge it
            // is set to the merged cell, so the new tile cannot merge again in the same move.
            // Example, column 2,2,4 from the top: the tile in row 1 merges into row 0 (4) and
            // mergeLimit becomes 0. The 4 in row 2 then stops at row 1, giving 4,4,0 instead of
            // merging into 8.
            mergeLimit = -1;
            // Row 0 is skipped because a tile there cannot move up. Rows are scanned from the top
            // so that tiles nearer the edge settle first and the ones below slide onto them.
            for (int r = 1; r < fieldToMove.getSizeRows(); r++) {
                currentCellValue = fieldToMove.getContent()[c][r];
                if (currentCellValue != 0) {
                    rCheck = r;
                    // The rCheck variable is decremented first and then it is checked if its value is still inside the bounds of the board and the top free cell.
                    // If the previous two conditions are satisfied, the contents of that cell is checked to see if it is a tile or blank.
                    // If it is blank, the rCheck variable is decremented again in another run of this do-while loop and the cycle continues.
                    //
                    // If all the contents of the top free cells were blank, the loop ends again with the rCheck variable being decremented once more.
                    // This means that if the tile in the cell doesn't merge with another one and if there is a field between her current location and the top one,
                    // the tile is shifted up ( (rCheck + 1) is used because of the final decrementing of the rCheck variable when the the loop ends ), and its original position is set to 0.
                    //
                    // If the value is 0 when this loop encounters a field with a tile, the rCheck value will still be in bounds (> mergeLimit).
                    // In that case the value is immediately compared to see if it's the same as the value of the tile that is being merged.
                    // If the values are the same, the mergeLimit variable is set to rCheck (which now points to the merge tile's position),
                    // and the new value of the merged tile is set in that cell, which represents a merge. The original location is set to 0.
                    do {
                        rCheck--;
                    } while (rCheck > mergeLimit && fieldToMove.getContent()[c][rCheck] == 0);
                    // A merge needs the nearest tile above, within the limit, to hold the same
                    // value, and the doubled value must fit in an int.
                    if (rCheck > mergeLimit && fieldToMove.getContent()[c][rCheck] == currentCellValue && mergeWontOverflow(currentCellValue)) {
                        mergeLimit = rCheck;
                        newCellValue = currentCellValue * 2;
                        fieldToMove.setContentCell(c, rCheck, newCellValue);
                        fieldToMove.setContentCell(c, r, 0);
                        // A merge frees exactly one cell, while a plain move leaves the number of
                        // empty cells unchanged, so only this branch adjusts it. The score grows
                        // by the merged value; for example, two 8s add 16.
                        fieldToMove.changeEmptyCells(1);
                        fieldToMove.changeScore(newCellValue);
                        wasChanged = true;
                        Log.i("fieldInfo", "Tile [" + c + "][" + r + "] (value " + currentCellValue + ") merged upwards to [" + c + "][" + rCheck + "] (value " + newCellValue + ").");
                        if (updateGUI) {
                            fieldDisplay.moveTile(c, r, c, rCheck, currentCellValue, newCellValue);
                        }
                    } else if (rCheck < r - 1) {
                        fieldToMove.setContentCell(c, rCheck + 1, currentCellValue);
                        fieldToMove.setContentCell(c, r, 0);
                        wasChanged = true;
                        Log.i("fieldInfo", "Tile [" + c + "][" + r + "] (value " + currentCellValue + ") moved upwards to [" + c + "][" + (rCheck + 1) + "].");
                        if (updateGUI) {
                            fieldDisplay.moveTile(c, r, c, rCheck + 1, currentCellValue, currentCellValue);
                        }
                    }
                }
            }
        }
        if (wasChanged) {
            Log.i("fieldInfo", "Field tiles were moved upwards.");
            // Animations are started once, after every tile of the move has been handed to the
            // display, and only when something moved. This also runs when updateGUI is false.
            fieldDisplay.startAnimations();
        } else {
            Log.i("fieldInfo", "Field tiles couldn't be moved upwards.");
        }
        return wasChanged;
    }

    // this method will move existing numbers down (respecting the game rules)
    // it will update the field instance it operates on and if requested, it will also update the esthetic looks of the field
    public boolean moveDown(Field fieldToMove, boolean updateGUI) {
        boolean wasChanged = false;
        int rCheck, newCellValue, currentCellValue, mergeLimit;
        for (int c = 0; c < fieldToMove.getSizeColumns(); c++) {
            // sizeRows is one past the last row and means no merge yet, mirroring -1 in moveUp. r
            // starts at sizeRows - 2 because the bottom row cannot move down.
            mergeLimit = fieldToMove.getSizeRows();
            for (int r = fieldToMove.getSizeRows() - 2; r >= 0; r--) { // the inverse version of moveUp which checks downward tiles
                currentCellValue = fieldToMove.getContent()[c][r];
                if (currentCellValue != 0) {
                    rCheck = r;
                    do {
                        rCheck++;
                    } while (rCheck < mergeLimit && fieldToMove.getContent()[c][rCheck] == 0);
                    if (rCheck < mergeLimit && fieldToMove.getContent()[c][rCheck] == currentCellValue && mergeWontOverflow(currentCellValue)) {
                        mergeLimit = rCheck;
                        newCellValue = currentCellValue * 2;
                        fieldToMove.setContentCell(c, rCheck, newCellValue);
                        fieldToMove.setContentCell(c, r, 0);
                        fieldToMove.changeEmptyCells(1);
                        fieldToMove.changeScore(newCellValue);
                        wasChanged = true;
                        Log.i("fieldInfo", "Tile [" + c + "][" + r + "] (value " + currentCellValue + ") merged downwards to [" + c + "][" + rCheck + "] (value " + newCellValue + ").");
                        if (updateGUI) {
                            fieldDisplay.moveTile(c, r, c, rCheck, currentCellValue, newCellValue);
                        }
                    } else if (rCheck > r + 1) {
                        fieldToMove.setContentCell(c, rCheck - 1, currentCellValue);
                        fieldToMove.setContentCell(c, r, 0);
                        wasChanged = true;
                        Log.i("fieldInfo", "Tile [" + c + "][" + r + "] (value " + currentCellValue + ") moved downwards to [" + c + "][" + (rCheck - 1) + "].");
                        if (updateGUI) {
                            fieldDisplay.moveTile(c, r, c, rCheck - 1, currentCellValue, currentCellValue);
                        }
                    }
                }
            }
        }
        if (wasChanged) {
            Log.i("fieldInfo", "Field tiles were moved downwards.");
            fieldDisplay.startAnimations();
        } else {
            Log.i("fieldInfo", "Field tiles couldn't be moved downwards.");
        }
        return wasChanged;
    }

    // this method will move existing numbers left (respecting the game rules)
    // it will update the field instance it operates on and if requested, it will also update the esthetic looks of the field
    public boolean moveLeft(Field fieldToMove, boolean updateGUI) {
        boolean wasChanged = false;
        int cCheck, newCellValue, currentCellValue, mergeLimit;
        for (int r = 0; r < fieldToMove.getSizeRows(); r++) {  // all the alternations of the moveUp method except for swapping r and c
            // Same scheme as moveUp along a row: -1 means no merge yet, and column 0 is skipped
            // since it cannot move left.
            mergeLimit = -1;
            for (int c = 1; c < fieldToMove.getSizeColumns(); c++) {
                currentCellValue = fieldToMove.getContent()[c][r];
                if (currentCellValue != 0) {
                    cCheck = c;
                    do {
                        cCheck--;
                    } while (cCheck > mergeLimit && fieldToMove.getContent()[cCheck][r] == 0);
                    if (cCheck > mergeLimit && fieldToMove.getContent()[cCheck][r] == currentCellValue && mergeWontOverflow(currentCellValue)) {
                        mergeLimit = cCheck;
                        newCellValue = currentCellValue * 2;
                        fieldToMove.setContentCell(cCheck, r, newCellValue);
                        fieldToMove.setContentCell(c, r, 0);
                        fieldToMove.changeEmptyCells(1);
                        fieldToMove.changeScore(newCellValue);
                        wasChanged = true;
                        Log.i("fieldInfo", "Tile [" + c + "][" + r + "] (value " + currentCellValue + ") merged leftwards to [" + cCheck + "][" + r + "] (value " + newCellValue + ").");
                        if (updateGUI) {
                            fieldDisplay.moveTile(c, r, cCheck, r, currentCellValue, newCellValue);
                        }
                    } else if (cCheck < c - 1) {
                        fieldToMove.setContentCell(cCheck + 1, r, currentCellValue);
                        fieldToMove.setContentCell(c, r, 0);
                        wasChanged = true;
                        Log.i("fieldInfo", "Tile [" + c + "][" + r + "] (value " + currentCellValue + ") moved leftwards to [" + (cCheck + 1) + "][" + r + "].");
                        if (updateGUI) {
                            fieldDisplay.moveTile(c, r, cCheck + 1, r, currentCellValue, currentCellValue);
                        }
                    }
                }
            }
        }
        if (wasChanged) {
            Log.i("fieldInfo", "Field tiles were moved leftwards.");
            fieldDisplay.startAnimations();
        } else {
            Log.i("fieldInfo", "Field tiles couldn't be moved leftwards.");
        }
        return wasChanged;
    }

    // this method will move existing numbers right (respecting the game rules)
    // it will update the field instance it operates on and if requested, it will also update the esthetic looks of the field
    public boolean moveRight(Field fieldToMove, boolean updateGUI) {
        boolean wasChanged = false;
        int cCheck, newCellValue, currentCellValue, mergeLimit;
        for (int r = 0; r < fieldToMove.getSizeRows(); r++) {  // all the alternations of the moveLeft method except for checking the tiles on the right instead of left
            // sizeColumns is one past the last column and means no merge yet. The right-most
            // column is skipped since it cannot move further right.
            mergeLimit = fieldToMove.getSizeColumns();
            for (int c = fieldToMove.getSizeColumns() - 2; c >= 0; c--) {
                currentCellValue = fieldToMove.getContent()[c][r];
                if (currentCellValue != 0) {
                    cCheck = c;
                    do {
                        cCheck++;
                    } while (cCheck < mergeLimit && fieldToMove.getContent()[cCheck][r] == 0);
                    if (cCheck < mergeLimit && fieldToMove.getContent()[cCheck][r] == currentCellValue && mergeWontOverflow(currentCellValue)) {
                        mergeLimit = cCheck;
                        newCellValue = currentCellValue * 2;
                        fieldToMove.setContentCell(cCheck, r, newCellValue);
                        fieldToMove.setContentCell(c, r, 0);
                        fieldToMove.changeEmptyCells(1);
                        fieldToMove.changeScore(newCellValue);
                        wasChanged = true;
                        Log.i("fieldInfo", "Tile [" + c + "][" + r + "] (value " + currentCellValue + ") merged rightwards to [" + cCheck + "][" + r + "] (value " + newCellValue + ").");
                        if (updateGUI) {
                            fieldDisplay.moveTile(c, r, cCheck, r, currentCellValue, newCellValue);
                        }
                    } else if (cCheck > c + 1) {
                        fieldToMove.setContentCell(cCheck - 1, r, currentCellValue);
                        fieldToMove.setContentCell(c, r, 0);
                        wasChanged = true;
                        Log.i("fieldInfo", "Tile [" + c + "][" + r + "] (value " + currentCellValue + ") moved rightwards to [" + (cCheck - 1) + "][" + r + "].");
                        if (updateGUI) {
                            fieldDisplay.moveTile(c, r, cCheck - 1, r, currentCellValue, currentCellValue);
                        }
                    }
                }
            }
        }
        if (wasChanged) {
            Log.i("fieldInfo", "Field tiles were moved rightwards.");
            fieldDisplay.startAnimations();
        } else {
            Log.i("fieldInfo", "Field tiles couldn't be moved rightwards.");
        }
        return wasChanged;
    }

    // This method will be used to fill a specific cell with a specific tile.
    // It will update the field instance it operates on and the esthetic looks of the field.
    // It only fills the cell while the field still has empty cells; to place a tile at a random empty position, use fillRandomCell instead.
    public boolean fillCell(Field fieldToFill, int column, int row, int value) {
        // The target cell is not checked here. It is expected to be empty, and the empty-cell
        // count drops by one whenever a tile is placed.
        if (fieldToFill.getEmptyCells() > 0) {
            fieldToFill.setContentCell(column, row, value);
            fieldToFill.changeEmptyCells(-1);
            fieldDisplay.spawnTile(column, row, value);
            fieldDisplay.startAnimations();
            Log.i("fieldInfo", "Tile (value " + value + ") was added at [" + column + "][" + row + "].");
            return true;
        }
        return false;
    }


    // this method will be used to fill a randomly selected empty cell with a tile of a random value from the field's spawn range
    // it will update the field instance it operates on and the esthetic looks of the field
    public boolean fillRandomCell(Field fieldToFill) {
        int c, r, currentIndex, spawnVariation, tileLevel, randomSelectedCell, fillValue;
        if (fieldToFill.getEmptyCells() > 0) {
            // randomSelectedCell picks which empty cell to use, counted in the same column-major
            // order as the scan below: 0 is the first zero cell found and getEmptyCells() - 1 the
            // last. This relies on getEmptyCells() matching the number of zero cells; if it were
            // larger, the scan could end without placing a tile and return false.
            randomSelectedCell = random.nextInt(fieldToFill.getEmptyCells());
            currentIndex = 0; // counter ( or index ) for skipping the empty cells and correcting the randomSelectedCell variable
            spawnVariation = fieldToFill.getSpawnVariation();
            tileLevel = 0; // see random spawn rule below
            if (!fieldToFill.isSpawnEqual()) {
                // A random number is tested for if it's smaller than 0.9 (90%).
                // If the result is positive, the current tileLevel is kept (a tile with the base number as its value if no step was taken).
                // If not, 1 is added to the tileLevel variable and it will be tested again, and so on,
                // until spawnVariation is reached.
                // This produces values that are exponentially scattered, giving HIGH numbers MUCH SMALLER CHANCE OF OCCURRING.
                for (int i = 1; i <= spawnVariation; i++) {
                    // Each further level is reached with a 10% chance, capped at spawnVariation.
                    // With spawnVariation 2 and base number 2, 90% of spawns give 2, 9% give 4 and
                    // 1% give 8.
                    if (Math.random() < 0.9) {
                        break;
                    }
                    tileLevel++;
                }
            } else {
                // Every level from 0 to spawnVariation is equally likely. spawnVariation must not
                // be negative, since nextInt rejects a bound below 1.
                tileLevel = random.nextInt(spawnVariation + 1);
            }
            // Level k gives the base number times 2^k; for example, base 3 at level 2 gives 12.
            fillValue = (int) Math.pow(2, tileLevel) * fieldToFill.getBaseNumber();
            for (c = 0; c < fieldToFill.getSizeColumns(); c++) {
                for (r = 0; r < fieldToFill.getSizeRows(); r++) {
                    if (fieldToFill.getContent()[c][r] == 0) {
                        if (currentIndex >= randomSelectedCell) {
                            fieldToFill.setContentCell(c, r, fillValue);
                            fieldToFill.changeEmptyCells(-1);
                            fieldDisplay.spawnTile(c, r, fillValue);
                            Log.i("fieldInfo", "Tile (value " + fillValue + ") was randomly added at [" + c + "][" + r + "].");
                            fieldDisplay.startAnimations();
                            return true;
                        } else
                            currentIndex++;
                    }
                }
            }
        }
        return false;
    }

    // tests whether any move is still possible on a copy of the field; returns true if none is.
    public boolean testGameEnd(Field fieldToTest) {
        // The moves change the field they receive, so they run on a copy. A move that returns
        // false leaves the copy unchanged, so the next direction tests the same layout, and the
        // first successful move ends the test early. Tile pairs rejected by mergeWontOverflow do
        // not count as possible moves.
        Field fieldToTestCopy = new Field(fieldToTest);
        return (!moveUp(fieldToTestCopy, false) && !moveDown(fieldToTestCopy, false) && !moveLeft(fieldToTestCopy, false) && !moveRight(fieldToTestCopy, false));
    }

    // fills a grid layout with tiles that contain different values
    public void initializeGUI(Field fieldToDisplay) {
        int c, r, currentCellValue, sizeColumns, sizeRows;
        sizeColumns = fieldToDisplay.getSizeColumns();
        sizeRows = fieldToDisplay.getSizeRows();
        for (c = 0; c < sizeColumns; c++) {
            for (r = 0; r < sizeRows; r++) {
                currentCellValue = fieldToDisplay.getContent()[c][r];
                // Zero marks an empty cell, so no tile view is created for it.
                if (currentCellValue > 0) {
                    fieldDisplay.spawnTile(c, r, currentCellValue);
                }
            }
        }
        fieldDisplay.startAnimations();
    }

    // this method check if the value of a cell will overflow if doubled
    private boolean mergeWontOverflow(int tileValue) {
        // if the value of a cell went up too high, it would be cut-off (overflow),
        // so such tiles are not merged any more. Once a tile gets close to that limit, a warning dialog is shown;
        // a boolean value makes sure this dialog is shown only once.
        if (tileValue > 0x3FFFFFFF) { // doubling a value of 2^30 or more would overflow
            // 0x3FFFFFFF is 2^30 - 1, so any tile of 2^30 or more is refused; 2^30 doubled is
            // 2^31, one past Integer.MAX_VALUE.
            return false;
        } else if (tileValue > 0x1FFFFFFF && !wasMaxTileReached) { // check if the warning has already been shown
            // Tiles from 2^29 up to 2^30 - 1 may still merge once more, and the first such check
            // shows the dialog. This can also happen during the trial moves of testGameEnd.
            gameActivity.displayInfoDialog(gameActivity.getResources().getString(R.string.alert_dialog_max_tile_title),
                    gameActivity.getResources().getString(R.string.alert_dialog_max_tile_text),
                    gameActivity.getResources().getString(R.string.alert_dialog_max_tile_button));
            wasMaxTileReached = true;
        }
        return true;
    }

    // this method logs the values of a field for debugging
    private void printField(Field fieldToPrint, String nameToPrint) {
        int c, r;
        String print = nameToPrint + ":\n";
        for (c = 0; c < fieldToPrint.getSizeColumns(); c++) {
            for (r = 0; r < fieldToPrint.getSizeRows(); r++) {
                print += "[" + fieldToPrint.getContent()[c][r] + "]";
            }
            print += "\n";
        }
        Log.d("fieldDebug", print);
    }

    // Rotates the field. A square field is turned by 90 degrees, clockwise or counter-clockwise;
    // any other field is turned by 180 degrees.
    // A copy keeps the original values while the field itself is overwritten.
    public void turn(Field fieldToTurn, boolean turnClockwise) {
        int maxColumns = fieldToTurn.getSizeColumns();
        int maxRows = fieldToTurn.getSizeRows();
        int currentCellValue, newColumn, newRow;
        // Cells are read from the copy and written into the original, because writing in place
        // would overwrite values not yet read. Every cell, zeros included, is written, so no old
        // value remains.
        Field fieldToTurnCopy = new Field(fieldToTurn);
        if (maxColumns == maxRows) {
            if (turnClockwise) {
                for (int c = 0; c < maxColumns; c++) {
                    for (int r = 0; r < maxRows; r++) {
                        currentCellValue = fieldToTurnCopy.getContent()[c][r];
                        // Clockwise, (c, r) goes to (size - 1 - r, c). On a 4x4 field the top-left
                        // (0,0) goes to (3,0), the top-right.
                        newColumn = maxRows - 1 - r;
                        newRow = c;
                        fieldToTurn.setContentCell(newColumn, newRow, currentCellValue);
                        Log.i("fieldInfo", "Tile [" + c + "][" + r + "] (value " + currentCellValue + ") rotated clockwise to [" + newColumn + "][" + newRow + "].");
                        // Only non-empty cells get a display move; zeros are written to the field
                        // but have no tile view.
                        if (currentCellValue != 0) {
                            fieldDisplay.moveTile(c, r, newColumn, newRow, currentCellValue, currentCellValue);
                        }
                    }
                }
                Log.i("fieldInfo", "Field tiles were rotated 90 degrees clockwise.");
            } else {
                for (int c = 0; c < maxColumns; c++) {
                    for (int r = 0; r < maxRows; r++) {
                        currentCellValue = fieldToTurnCopy.getContent()[c][r];
                        // Counter-clockwise, (c, r) goes to (r, size - 1 - c). On a 4x4 field
                        // (0,0) goes to (0,3), the bottom-left.
                        newColumn = r;
                        newRow = maxColumns - 1 - c;
                        fieldToTurn.setContentCell(newColumn, newRow, currentCellValue);
                        Log.i("fieldInfo", "Tile [" + c + "][" + r + "] (value " + currentCellValue + ") rotated counter-clockwise to [" + newColumn + "][" + newRow + "].");
                        if (currentCellValue != 0) {
                            fieldDisplay.moveTile(c, r, newColumn, newRow, currentCellValue, currentCellValue);
                        }
                    }
                }
                Log.i("fieldInfo", "Field tiles were rotated 90 degrees counter-clockwise.");
            }
        } else {
            for (int c = 0; c < maxColumns; c++) {
                for (int r = 0; r < maxRows; r++) {
                    currentCellValue = fieldToTurnCopy.getContent()[c][r];
                    // A 90-degree turn would swap the numbers of columns and rows, but here the
                    // dimensions stay. So a non-square field is turned by 180 degrees: (c, r) goes
                    // to (cols - 1 - c, rows - 1 - r).
                    newColumn = maxColumns - 1 - c;
                    newRow = maxRows - 1 - r;
                    fieldToTurn.setContentCell(newColumn, newRow, currentCellValue);
                    Log.i("fieldInfo", "Tile [" + c + "][" + r + "] (value " + currentCellValue + ") rotated to [" + newColumn + "][" + newRow + "].");
                    if (currentCellValue != 0) {
                        fieldDisplay.moveTile(c, r, newColumn, newRow, currentCellValue, currentCellValue);
                    }
                }
            }
            Log.i("fieldInfo", "Field tiles were rotatet 180 degrees.");
        }
        fieldDisplay.startAnimations();
    }

    // Mirrors the field's columns or rows.
    // A copy keeps the original values while the field itself is overwritten.
    public void flip(Field fieldToFlip, boolean flipColumns) {
        int maxColumns = fieldToFlip.getSizeColumns();
        int maxRows = fieldToFlip.getSizeRows();
        int currentCellValue, newColumn, newRow;
        // As in turn, the copy keeps the values still to be read. Flipping columns maps c to
        // maxColumns - 1 - c, e.g. 0 to 3 on four columns; the middle column of an odd width stays
        // in place.
        Field fieldToFlipCopy = new Field(fieldToFlip);
        if (flipColumns) {
            for (int c = 0; c < maxColumns; c++) {
                for (int r = 0; r < maxRows; r++) {
                    currentCellValue = fieldToFlipCopy.getContent()[c][r];
                    newColumn = maxColumns - 1 - c;
                    newRow = r;
                    fieldToFlip.setContentCell(newColumn, newRow, currentCellValue);
                    if (currentCellValue != 0) {
                        fieldDisplay.moveTile(c, r, newColumn, newRow, currentCellValue, currentCellValue);
                    }
                }
            }
            Log.i("fieldInfo", "Columns of field tiles were flipped.");
        } else {
            for (int c = 0; c < maxColumns; c++) {
                for (int r = 0; r < maxRows; r++) {
                    currentCellValue = fieldToFlipCopy.getContent()[c][r];
                    newColumn = c;
                    newRow = maxRows - 1 - r;
                    fieldToFlip.setContentCell(newColumn, newRow, currentCellValue);
                    if (currentCellValue != 0) {
                        fieldDisplay.moveTile(c, r, newColumn, newRow, currentCellValue, currentCellValue);
                    }
                }
            }
            Log.i("fieldInfo", "Rows of field tiles were flipped.");
        }
        fieldDisplay.startAnimations();
    }

}
