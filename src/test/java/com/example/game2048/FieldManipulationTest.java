/*
 * Plays FieldManipulation's rules on small fields shown on the FieldDisplay of a GameActivity
 * started under Robolectric. Before it is changed, each field is built by the field helper, which
 * also initializes the display with it. Results are read back row by row through Play.cells and
 * compared with the expected grids, together with score and empty-cell counts where they matter.
 * Moves are called with true as their second argument, and the tests check what they return as
 * well as what they change.
 */
package com.example.game2048;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

//  The rules of moving, merging, spawning, turning and flipping, played on the FieldDisplay of a running game.
@RunWith(RobolectricTestRunner.class)
public class FieldManipulationTest {

    private GameActivity game;
    private FieldDisplay display;
    private FieldManipulation manipulation;

    @Before
    public void startGame() {
        game = Play.game(new Intent(Play.context(), GameActivity.class));
        display = game.findViewById(R.id.fieldView);
        // The manipulation is bound to the same display that field() later initializes, so every
        // field a test changes is the one that display holds.
        manipulation = new FieldManipulation(game, display);
    }

    //  A field of the given size, base 2, filled row by row, shown on the display.
    private Field field(int columns, int rows, int... rowMajor) {
        // Play.fill lowers the empty-cell count once per nonzero value, so getEmptyCells starts in
        // step with the grid.
        Field field = Play.fill(new Field(columns, rows, 2, 0, false, false), rowMajor);
        display.initialize(field);
        return field;
    }

    @Test
    public void movesMergeEachTileOnceInEveryDirection() {
        // Row by row: 2 2 2 2 gives 4 4, not 8, so a merged tile does not merge again; 4 0 4 4
        // gives 8 4, so the pair nearest the wall merges first; 8 4 2 2 gives 8 4 4, so the new 4
        // stays apart from the old one.
        Field left = field(4, 4, 2, 2, 2, 2, 4, 0, 4, 4, 0, 2, 0, 2, 8, 4, 2, 2);
        assertTrue(manipulation.moveLeft(left, true));
        assertArrayEquals(new int[]{4, 4, 0, 0, 8, 4, 0, 0, 4, 0, 0, 0, 8, 4, 4, 0}, Play.cells(left));
        // The score grows by each merged value, 8 + 8 + 4 + 4 = 24, and eight tiles remain, so the
        // move itself spawns nothing.
        assertEquals(8 + 8 + 4 + 4, left.getScore());
        assertEquals(16 - 8, left.getEmptyCells());

        // The mirror of the left case: in 4 4 0 4 the two rightmost 4s merge into 8, and the
        // leftover 4 lands beside it.
        Field right = field(4, 4, 2, 2, 2, 2, 4, 4, 0, 4, 2, 0, 2, 0, 2, 2, 4, 8);
        assertTrue(manipulation.moveRight(right, true));
        assertArrayEquals(new int[]{0, 0, 4, 4, 0, 0, 4, 8, 0, 0, 0, 4, 0, 4, 4, 8}, Play.cells(right));

        // The left grid read column by column, so up must merge columns exactly as left merges
        // rows.
        Field up = field(4, 4, 2, 4, 0, 8, 2, 0, 2, 4, 2, 4, 0, 2, 2, 4, 2, 2);
        assertTrue(manipulation.moveUp(up, true));
        assertArrayEquals(new int[]{4, 8, 4, 8, 4, 4, 0, 4, 0, 0, 0, 4, 0, 0, 0, 0}, Play.cells(up));

        Field down = field(4, 4, 2, 4, 2, 2, 2, 4, 0, 2, 2, 0, 2, 4, 2, 0, 0, 8);
        assertTrue(manipulation.moveDown(down, true));
        assertArrayEquals(new int[]{0, 0, 0, 0, 0, 0, 0, 4, 4, 0, 0, 4, 4, 8, 4, 8}, Play.cells(down));
    }

    @Test
    public void noMoveIsReportedWhenNothingChanges() {
        // Rows 2 4 2 0 and 4 2 4 0 are already packed to the left and top with no equal
        // neighbours, so both moves return false and leave cells and score as they were.
        int[] values = {2, 4, 2, 0, 4, 2, 4, 0};
        Field field = field(4, 2, values);
        assertFalse(manipulation.moveLeft(field, true));
        assertFalse(manipulation.moveUp(field, true));
        assertArrayEquals(values, Play.cells(field));
        assertEquals(0, field.getScore());
    }

