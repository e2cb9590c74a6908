/*
 * Covers MenuActivity's Start and Continue buttons for the standard and custom games, the replace
 * dialog, and CustomSetupActivity's checked inputs. Intents are caught from clicks and dialog
 * answers through Play, then started as GameActivity to check the score, the high-score views and
 * the drawn field. Save files made with Play.save decide which buttons are enabled and whether
 * Start must ask first. Extras are read with the opposite of the expected value as the default, so
 * each assertion also proves that the extra was set.
 */
package com.example.game2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

//  The menu, new and continued standard and custom games, the custom setup.
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void continueButtonsAreEnabledOnlyWithASave() throws Exception {
        // Keeps the controller so the menu can be paused and resumed after the saves are written.
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = controller.get();
        Button buttonContinue = menu.findViewById(R.id.buttonContinue);
        Button buttonContinueCustom = menu.findViewById(R.id.buttonContinueCustom);
        assertTrue(menu.findViewById(R.id.buttonStart).isEnabled());
        assertTrue(menu.findViewById(R.id.buttonStartCustomSetup).isEnabled());
        assertFalse(buttonContinue.isEnabled());
        assertFalse(buttonContinueCustom.isEnabled());
        assertEquals(menu.getResources().getColor(R.color.textFieldDisabledText), buttonContinue.getCurrentTextColor());

        Play.save("savegame", new Field());
        Play.save("savegamecustom", new Field(3, 5, 3, 0, true, false));
        // The buttons turn on only after pause and resume, so the menu checks the save files again
        // when it comes back, not only when it is created.
        controller.pause().resume();
        assertTrue(buttonContinue.isEnabled());
        assertTrue(buttonContinueCustom.isEnabled());
        assertEquals(menu.getResources().getColor(R.color.textFieldEnabledText), buttonContinueCustom.getCurrentTextColor());
    }

    @Test
    public void startOpensANewStandardGameAndAsksBeforeReplacingASave() throws Exception {
        MenuActivity menu = Play.menu();
        Intent intent = Play.click(menu, R.id.buttonStart);
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("IS_CUSTOM", true));
        assertFalse(intent.getBooleanExtra("LOAD_GAME", true));

        GameActivity game = Play.game(intent);
        FieldDisplay view = game.findViewById(R.id.fieldView);
        assertEquals("0", text(game, R.id.textViewCurrentScore));
        assertEquals("0", text(game, R.id.textViewHighScore));
        assertEquals(View.VISIBLE, game.findViewById(R.id.textViewHighText).getVisibility());
        // The rectangles of one frame: sixteen grid cells and the one spawned tile.
        assertEquals(16 + 1, Play.frame(view).getRectPaintHistoryCount()); //  A 4x4 grid and one tile.
        assertTrue(Arrays.asList(Collections.singletonList("2"), Collections.singletonList("4")).contains(Play.tiles(view)));

        Play.save("savegame", new Field());
        // With a standard save present, Start starts nothing and asks first.
        assertNull(Play.click(menu, R.id.buttonStart));
        AlertDialog dialog = Play.dialog();
        assertEquals(menu.getString(R.string.alert_dialog_override_text), Play.message(dialog));
        // The negative answer closes the dialog and starts nothing; a second click and the
        // positive answer then open a new game with LOAD_GAME false.
        assertNull(Play.answer(menu, dialog, DialogInterface.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
        assertNull(Play.click(menu, R.id.buttonStart));
        intent = Play.answer(menu, Play.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("LOAD_GAME", true));
    }

    @Test
    public void continueReadsTheStandardGameBack() throws Exception {
        // One tile per column on the diagonal, read back column by column as 2, 4, 8, 16.
        Field saved = Play.fill(new Field(), 2, 0, 0, 0, 0, 4, 0, 0, 0, 0, 8, 0, 0, 0, 0, 16);
        saved.changeScore(28);
        Play.save("savegame", saved);
        Intent intent = Play.click(Play.menu(), R.id.buttonContinue);
        assertFalse(intent.getBooleanExtra("IS_CUSTOM", true));
        assertTrue(intent.getBooleanExtra("LOAD_GAME", false));

        GameActivity game = Play.game(intent);
        assertEquals("28", text(game, R.id.textViewCurrentScore));
        assertEquals(Arrays.asList("2", "4", "8", "16"), Play.tiles(game.findViewById(R.id.fieldView)));
    }

    @Test
    public void customSetupStartsAGameWithItsSettings() throws Exception {
        MenuActivity menu = Play.menu();
        Intent intent = Play.click(menu, R.id.buttonStartCustomSetup);
        assertEquals(CustomSetupActivity.class.getName(), intent.getComponent().getClassName());
        CustomSetupActivity setup = Robolectric.buildActivity(CustomSetupActivity.class, intent).setup().get();
        EditText columns = setup.findViewById(R.id.editTextColumns);
        EditText rows = setup.findViewById(R.id.editTextRows);
        EditText base = setup.findViewById(R.id.editTextBase);
        EditText variation = setup.findViewById(R.id.editTextVariation);

        // With every input empty, Start shows the invalid-setup dialog and no activity.
        assertNull(Play.click(setup, R.id.buttonStartCustomSetup));
        assertEquals(setup.getString(R.string.alert_dialog_setup_invalid_text), Play.message(Play.dialog()));

        // Each of these edits is rejected whole, leaving the field empty, because
        // InputFilterMinMaxNumber returns "" when the resulting number is out of range.
        columns.setText("9");
        base.setText("0");
        variation.setText("8");
        assertEquals("", columns.getText().toString());
        assertEquals("", base.getText().toString());
        assertEquals("", variation.getText().toString());
        // 100 is within the base's range and stays.
        base.setText("100");
        assertEquals("100", base.getText().toString());

        columns.setText("3");
        rows.setText("5");
        base.setText("3");
        variation.setText("0");
        ((CheckBox) setup.findViewById(R.id.checkBoxAspect)).setChecked(true);
        ((CheckBox) setup.findViewById(R.id.checkBoxSpawn)).setChecked(true);
        intent = Play.click(setup, R.id.buttonStartCustomSetup);
        assertTrue(intent.getBooleanExtra("IS_CUSTOM", false));
        assertFalse(intent.getBooleanExtra("LOAD_GAME", true));

        GameActivity game = Play.game(intent);
        FieldDisplay view = game.findViewById(R.id.fieldView);
        // A 3x5 grid gives fifteen cells and one tile. With variation 0 that tile is always the
        // base, 3.
        assertEquals(15 + 1, Play.frame(view).getRectPaintHistoryCount()); //  A 3x5 grid and one tile.
        assertEquals(Collections.singletonList("3"), Play.tiles(view));
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) game.findViewById(R.id.fieldPadding).getLayoutParams();
        // With the aspect box checked, the padding's ratio is columns over rows: 3 / 5 = 0.6.
        assertEquals("0.6", params.dimensionRatio);
        Play.click(game, R.id.buttonTurnCW); //  Saves the game with its settings.
        Field field = Play.load("savegamecustom");
        assertEquals(3, field.getBaseNumber());
        assertEquals(0, field.getSpawnVariation());
        assertTrue(field.isAdjustAspect());
        assertTrue(field.isSpawnEqual());

        // Now that a custom save exists, the custom setup button asks before replacing it, and yes
        // opens the setup screen.
        assertNull(Play.click(menu, R.id.buttonStartCustomSetup));
        intent = Play.answer(menu, Play.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(CustomSetupActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void continueCustomReadsTheCustomGameBackWithoutHighScore() throws Exception {
        // On the 3x5 field, 3 sits at [0][0] and 6 at the last cell, [2][4].
        Field saved = Play.fill(new Field(3, 5, 3, 0, false, false), 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6);
        saved.changeScore(6);
        Play.save("savegamecustom", saved);
        Intent intent = Play.click(Play.menu(), R.id.buttonContinueCustom);
        assertTrue(intent.getBooleanExtra("IS_CUSTOM", false));
        assertTrue(intent.getBooleanExtra("LOAD_GAME", false));

        GameActivity game = Play.game(intent);
        assertEquals("6", text(game, R.id.textViewCurrentScore));
        // Custom games show neither the high score nor its label.
        assertEquals(View.GONE, game.findViewById(R.id.textViewHighScore).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.textViewHighText).getVisibility());
        assertEquals(Arrays.asList("3", "6"), Play.tiles(game.findViewById(R.id.fieldView)));
    }
}
