package com.brarador.lovedayspro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.brarador.lovedays.pro.R;
import com.brarador.lovedayspro.Utils.AppSettings;

import org.joda.time.DateTime;

/**
 * First-run entry of the start date, opened by Splash with input_date_type 0. Saving stores the
 * picked date, ends the first run and opens the main screen.
 */
public class DateInputActivity extends AppCompatActivity {

    private DatePicker datePicker;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_input);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        datePicker = (DatePicker) findViewById(R.id.date_input_picker);
        saveButton = (Button) findViewById(R.id.date_input_save);

        // Starts at the stored start date, which is today on the first run. DatePicker months
        // are 0-based, Joda months 1-based.
        DateTime start = AppSettings.getInstance(getApplicationContext()).dateMetValue;
        // A missing start date falls back to now; only its year, month and day are used.
        if (start == null) {
            start = new DateTime();
        }
        datePicker.updateDate(start.getYear(), start.getMonthOfYear() - 1, start.getDayOfMonth());

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDate();
            }
        });
    }

    /**
     * Stores midnight of the picked day, in the default zone, as the start date.
     */
    private void saveDate() {
        // Commits a value still being typed into the picker's fields.
        datePicker.clearFocus();
        AppSettings settings = AppSettings.getInstance(getApplicationContext());
        // getMonth() is 0-based, so picker month 2 becomes March (3) in Joda.
        settings.setDateMet(new DateTime(datePicker.getYear(), datePicker.getMonth() + 1,
                datePicker.getDayOfMonth(), 0, 0));
        // From now on Splash opens the main screen directly.
        settings.setFirstLaunch(false);

        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // finish keeps this screen off the back stack, so Back from the main screen does not
        // return here.
        finish();
    }
}