    @Test
    public void spawnedValuesAreBaseTimesAPowerOfTwoUpToTheVariation() {
        // Base 3 with variation 2 allows 3, 6 and 12 only. Across 64 cells, at least 45 threes are
        // required when spawns are not equal.
        Map<Integer, Integer> scattered = spawnAll(new Field(8, 8, 3, 2, false, false));
        assertTrue(scattered.toString(), scattered.keySet().stream().allMatch(v -> v == 3 || v == 6 || v == 12));
        assertTrue(scattered.toString(), scattered.get(3) >= 45); //  Each higher level one time in ten.

        // With spawnEqual set, all three values must appear, and no more than 40 of the 64 cells
        // may be threes.
        Map<Integer, Integer> equal = spawnAll(new Field(8, 8, 3, 2, false, true));
        assertEquals(equal.toString(), 3, equal.size());
        assertTrue(equal.toString(), equal.get(3) <= 40); //  Every level one time in three.
    }

    //  Fills the whole field with random spawns; returns how often each value came.
    private Map<Integer, Integer> spawnAll(Field field) {
        display.initialize(field);
        // The loop stops at the first false, and the next line requires that to happen only once
        // no cell is empty.
        while (manipulation.fillRandomCell(field)) {
        }
        assertEquals(0, field.getEmptyCells());
        Map<Integer, Integer> counts = new HashMap<>();
        for (int value : Play.cells(field)) {
            counts.merge(value, 1, Integer::sum);
        }
        return counts;
    }

    @Test
    public void turnsSquareFieldsAQuarterAndOthersHalfWay() {
        // Clockwise, the first column read bottom to top (7 4 1) becomes the top row. Two
        // counterclockwise turns then leave the start turned a quarter counterclockwise.
        Field square = field(3, 3, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        manipulation.turn(square, true);
        assertArrayEquals(new int[]{7, 4, 1, 8, 5, 2, 9, 6, 3}, Play.cells(square));
        manipulation.turn(square, false);
        manipulation.turn(square, false);
        assertArrayEquals(new int[]{3, 6, 9, 2, 5, 8, 1, 4, 7}, Play.cells(square));

        // On a 3x2 field a turn cannot be a quarter, so it reverses the row-major order: a half
        // turn.
        Field wide = field(3, 2, 1, 2, 3, 4, 5, 6);
        manipulation.turn(wide, true);
        assertArrayEquals(new int[]{6, 5, 4, 3, 2, 1}, Play.cells(wide));
    }

    @Test
    public void flipsMirrorColumnsOrRows() {
        Field field = field(3, 2, 1, 2, 3, 4, 5, 6);
        // true mirrors the columns within each row; false then swaps the two rows.
        manipulation.flip(field, true);
        assertArrayEquals(new int[]{3, 2, 1, 6, 5, 4}, Play.cells(field));
        manipulation.flip(field, false);
        assertArrayEquals(new int[]{6, 5, 4, 3, 2, 1}, Play.cells(field));
    }

    @Test
    public void gameEndsOnlyWhenNoMoveIsLeftAndTheTestLeavesTheFieldAlone() {
        // Full and alternating 2s and 4s, so no two neighbours match; the test must report the end
        // without changing a cell.
        int[] locked = {2, 4, 2, 4, 2, 4, 2, 4, 2};
        Field field = field(3, 3, locked);
        assertTrue(manipulation.testGameEnd(field));
        assertArrayEquals(locked, Play.cells(field));

        // The bottom-right 4 matches both its left and upper neighbours, so a move remains. Score
        // and empty cells must stay at 0, so the test leaves no trace of any move it tries.
        int[] open = {2, 4, 2, 4, 2, 4, 2, 4, 4};
        field = field(3, 3, open);
        assertFalse(manipulation.testGameEnd(field));
        assertArrayEquals(open, Play.cells(field));
        assertEquals(0, field.getScore());
        assertEquals(0, field.getEmptyCells());
    }
}
