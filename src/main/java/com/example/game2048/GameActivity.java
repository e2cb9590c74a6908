/*
 * Runs one game on a grid: it builds or restores a Field, gives it to a FieldDisplay for drawing
 * and to a FieldManipulation for moves, and routes flings on the field view and four buttons into
 * those moves. onCreate reads the IS_CUSTOM and LOAD_GAME extras to choose between a default
 * field, a custom field built from the SETTINGS_* extras, or one deserialized from a private file.
 * It then sets the layout's aspect ratio and loads the high score. After each accepted move, turn
 * or flip, the field is serialized back to its save file unless the game has ended. At the end the
 * save file is deleted and a dialog is shown. Input is ignored while the display reports a running
 * animation.
 */
package com.example.game2048;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;


/**
 * The activity is both the field view's touch listener and the GestureDetector's gesture listener,
 * so raw touches go through onTouch into the detector and come back as onFling.
 */
public class GameActivity extends AppCompatActivity implements View.OnTouchListener, GestureDetector.OnGestureListener {

    /**
     * Best score of normal games, kept in the file named by highScoreSaveName and set to 0 when
     * that file can't be read.
     */
    private long highScore;
    private boolean isCustomGame;
    /**
     * Chooses in onCreate between restoring the save file and starting fresh; it shares its name
     * with the loadGame() method.
     */
    private boolean loadGame;
    /**
     * Set once in handleSwipe when testGameEnd reports the end; every save call checks it, so the
     * save file deleted by endGameFull is not written again.
     */
    private boolean isGameOver = false;
    private Field field;
    private FieldManipulation fieldManipulation;
    private FieldDisplay fieldDisplay;
    private ConstraintLayout layoutFieldPadding;
    private TextView textViewCurrentScore, textViewHighScore, textViewHighText;
    private Button buttonTurnCW, buttonTurnCCW, buttonFlipColumns, buttonFlipRows;
    /**
     * gameSaveName becomes "savegame" or "savegamecustom" in onCreate, which keeps normal and
     * custom saves apart; MenuActivity tests the same two names.
     */
    private String gameSaveName, highScoreSaveName = "highscore";
    private GestureDetector detector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        //Assign xml core layout
        fieldDisplay = findViewById(R.id.fieldView);
        // No field is passed here; every FieldManipulation call takes the field as an argument, so
        // this instance works with whichever field onCreate picks later.
        fieldManipulation = new FieldManipulation(this, fieldDisplay);

