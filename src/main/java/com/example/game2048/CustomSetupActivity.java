/*
 * Collects custom board settings from four text fields and two check boxes and starts GameActivity
 * with them as intent extras. onCreate builds the click listener first, then looks up the views
 * into fields and attaches the listener and input filters; the listener reads the fields only when
 * clicked, so this order works. If any text field is empty, no activity starts and
 * displayInfoDialog shows a warning instead.
 */
package com.example.game2048;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class CustomSetupActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate via findViewById before the click listener is attached, so they are set
     * whenever the listener runs.
     */
    EditText editTextColumns, editTextRows, editTextBase, editTextVariation;
    CheckBox checkBoxAspect, checkBoxSpawn;
    Button buttonStartCustomSetup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_setup);

        //  Event Handler for buttonStartCustomSetup
        View.OnClickListener startCustomSetupListener = new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("inputInfo", "buttonStartCustomSetup pressed.");

                //  Start GameActivity.
                Intent intent = new Intent(CustomSetupActivity.this, GameActivity.class);
                // These two flags are always sent; the SETTINGS_ extras below are added only when
                // every text field has input.
                intent.putExtra("IS_CUSTOM", true);
                intent.putExtra("LOAD_GAME", false);

                String inputColumns = editTextColumns.getText().toString();
                String inputRows = editTextRows.getText().toString();
                String inputBase = editTextBase.getText().toString();
                String inputVariation = editTextVariation.getText().toString();
                boolean inputAspect = checkBoxAspect.isChecked();
                boolean inputSpawn = checkBoxSpawn.isChecked();

                // Only emptiness is checked here; non-empty text goes straight to
                // Integer.parseInt, so a columns entry of "5" becomes the int 5 in
                // SETTINGS_COLUMNS.
                if (!(inputColumns.equals("") || inputRows.equals("") || inputBase.equals("") || inputVariation.equals(""))) {
                    intent.putExtra("SETTINGS_COLUMNS", Integer.parseInt(inputColumns));
                    intent.putExtra("SETTINGS_ROWS", Integer.parseInt(inputRows));
                    intent.putExtra("SETTINGS_BASE", Integer.parseInt(inputBase));
                    intent.putExtra("SETTINGS_VARIATION", Integer.parseInt(inputVariation));
                    intent.putExtra("SETTINGS_ASPECT", inputAspect);
                    intent.putExtra("SETTINGS_SPAWN", inputSpawn);

                    // The game starts only from this branch, so an incomplete form never launches
                    // GameActivity.
                    startActivity(intent);
                } else {
                    // Title, message and button label come from string resources, so the dialog
                    // text follows the app's localized strings.
                    displayInfoDialog(getResources().getString(R.string.alert_dialog_setup_invalid_title),
                            getResources().getString(R.string.alert_dialog_setup_invalid_text),
                            getResources().getString(R.string.alert_dialog_setup_invalid_button));
                }
            }
        };

        buttonStartCustomSetup = findViewById(R.id.buttonStartCustomSetup);
        editTextColumns = findViewById(R.id.editTextColumns);
        editTextRows = findViewById(R.id.editTextRows);
        editTextBase = findViewById(R.id.editTextBase);
        editTextVariation = findViewById(R.id.editTextVariation);
        checkBoxAspect = findViewById(R.id.checkBoxAspect);
        checkBoxSpawn = findViewById(R.id.checkBoxSpawn);

        buttonStartCustomSetup.setOnClickListener(startCustomSetupListener);

        // Bounds handed to InputFilterMinMaxNumber are 2 to 8 for columns and rows, 1 to 100 for
        // base and 0 to 7 for variation; setFilters replaces any filters declared in the layout.
        editTextColumns.setFilters(new InputFilter[]{new InputFilterMinMaxNumber(2, 8)});
        editTextRows.setFilters(new InputFilter[]{new InputFilterMinMaxNumber(2, 8)});
        editTextBase.setFilters(new InputFilter[]{new InputFilterMinMaxNumber(1, 100)});
        editTextVariation.setFilters(new InputFilter[]{new InputFilterMinMaxNumber(0, 7)});
    }

    //  Display information dialog.
    public void displayInfoDialog(String dialogTitle, String dialogText, String dialogButton) {
        // The neutral button's only action is to log and dismiss, so the user stays on the setup
        // screen to correct the input.
        DialogInterface.OnClickListener infoAlertListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.i("dialogInfo", "Dialog was answered neutrally.");

                dialog.dismiss();
            }
        };

        AlertDialog.Builder infoAlertBuilder;
        // Lollipop and later use the Material alert dialog theme; older devices fall back to the
        // Holo theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            infoAlertBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            infoAlertBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Holo);
        }

        infoAlertBuilder.setTitle(dialogTitle);
        infoAlertBuilder.setMessage(dialogText);
        infoAlertBuilder.setNeutralButton(dialogButton, infoAlertListener);
        AlertDialog infoAlertDialog = infoAlertBuilder.create();
        Log.i("dialogInfo", "Dialog displayed.");
        infoAlertDialog.show();
    }
}
