/*
 * Main menu that starts or resumes normal and custom games by launching GameActivity with
 * IS_CUSTOM and LOAD_GAME extras, or CustomSetupActivity for a new custom game. A save counts as
 * present only when testLoadGame can fully deserialize "savegame" or "savegamecustom". These are
 * the file names GameActivity writes. That test enables or greys out the two Continue buttons on
 * each resume. It also decides whether a Start button first asks before a new game replaces an
 * existing save.
 */
package com.example.game2048;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public class MenuActivity extends AppCompatActivity {

    Button buttonStart, buttonContinue, buttonStartCustom, buttonContinueCustom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        //Click listeners for buttons
        View.OnClickListener startListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("inputInfo", "buttonStart pressed.");
                // With a readable save present, a confirm dialog comes first; the old file stays
                // until GameActivity saves after its first move.
                if (!testLoadGame("savegame")) {
                    openGame(false, false);
                } else {
                    // The final two arguments, false and false, reach openGame as a normal new
                    // game when the dialog is confirmed.
                    displayOverrideDialog(
                            getResources().getString(R.string.alert_dialog_override_title),
                            getResources().getString(R.string.alert_dialog_override_text),
                            getResources().getString(R.string.alert_dialog_override_button_positive),
                            getResources().getString(R.string.alert_dialog_override_button_negative),
                            false,
                            false
                    );
                }
            }
        };

        View.OnClickListener continueListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("inputInfo", "buttonContinue pressed.");
                // No check here: onResume has already disabled this button when there is no
                // readable save.
                openGame(false, true);
            }
        };

        View.OnClickListener startCustomListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("inputInfo", "buttonStartCustom pressed.");
                // Confirming this dialog calls openGame(true, false), which opens
                // CustomSetupActivity rather than a game.
                if (!testLoadGame("savegamecustom")) {
                    openGame(true, false);
                } else {
                    displayOverrideDialog(
                            getResources().getString(R.string.alert_dialog_override_custom_title),
                            getResources().getString(R.string.alert_dialog_override_custom_text),
                            getResources().getString(R.string.alert_dialog_override_custom_button_positive),
                            getResources().getString(R.string.alert_dialog_override_custom_button_negative),
                            true,
                            false
                    );
                }
            }
        };

        View.OnClickListener continueCustomListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("inputInfo", "buttonContinueCustom pressed.");
                openGame(true, true);
            }
        };

        //Assign buttons
        buttonStart = findViewById(R.id.buttonStart);
        buttonContinue = findViewById(R.id.buttonContinue);
        buttonStartCustom = findViewById(R.id.buttonStartCustomSetup);
        buttonContinueCustom = findViewById(R.id.buttonContinueCustom);

        //Assign button listeners
        buttonStart.setOnClickListener(startListener);
        buttonContinue.setOnClickListener(continueListener);
        buttonStartCustom.setOnClickListener(startCustomListener);
        buttonContinueCustom.setOnClickListener(continueCustomListener);
    }

    /**
     * Checked in onResume instead of onCreate, so the buttons also reflect saves written or
     * deleted by a game the user has just left.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!testLoadGame("savegame")) {
            buttonContinue.setEnabled(false);
            buttonContinue.setBackgroundColor(getResources().getColor(R.color.textFieldDisabledBackground));
            buttonContinue.setTextColor(getResources().getColor(R.color.textFieldDisabledText));
        } else {
            buttonContinue.setEnabled(true);
            buttonContinue.setBackgroundColor(getResources().getColor(R.color.textFieldEnabledBackground));
            buttonContinue.setTextColor(getResources().getColor(R.color.textFieldEnabledText));
        }

        if (!testLoadGame("savegamecustom")) {
            buttonContinueCustom.setEnabled(false);
            buttonContinueCustom.setBackgroundColor(getResources().getColor(R.color.textFieldDisabledBackground));
            buttonContinueCustom.setTextColor(getResources().getColor(R.color.textFieldDisabledText));
        } else {
            buttonContinueCustom.setEnabled(true);
            buttonContinueCustom.setBackgroundColor(getResources().getColor(R.color.textFieldEnabledBackground));
            buttonContinueCustom.setTextColor(getResources().getColor(R.color.textFieldEnabledText));
        }
    }

    /**
     * Maps the two flags to a screen: (false, false) opens a new normal game, (false, true)
     * resumes the normal save, and (true, true) resumes the custom save, each through
     * GameActivity. (true, false) opens CustomSetupActivity with no extras.
     */
    private void openGame(boolean isCustomGame, boolean doLoadGame) {
        if (!isCustomGame) {
            Intent gameIntent = new Intent(this, GameActivity.class);
            gameIntent.putExtra("IS_CUSTOM", false);
            if (doLoadGame) {
                gameIntent.putExtra("LOAD_GAME", true);
            } else {
                gameIntent.putExtra("LOAD_GAME", false);
            }
            startActivity(gameIntent);
        } else {
            if (doLoadGame){
                Intent gameIntent = new Intent(this, GameActivity.class);
                gameIntent.putExtra("IS_CUSTOM", true);
                gameIntent.putExtra("LOAD_GAME", true);
                startActivity(gameIntent);
            } else {
                Intent customSetupIntent = new Intent(this, CustomSetupActivity.class);
                startActivity(customSetupIntent);
            }
        }
    }

    /**
     * Returns true only when the file opens and a whole Field is deserialized; the object read is
     * discarded. A missing file throws FileNotFoundException, an IOException, and yields false.
     */
    private boolean testLoadGame(String gameSaveName) {
        try {
            FileInputStream fis = openFileInput(gameSaveName);
            ObjectInputStream ois = new ObjectInputStream(fis);
            Field field = (Field)ois.readObject();
            ois.close();
            fis.close();

            Log.i("fileInfo", "File \"" + gameSaveName + "\" was test read.");
            return true;
        } catch (IOException ioe) {
            Log.e("exceptionInfo", "IOException when trying to test read file \"" + gameSaveName + "\".");
            return false;
        } catch (ClassNotFoundException cnf) {
            Log.e("exceptionInfo", "ClassNotFoundException when trying to test read file \"" + gameSaveName + "\".");
            return false;
        }
    }

    /**
     * The flags are declared final so the anonymous positive listener can capture them; that
     * listener calls openGame before dismissing. The negative listener only dismisses. Unlike
     * GameActivity's info dialog, this one is shown at once.
     */
    public void displayOverrideDialog(String title, String text, String buttonPositive, String buttonNegative, final boolean isCustomGame, final boolean doLoadGame) {
        //Handle button presses on Dialog
        DialogInterface.OnClickListener overrideAcceptAlertListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                Log.i("dialogInfo", "Dialog was answered positively.");
                openGame(isCustomGame, doLoadGame);
                dialog.dismiss();
            }
        };

        DialogInterface.OnClickListener overrideDeclineAlertListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                Log.i("dialogInfo", "Dialog was answered negatively.");
                dialog.dismiss();
            }
        };

        //Set up dialog
        AlertDialog.Builder overrideAlertBuilder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            overrideAlertBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            overrideAlertBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Holo);
        }
        overrideAlertBuilder.setTitle(title);
        overrideAlertBuilder.setMessage(text);
        overrideAlertBuilder.setPositiveButton(buttonPositive, overrideAcceptAlertListener);
        overrideAlertBuilder.setNegativeButton(buttonNegative, overrideDeclineAlertListener);
        AlertDialog overrideAlertDialog = overrideAlertBuilder.create();

        //Display dialog
        Log.i("dialogInfo", "Dialog displayed.");
        overrideAlertDialog.show();
    }

}
