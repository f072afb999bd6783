/*
 * Settings screen whose controls write straight to shared preferences as they change. A
 * date-format spinner stores the chosen pattern string, a snooze spinner stores the chosen length
 * as an integer, a time picker stores the daily notification time as text, and a switch stores the
 * notification flag. Each control starts from the stored value.
 */
package com.garlavio.v2;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.garlavio.v2.application.MyApp;

import java.util.Arrays;
import java.util.Calendar;

/** General settings: the date format, the snooze length, the daily notification time, and notifications on or off. */
public class SettingsGeneralActivity extends CustomActivity implements CompoundButton.OnCheckedChangeListener {

    private static final String[] DATE_FORMATS = {"dd/MM/yyyy", "MM/dd/yyyy", "yyyy-MM-dd", "dd MMM yyyy"};
    private static final String[] SNOOZE_LENGTHS = {"5", "10", "15", "30", "60"};

    private TextView txt_notification_time;

    private void setupViews() {
        setTouchNClick(R.id.btn_back);
        setTouchNClick(R.id.txt_notification_time);

        Spinner spinner_date_format = findViewById(R.id.spinner_date_format);
        spinner_date_format.setAdapter(new ArrayAdapter<>(this, R.layout.item_spinner_topics, DATE_FORMATS));
        // A stored pattern that is not in the list, or the empty string when none is stored, gives
        // indexOf -1, which Math.max turns into the first entry.
        spinner_date_format.setSelection(Math.max(0, Arrays.asList(DATE_FORMATS).indexOf(MyApp.getSharedPrefString("dateFormat"))));
        spinner_date_format.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MyApp.setSharedPrefString("dateFormat", DATE_FORMATS[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Spinner spinner_snooze = findViewById(R.id.spinner_snooze);
        spinner_snooze.setAdapter(new ArrayAdapter<>(this, R.layout.item_spinner_topics, SNOOZE_LENGTHS));
        // The stored integer is matched as text. With nothing stored it reads 0, so indexOf("0")
        // is -1 and the selection falls back to 5.
        spinner_snooze.setSelection(Math.max(0, Arrays.asList(SNOOZE_LENGTHS).indexOf("" + MyApp.getSharedPrefInteger("snoozeLength"))));
        spinner_snooze.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MyApp.setSharedPrefInteger("snoozeLength", Integer.parseInt(SNOOZE_LENGTHS[position]));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        txt_notification_time = findViewById(R.id.txt_notification_time);
        txt_notification_time.setText(MyApp.getSharedPrefString("receiveNotification"));

        Switch switch_notification = findViewById(R.id.switch_notification);
        // Reads true when the flag was never set, so notifications start switched on.
        switch_notification.setChecked(MyApp.getStatusDefaultTrue("notification"));
        switch_notification.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MyApp.setStatus("notification", isChecked);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.txt_notification_time) {
            // The picker always opens at 9:00 in 12-hour mode, not at the stored time. The choice
            // is stored with today's date and formatted as hh:mm a, so 14:05 is stored as 02:05
            // PM.
            new TimePickerDialog(this, (view, hourOfDay, minute) -> {
                Calendar time = Calendar.getInstance();
                time.set(Calendar.HOUR_OF_DAY, hourOfDay);
                time.set(Calendar.MINUTE, minute);
                MyApp.setSharedPrefString("receiveNotification", MyApp.getDate(time, "hh:mm a"));
                // The label is refreshed from the stored value, so it shows exactly what was
                // saved.
                txt_notification_time.setText(MyApp.getSharedPrefString("receiveNotification"));
            }, 9, 0, false).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_general);
        setupViews();
    }
}
