/*
 * Drives GameActivity as a player would. A field is saved under savegame or savegamecustom,
 * continued through the menu, and then worked with flings and button clicks. Results are read back
 * from the save file, the highscore file, the score views, the shown dialogs and canvas frames
 * drawn by hand. Play.drawUntilIdle stands in for the renderer between actions, because a fling
 * that arrives while tiles still move is ignored.
 */
package com.example.game2048;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.util.Arrays;

//  Swipes, turns and flips, the end of a game, the largest tiles and the drawn field.
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * Counts the tiles on the field, so a test can check how many remain without knowing where a
     * random spawn landed.
     */
    private static int nonZero(Field field) {
        int count = 0;
        for (int value : Play.cells(field)) {
            if (value != 0) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void swipeMovesMergesScoresSpawnsAndSaves() throws Exception {
        // A 2 2 pair at the top left and a 4 in the last cell; everything else is empty.
        int[] start = {2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4};
        Play.save("savegame", Play.fill(new Field(), start));
        GameActivity game = Play.continueGame(R.id.buttonContinue);
        FieldDisplay view = game.findViewById(R.id.fieldView);

        Play.fling(view, -50, 0, 50); //  Too short.
        Play.fling(view, -150, 0, 2000); //  Too slow.
        // Neither gesture counts as a swipe, so the save still holds the start field.
        assertArrayEquals(start, Play.cells(Play.load("savegame")));

        // 300 pixels in 100 ms, long and fast enough to move left.
        Play.fling(view, -300, 0, 100);
        Field moved = Play.load("savegame");
        // getContent is indexed [column][row], so [0][3] is the 4 that slid from the bottom-right
        // corner to the left wall.
        assertEquals(4, moved.getContent()[0][0]);
        assertEquals(4, moved.getContent()[0][3]);
        assertEquals(2 + 1, nonZero(moved)); //  One merge and one spawned tile.
        assertEquals(16 - 3, moved.getEmptyCells());
        // Score 4 is the one merge, 2 + 2; the view and the highscore file, read as a long, both
        // take it up.
        assertEquals(4, moved.getScore());
        assertEquals("4", ((TextView) game.findViewById(R.id.textViewHighScore)).getText().toString());
        try (DataInputStream in = new DataInputStream(Play.context().openFileInput("highscore"))) {
            assertEquals(4, in.readLong());
        }

        Play.fling(view, 300, 0, 100); //  Ignored: the tiles are still moving.
        assertArrayEquals(Play.cells(moved), Play.cells(Play.load("savegame")));

        // Without a save, Start opens the game at once with no replace dialog, and the new game
        // still shows the stored high score of 4.
        Play.context().deleteFile("savegame");
        GameActivity next = Play.game(Play.click(Play.menu(), R.id.buttonStart));
        assertEquals("4", ((TextView) next.findViewById(R.id.textViewHighScore)).getText().toString());
    }

    @Test
    public void turnAndFlipButtonsMoveTheTilesAndSave() throws Exception {
        // A 2 at [0][0] and a 4 at [1][0].
        Play.save("savegame", Play.fill(new Field(), 2, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        GameActivity game = Play.continueGame(R.id.buttonContinue);
        FieldDisplay view = game.findViewById(R.id.fieldView);

        // A clockwise quarter turn carries the top row to the right column: 2 to [3][0] and 4 to
        // [3][1].
        Play.click(game, R.id.buttonTurnCW);
        assertArrayEquals(new int[]{0, 0, 0, 2, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0}, Play.cells(Play.load("savegame")));
        // Lets the turn's animations finish before the next click.
        Play.drawUntilIdle(view);
        Play.click(game, R.id.buttonTurnCCW);
        assertArrayEquals(new int[]{2, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, Play.cells(Play.load("savegame")));
        Play.drawUntilIdle(view);
        // Flipping columns turns 2 4 0 0 into 0 0 4 2, and flipping rows then carries that row
        // from the top to the bottom.
        Play.click(game, R.id.buttonFlipColumns);
        assertArrayEquals(new int[]{0, 0, 4, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, Play.cells(Play.load("savegame")));
        Play.drawUntilIdle(view);
        Play.click(game, R.id.buttonFlipRows);
        assertArrayEquals(new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 2}, Play.cells(Play.load("savegame")));
    }

    @Test
    public void fullFieldWithoutMoveEndsTheGame() throws Exception {
        //  2x2, base 2, variation 0: the 2 that spawns after the move fills the field with no merge left.
        Play.save("savegamecustom", Play.fill(new Field(2, 2, 2, 0, false, false), 0, 4, 8, 16));
        GameActivity game = Play.continueGame(R.id.buttonContinueCustom);

        Play.fling(game.findViewById(R.id.fieldView), -300, 0, 100);
        // At the end of a game its save file is deleted, so it cannot be continued.
        assertFalse(Arrays.asList(Play.context().fileList()).contains("savegamecustom"));
        assertEquals(game.getString(R.string.alert_dialog_end_text), Play.message(Play.dialog()));
    }

    @Test
    public void maxTileWarnsOnceAndLargestTilesNoLongerMerge() throws Exception {
        // 2^29 pairs merge up to 2^30, while the 2^30 pair in the third row must stay as two
        // tiles.
        int big = 1 << 29, max = 1 << 30;
        Play.save("savegame", Play.fill(new Field(), big, big, 0, 0, big, big, 0, 0, max, max, 0, 0, 0, 0, 0, 0));
        GameActivity game = Play.continueGame(R.id.buttonContinue);

        Play.fling(game.findViewById(R.id.fieldView), -300, 0, 100);
        Field moved = Play.load("savegame");
        assertEquals(max, moved.getContent()[0][0]);
        assertEquals(max, moved.getContent()[0][1]);
        assertEquals(max, moved.getContent()[0][2]);
        // [0][2] and [1][2] are the unmerged 2^30 pair.
        assertEquals(max, moved.getContent()[1][2]);
        assertEquals(game.getString(R.string.alert_dialog_max_tile_text), Play.message(Play.dialog()));
        // Two merges reached the largest tile in one move, but only one dialog was shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void animationsEndWithTheDrawnTilesMatchingTheField() throws Exception {
        // 2 2 4 0 moves left to 4 4, not 8, which leaves two tiles to animate besides the spawn.
        Play.save("savegame", Play.fill(new Field(), 2, 2, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        GameActivity game = Play.continueGame(R.id.buttonContinue);
        FieldDisplay view = game.findViewById(R.id.fieldView);
        Context context = Play.context();

        Play.fling(view, -300, 0, 100);
        assertTrue(view.isAnimationPlaying());
        // Animations start with the fling and end within 100 drawn frames; each TileAnimation
        // lasts 12.
        assertTrue(Play.drawUntilIdle(view) < 100);
        Field moved = Play.load("savegame");
        // Built column by column, the order in which Play.tiles reads the drawn numbers. Each
        // value is followed by a space, matching the join plus the trailing space below.
        StringBuilder expected = new StringBuilder();
        for (int c = 0; c < 4; c++) {
            for (int r = 0; r < 4; r++) {
                if (moved.getContent()[c][r] != 0) {
                    expected.append(moved.getContent()[c][r]).append(' ');
                }
            }
        }
        assertEquals(expected.toString(), String.join(" ", Play.tiles(view)) + " ");
        ShadowCanvas frame = Play.frame(view);
        // The first rectangle drawn is a grid cell in the tile colour, and rectangle 16 is the
        // first tile after the 16 cells of the grid.
        assertEquals(context.getResources().getColor(R.color.fieldTiles), frame.getDrawnRect(0).paint.getColor());
        assertEquals(context.getResources().getColor(R.color.tileBackground02), frame.getDrawnRect(16).paint.getColor()); //  The 4 at [0][0].

        // Once drawing is idle, a right fling is accepted and changes the save; compare the
        // ignored fling in the swipe test.
        Play.fling(view, 300, 0, 100);
        assertFalse(Arrays.equals(Play.cells(moved), Play.cells(Play.load("savegame"))));
    }
}