        //Click listeners for xml buttons
        View.OnClickListener turnCWListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("inputInfo", "buttonTurnCW pressed.");
                if (!fieldDisplay.isAnimationPlaying()) {
                    // The clockwise button passes true and the counter-clockwise button passes
                    // false.
                    fieldManipulation.turn(field, true);
                    if (!isGameOver) {
                        saveGame();
                    }
                } else {
                    Log.i("inputInfo", "Turning blocked (Animations still running).");
                }
            }
        };

        View.OnClickListener turnCCWListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("inputInfo", "buttonTurnCCW pressed.");
                if (!fieldDisplay.isAnimationPlaying()) {
                    fieldManipulation.turn(field, false);
                    if (!isGameOver) {
                        saveGame();
                    }
                } else {
                    Log.i("inputInfo", "Turning blocked (Animations still running).");
                }
            }
        };

        View.OnClickListener flipColumnsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("inputInfo", "buttonFlipColumns pressed.");
                if (!fieldDisplay.isAnimationPlaying()) {
                    // The columns button passes true and the rows button passes false.
                    fieldManipulation.flip(field, true);
                    if (!isGameOver) {
                        saveGame();
                    }
                } else {
                    Log.i("inputInfo", "Flipping blocked (Animations still running).");
                }
            }
        };

        View.OnClickListener flipRowsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("inputInfo", "buttonFlipRows pressed.");
                if (!fieldDisplay.isAnimationPlaying()) {
                    fieldManipulation.flip(field, false);
                    if (!isGameOver) {
                        saveGame();
                    }
                } else {
                    Log.i("inputInfo", "Flipping blocked (Animations still running).");
                }
            }
        };

        //Assign xml GUI layout
        layoutFieldPadding = findViewById(R.id.fieldPadding);
        textViewCurrentScore = findViewById(R.id.textViewCurrentScore);
        textViewHighScore = findViewById(R.id.textViewHighScore);
        textViewHighText = findViewById(R.id.textViewHighText);
        buttonTurnCW = findViewById(R.id.buttonTurnCW);
        buttonTurnCCW = findViewById(R.id.buttonTurnCCW);
        buttonFlipColumns = findViewById(R.id.buttonFlipColumns);
        buttonFlipRows = findViewById(R.id.buttonFlipRows);

        //Assign button listeners
        buttonTurnCW.setOnClickListener(turnCWListener);
        buttonTurnCCW.setOnClickListener(turnCCWListener);
        buttonFlipColumns.setOnClickListener(flipColumnsListener);
        buttonFlipRows.setOnClickListener(flipRowsListener);

        //Assign touch listener
        fieldDisplay.setOnTouchListener(this);
        detector = new GestureDetector(this, this);

        //Get extras from intent to restore or create new game
        Intent gameIntent = getIntent();
        String currentKey;

        // When the intent has no extras, getExtras() returns null and the call throws, so the flag
        // falls back to false; a Bundle that only lacks this key also yields false from
        // getBoolean.
        currentKey = "IS_CUSTOM";
        try {
            isCustomGame = gameIntent.getExtras().getBoolean(currentKey);
            Log.i("setupInfo", "Got extra \"" + currentKey + "\".");
        } catch (NullPointerException npe) {
            isCustomGame = false;
            Log.e("exceptionInfo", "NullPointerException when trying to get extra \"" + currentKey + "\".");
        }

        currentKey = "LOAD_GAME";
        try {
            loadGame = gameIntent.getExtras().getBoolean(currentKey);
            Log.i("setupInfo", "Got extra \"" + currentKey + "\".");
        } catch (NullPointerException npe) {
            loadGame = false;
            Log.e("exceptionInfo", "NullPointerException when trying to get extra \"" + currentKey + "\".");
        }

        //Initialize variables based on game type
        if (isCustomGame) {
            textViewHighText.setVisibility(View.GONE);
            textViewHighScore.setVisibility(View.GONE);
            gameSaveName = "savegamecustom";
        } else {
            gameSaveName = "savegame";
        }

        //Actual game initialization starts here ...
        //Don't load old game
        if (!loadGame) {
            //Create new game (normal)
            if (!isCustomGame) {
                field = new Field();
                //Create new game (custom)
            } else {
                //Initialize basic variables
                int settingsColumns = 0, settingsRows = 0, settingsBase = 0, settingsVariation = 0;
                boolean settingsAspect = false, settingsSpawn = false, allExtrasGotten = true;

                //Read values from intent
                currentKey = "SETTINGS_COLUMNS";
                try {
                    settingsColumns = gameIntent.getExtras().getInt(currentKey);
                    Log.i("setupInfo", "Got extra \"" + currentKey + "\".");
                } catch (NullPointerException npe) {
                    allExtrasGotten = false;
                    Log.e("exceptionInfo", "NullPointerException when trying to get extra \"" + currentKey + "\".");
                }

                currentKey = "SETTINGS_ROWS";
                try {
                    settingsRows = gameIntent.getExtras().getInt(currentKey);
                    Log.i("setupInfo", "Got extra \"" + currentKey + "\".");
                } catch (NullPointerException npe) {
                    allExtrasGotten = false;
                    Log.e("exceptionInfo", "NullPointerException when trying to get extra \"" + currentKey + "\".");
                }

                currentKey = "SETTINGS_BASE";
                try {
                    settingsBase = gameIntent.getExtras().getInt(currentKey);
                    Log.i("setupInfo", "Got extra \"" + currentKey + "\".");
                } catch (NullPointerException npe) {
                    allExtrasGotten = false;
                    Log.e("exceptionInfo", "NullPointerException when trying to get extra \"" + currentKey + "\".");
                }

                currentKey = "SETTINGS_VARIATION";
                try {
                    settingsVariation = gameIntent.getExtras().getInt(currentKey);
                    Log.i("setupInfo", "Got extra \"" + currentKey + "\".");
                } catch (NullPointerException npe) {
                    allExtrasGotten = false;
                    Log.e("exceptionInfo", "NullPointerException when trying to get extra \"" + currentKey + "\".");
                }

                currentKey = "SETTINGS_ASPECT";
                try {
                    settingsAspect = gameIntent.getExtras().getBoolean(currentKey);
                    Log.i("setupInfo", "Got extra \"" + currentKey + "\".");
                } catch (NullPointerException npe) {
                    allExtrasGotten = false;
                    Log.e("exceptionInfo", "NullPointerException when trying to get extra \"" + currentKey + "\".");
                }

                currentKey = "SETTINGS_SPAWN";
                try {
                    settingsSpawn = gameIntent.getExtras().getBoolean(currentKey);
                    Log.i("setupInfo", "Got extra \"" + currentKey + "\".");
                } catch (NullPointerException npe) {
                    allExtrasGotten = false;
                    Log.e("exceptionInfo", "NullPointerException when trying to get extra \"" + currentKey + "\".");
                }

                //Create custom game field or default if some extra is missing
                if (allExtrasGotten) {
                    // The argument order must match the custom Field constructor: columns, rows,
                    // base, variation, aspect flag, spawn flag.
                    field = new Field(settingsColumns, settingsRows, settingsBase, settingsVariation, settingsAspect, settingsSpawn);
                } else {
                    field = new Field();
                }
            }

            // A new game first hands its field to the display, then places one random tile through
            // fillRandomCell.
            fieldDisplay.initialize(field);
            fieldManipulation.fillRandomCell(field);

        //Load old game
        } else {
            // loadGame() returns null on any read or class failure; a default field then replaces
            // it, while gameSaveName keeps the slot chosen above, so later saves overwrite that
            // slot.
            Field loadedField = loadGame();

            if (loadedField != null) {
                field = loadedField;
            } else {
                field = new Field();
            }

            fieldDisplay.initialize(field);
            // A restored field keeps its tiles: initializeGUI is called here instead of
            // fillRandomCell, so no new tile is placed.
            fieldManipulation.initializeGUI(field);
        }

        //Match the field padding's aspect ratio to the field's dimensions
        if (field.isAdjustAspect()) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)layoutFieldPadding.getLayoutParams();
            // The cast to float comes before the division; with 5 columns and 4 rows this gives
            // 1.25 and not the integer 1. Float.toString then makes "1.25" for dimensionRatio.
            float aspectRatio = (float)field.getSizeColumns() / field.getSizeRows();

            params.dimensionRatio = Float.toString(aspectRatio);
        }

        //Initialize score and high score of game
        long loadedHighscore = loadHighScore();
        if (loadedHighscore != -1) {
            highScore = loadedHighscore;
        } else {
            highScore = 0;
        }

        // updateScore runs after highScore is set, so a restored field whose score is above the
        // stored best raises it and writes it at once.
        updateScore();
        updateHighScore();

    }

    /**
     * Shows the field's current score and, for normal games only, raises the high score the moment
     * it is passed. Example: highScore 512 and score 600 set highScore to 600, redraw it and write
     * it to the file.
     */
    public void updateScore() {
        long currentScore = field.getScore();
        textViewCurrentScore.setText(Long.toString(currentScore));

        if (!isCustomGame) {
            if (currentScore > highScore) {
                highScore = currentScore;
                updateHighScore();
                saveHighScore();
            }
        }
    }

    public void updateHighScore() {
        textViewHighScore.setText(Long.toString(highScore));
    }

    /**
     * Deleting the save file makes MenuActivity's test read fail, so its Continue button is
     * disabled and the finished game can't be resumed; deleteFile returns false when no such file
     * exists.
     */
    private void endGameFull() {
        if (deleteFile(gameSaveName)) {
            Log.i("fileInfo", "File \"" + gameSaveName + "\" was deleted.");
        } else {
            Log.i("fileInfo", "File \"" + gameSaveName + "\" couldn't be deleted.");
        }

        displayInfoDialog(
                getResources().getString(R.string.alert_dialog_end_title),
                getResources().getString(R.string.alert_dialog_end_text),
                getResources().getString(R.string.alert_dialog_end_button)
        );
    }
    
    /**
     * Shows a dialog with one neutral button that only dismisses it. The theme depends on the SDK
     * level, and showing is delayed by 200 ms through a Handler bound to the calling thread's
     * looper.
     */
    public void displayInfoDialog(String title, String text, String button) {
        //Handle button presses on Dialog
        DialogInterface.OnClickListener infoAlertListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                Log.i("dialogInfo", "Dialog was answered neutrally.");
                dialog.dismiss();
            }
        };

        //Set up dialog
        AlertDialog.Builder infoAlertBuilder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            infoAlertBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            infoAlertBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Holo);
        }
        infoAlertBuilder.setTitle(title);
        infoAlertBuilder.setMessage(text);
        infoAlertBuilder.setNeutralButton(button, infoAlertListener);
        final AlertDialog infoAlertDialog = infoAlertBuilder.create();

        //Display dialog
        Log.i("dialogInfo", "Dialog displayed.");

        final Handler infoAlertHandler = new Handler();
        infoAlertHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                infoAlertDialog.show();
            }
        }, 200);
    }

    /**
     * Writes the whole field with Java serialization into a private file, replacing its contents;
     * this needs Field to be Serializable. Write failures are only logged.
     */
    private void saveGame() {

        try {
            FileOutputStream fos = openFileOutput(gameSaveName, MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(field);
            oos.close();
            fos.close();

            Log.i("fileInfo", "File \"" + gameSaveName + "\" was written.");
        } catch (IOException ioe) {
            Log.e("exceptionInfo", "IOException when trying to write file \"" + gameSaveName + "\".");
        }

    }

    /**
     * Reads back what saveGame wrote; a missing file raises FileNotFoundException, an IOException,
     * so every failure path returns null.
     */
    private Field loadGame() {
        Field returnField;

        try {
            FileInputStream fis = openFileInput(gameSaveName);
            ObjectInputStream ois = new ObjectInputStream(fis);
            returnField = (Field)ois.readObject();
            ois.close();
            fis.close();

            Log.i("fileInfo", "File \"" + gameSaveName + "\" was read.");
            return returnField;
        } catch (IOException ioe) {
            Log.e("exceptionInfo", "IOException when trying to read file \"" + gameSaveName + "\".");
            return null;
        } catch (ClassNotFoundException cnf) {
            Log.e("exceptionInfo", "ClassNotFoundException when trying to read file \"" + gameSaveName + "\".");
            return null;
        }
    }

    /**
     * Stores highScore as one 8-byte big-endian long from DataOutputStream, the only content of
     * this file.
     */
    private void saveHighScore() {

        try {
            FileOutputStream fos = openFileOutput(highScoreSaveName, MODE_PRIVATE);
            DataOutputStream dos = new DataOutputStream(fos);
            dos.writeLong(highScore);
            dos.close();
            fos.close();

            Log.i("fileInfo", "File \"" + highScoreSaveName + "\" was written.");
        } catch (IOException ioe) {
            Log.e("exceptionInfo", "IOException when trying to write file \"" + highScoreSaveName + "\".");
        }

    }

    /**
     * Returns the stored long, or -1 when the file is missing or too short (EOFException is an
     * IOException).
     */
    private long loadHighScore() {
        long returnLong;

        try {
            FileInputStream fis = openFileInput(highScoreSaveName);
            DataInputStream dis = new DataInputStream(fis);
            returnLong = dis.readLong();
            dis.close();
            fis.close();

            Log.i("fileInfo", "File \"" + highScoreSaveName + "\" was read.");
            return returnLong;
        } catch (IOException ioe) {
            Log.e("exceptionInfo", "IOException when trying to read file \"" + highScoreSaveName + "\".");
            return -1;
        }

    }

    /**
     * Runs one swipe in a fixed order: move, update score, place a new tile, test for the end only
     * when no cell is empty, then save if the game goes on. A move that changes nothing does none
     * of these steps.
     */
    private void handleSwipe(Direction moveDirection) {
        if (!fieldDisplay.isAnimationPlaying()) {
            boolean didMove = false;

            switch (moveDirection) {
                case UP:
                    didMove = fieldManipulation.moveUp(field, true);
                    break;
                case DOWN:
                    didMove = fieldManipulation.moveDown(field, true);
                    break;
                case LEFT:
                    didMove = fieldManipulation.moveLeft(field, true);
                    break;
                case RIGHT:
                    didMove = fieldManipulation.moveRight(field, true);
                    break;
            }

            if (didMove) {
                updateScore();
                // The new tile is placed after updateScore, so the shown score covers only this
                // move's result.
                fieldManipulation.fillRandomCell(field);

                // The end test is skipped while getEmptyCells reports free cells; it runs only
                // after the new tile has been placed.
                if (field.getEmptyCells() <= 0) {
                    if (fieldManipulation.testGameEnd(field)) {
                                isGameOver = true;
                                endGameFull();
                    }
                }

                if (!isGameOver) {
                    saveGame();
                }
            }
        } else {
            Log.i("inputInfo", "Swipe blocked (Animations still running).");
        }
    }

    //Override standard onTouch method
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true regardless of the detector's result keeps the later move and up events of
        // the gesture coming to this view; the detector needs them to report a fling.
        detector.onTouchEvent(event);
        return true;
    }

    //Override GestureDetector's onFling method
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Thresholds in pixels for distance and pixels per second for the fling velocity. Example:
        // dx = -150 and dy = 40 give a left swipe when |velocityX| is above 100.
        float minMovement = 100;
        float minVelocity = 100;

        float movementX = e2.getX() - e1.getX();
        float movementY = e2.getY() - e1.getY();
        
        // The longer axis decides the direction; when both distances are equal the vertical branch
        // is taken.
        if (Math.abs(movementX) > Math.abs(movementY)) {
            if (Math.abs(movementX) > minMovement && Math.abs(velocityX) > minVelocity) {
                if (movementX > 0) {
                    handleSwipe(Direction.RIGHT);
                    Log.i("inputInfo", "Swipe right detected.");
                } else {
                    handleSwipe(Direction.LEFT);
                    Log.i("inputInfo", "Swipe left detected.");
                }
            } else {
                // A fling below either threshold is reported as not consumed and no move is made.
                return false;
            }
        } else {
            if (Math.abs(movementY) > minMovement && Math.abs(velocityY) > minVelocity) {
                if (movementY > 0) {
                    handleSwipe(Direction.DOWN);
                    Log.i("inputInfo", "Swipe down detected.");
                } else {
                    handleSwipe(Direction.UP);
                    Log.i("inputInfo", "Swipe up detected.");
                }
            } else {
                return false;
            }
        }
        
        return true;
    }

    //Override methods that aren't needed
    @Override
    public boolean onDown(MotionEvent e) {
        // onTouch ignores the detector's return values, so these results don't change event
        // delivery.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

}
