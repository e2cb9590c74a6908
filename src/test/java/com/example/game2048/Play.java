package com.example.game2048;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

//  What the tests do as a player would: save files, menu clicks, flings, frames and dialogs.
final class Play {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    //  Fills a field with values given row by row.
    static Field fill(Field field, int... rowMajor) {
        for (int i = 0; i < rowMajor.length; i++) {
            if (rowMajor[i] != 0) {
                // Index i is column i % columns and row i / columns; with 3 columns, i = 4 is
                // [1][1]. Each tile placed lowers the empty count by one, so getEmptyCells matches
                // the tiles, while zeros leave both the cell and the count alone.
                field.setContentCell(i % field.getSizeColumns(), i / field.getSizeColumns(), rowMajor[i]);
                field.changeEmptyCells(-1);
            }
        }
        return field;
    }

    //  The field's values row by row.
    static int[] cells(Field field) {
        // This is the inverse of fill, so a field filled from an array reads back as that array.
        int[] values = new int[field.getSizeColumns() * field.getSizeRows()];
        for (int i = 0; i < values.length; i++) {
            values[i] = field.getContent()[i % field.getSizeColumns()][i / field.getSizeColumns()];
        }
        return values;
    }

    static void save(String name, Field field) throws Exception {
        // The field goes into the app's private files by Java serialization, under the names the
        // game saves and loads, so Field has to stay Serializable.
        try (ObjectOutputStream out = new ObjectOutputStream(context().openFileOutput(name, Context.MODE_PRIVATE))) {
            out.writeObject(field);
        }
    }

    static Field load(String name) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(context().openFileInput(name))) {
            return (Field) in.readObject();
        }
    }

    static MenuActivity menu() {
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    //  Clicks a view and returns the activity that this started, if any.
    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The click's posted work runs before asking which activity was started. The answer is
        // null when none was.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    static GameActivity game(Intent intent) {
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        // This finishes the animations a new or loaded field starts, so tests see its final state.
        drawUntilIdle(game.findViewById(R.id.fieldView));
        return game;
    }

    //  Continues the saved game through the menu's button, with every load animation drawn.
    static GameActivity continueGame(int buttonId) {
        return game(click(menu(), buttonId));
    }

    //  Plays the renderer's part: draws frames until the animations end; returns how many it took.
    static int drawUntilIdle(FieldDisplay view) {
        int frames = 0;
        // At least one frame is always drawn, and the cap of 1000 keeps an endless animation from
        // hanging the test.
        do {
            view.draw(new Canvas());
            frames++;
        } while (view.isAnimationPlaying() && frames < 1000);
        return frames;
    }

    //  One frame of the field as it stands.
    static ShadowCanvas frame(FieldDisplay view) {
        // A fresh canvas is used, so its history holds this frame only.
        Canvas canvas = new Canvas();
        view.draw(canvas);
        return shadowOf(canvas);
    }

    //  The numbers on the drawn tiles, column by column.
    static List<String> tiles(FieldDisplay view) {
        ShadowCanvas frame = frame(view);
        List<String> texts = new ArrayList<>();
        // Texts are taken in draw order.
        for (int i = 0; i < frame.getTextHistoryCount(); i++) {
            texts.add(frame.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    //  A finger moving by (dx, dy) over the view in the given time, in ten steps: Robolectric's
    //  VelocityTracker keeps 20 movements, and a longer gesture would leave stale ones behind.
    static void fling(View view, float dx, float dy, int millis) {
        // Times and positions step evenly from (200, 200); 300 px over 100 ms gives a move of 30
        // px every 10 ms.
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 200, 200, 0));
        for (int step = 1; step <= 10; step++) {
            int action = step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + millis * step / 10, action, 200 + dx * step / 10, 200 + dy * step / 10, 0));
        }
        // The clock moves past the gesture, so the next one starts later than this one's last
        // event.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    }

    //  The dialog shown last, after the delay that GameActivity shows its dialogs with.
    static AlertDialog dialog() {
        // This runs work posted within the next 200 ms, so a dialog delayed longer would be
        // missed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    //  Clicks one of the dialog's buttons and returns the activity that this started, if any.
    static Intent answer(Activity activity, AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    static String message(AlertDialog dialog) {
        // In an AlertDialog, android.R.id.message holds the message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Static helpers only, so no instances are made.
     */
    private Play() {
    }
}
