package com.brarador.lovedayspro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brarador.lovedays.pro.R;
import com.brarador.lovedayspro.Utils.AnniversaryDeleter;
import com.brarador.lovedayspro.Utils.ResourceUtils;
import com.brarador.lovedayspro.model.UserAnniversary;

import io.realm.Realm;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Adds a stored anniversary (opened by the days list's button, no extras) or edits one (opened
 * by the list's edit item with "edit" true). Saving replaces the edited one and returns to the
 * main screen, which rebuilds the list.
 */
public class AnniversaryAddActivity extends AppCompatActivity {

    private EditText titleEdit;
    private DatePicker datePicker;
    private CheckBox repeatCheck;
    private Button saveButton;

    /**
     * True only when opened with "edit" true; save then removes the edited entry before storing.
     */
    private boolean isEditMode = false;
    /**
     * The edited anniversary's stored dateText ("yyyy-MM-dd"), which identifies it for the delete.
     */
    private String editId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anniversary_add);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        titleEdit = (EditText) findViewById(R.id.anniv_add_title);
        datePicker = (DatePicker) findViewById(R.id.anniv_add_date);
        repeatCheck = (CheckBox) findViewById(R.id.anniv_add_repeat);
        saveButton = (Button) findViewById(R.id.anniv_add_save);

        DateTime date = new DateTime();
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("edit", false)) {
            isEditMode = true;
            // May be null even in edit mode; save then adds the new entry and keeps the old one.
            editId = intent.getStringExtra("anniv_id");

            // The "*" mark of a repeating anniversary is not part of the title shown.
            String title = intent.getStringExtra("anniv_title");
            if (title != null) {
                if (title.startsWith("*")) {
                    title = title.substring(1);
                }
                titleEdit.setText(title);
                titleEdit.setSelection(title.length());
            }

            String dateText = intent.getStringExtra("anniv_date");
            if (dateText != null) {
                // Parsed as ISO text, e.g. "2024-03-05"; text in another form throws here.
                date = new DateTime(dateText);
            }
            repeatCheck.setChecked(intent.getBooleanExtra("repeat", false));
        }
        // DatePicker months are 0-based, Joda months 1-based.
        datePicker.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Refuses an empty title, replaces the edited entry if any, then returns to the main screen.
     * Only the check trims, so the title is stored with its spaces.
     */
    private void save() {
        String title = titleEdit.getText().toString();
        // An empty title is refused and nothing is stored.
        if (title.trim().isEmpty()) {
            Toast.makeText(this, getText(R.string.anniv_title_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        // Commits a value still being typed into the picker's fields.
        datePicker.clearFocus();
        // Midnight of the picked day in the default zone; getMonth() is 0-based, hence the + 1.
        DateTime date = new DateTime(datePicker.getYear(), datePicker.getMonth() + 1,
                datePicker.getDayOfMonth(), 0, 0);
        boolean repeat = repeatCheck.isChecked();

        UserAnniversary anniversary = new UserAnniversary();
        // The list's edit item reads the "*" mark to tick repeat again.
        anniversary.setTitle(repeat ? "*" + title : title);
        // Written with the same "yyyy-MM-dd" pattern that editId is parsed with on a later edit.
        anniversary.setDateText(date.toString(ResourceUtils.getDefaultInstance()));
        anniversary.setRepeat(repeat);
        anniversary.setEnabled(true);
        anniversary.date = date;

        // Closed in finally, even when the delete or the save throws.
        Realm realm = Realm.getDefaultInstance();
        try {
            // The delete runs before the save: with the date unchanged the new entry has the same
            // dateText, so a delete after it would remove the new entry too.
            AnniversaryDeleter deleter = new AnniversaryDeleter(realm);
            if (isEditMode && editId != null) {
                // The delete matches the stored dateText against this date in the same pattern.
                UserAnniversary old = new UserAnniversary();
                old.date = DateTimeFormat.forPattern("yyyy-MM-dd").parseDateTime(editId);
                deleter.delete(old);
            }
            deleter.save(anniversary);
        } finally {
            realm.close();
        }

        ResourceUtils.hideKeyboard(this);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("refresh_days", true);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and drops the screens above it,
        // so the extra arrives through onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public void onBackPressed() {
        ResourceUtils.hideKeyboard(this);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
