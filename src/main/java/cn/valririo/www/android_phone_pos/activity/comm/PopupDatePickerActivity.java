/*
 * A date picker screen, optionally with a 24-hour time picker, that edits a Calendar passed in the
 * launching intent and returns it as the result. onCreate binds the views, reads the extras and
 * then sets up the pickers; each picker's change listener writes straight into the shared calendar
 * field. The close button and the title's left action both call back(), which returns RESULT_OK
 * carrying the current calendar.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.log.Logger;

import java.util.Calendar;

public class PopupDatePickerActivity extends BaseSlideActivity {
    private String title;

    /**
     * Shared by both picker listeners and sent back by back(), so it always holds the latest
     * picked date and time.
     */
    private Calendar calendar;

    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.date_picker)
    DatePicker datePicker;
    @Bind(R.id.time_picker)
    TimePicker timePicker;
    /**
     * Extra "target" equal to 1 also shows the time picker; any other value, including the default
     * 2, shows only the date.
     */
    private int targetType = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_date_picker);
        ButterKnife.bind(this);

        loadIntentExtras();
        initViews();
    }

    private void loadIntentExtras() {
        targetType = getIntent().getIntExtra("target", 2);
        title = getIntent().getStringExtra("title");
        // Reads "title" for the heading and "calendar" as a serializable Calendar; when no
        // calendar is passed, the current time is used.
        calendar = (Calendar) getIntent().getSerializableExtra("calendar");

        if (calendar == null) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
        }
    }

    private void initViews() {
        titleTv.setText(title);

        setupDatePicker();
        if (targetType == 1) {
            setupTimePicker();
        }
    }

    private void setupTimePicker() {
        timePicker.setVisibility(View.VISIBLE);
        timePicker.setIs24HourView(true);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Below API 23 the deprecated setCurrentHour and setCurrentMinute are used, because
        // setHour and setMinute exist only from that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
        } else {
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        }

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                Logger.debug("ann","hour == " + hourOfDay + " ; minute = " + minute);

                // Only hour and minute change, so the date picked in the other picker is kept.
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
            }
        });
    }

    private void setupDatePicker()
    {
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is what DatePicker.init expects, so no adjustment is
        // needed either way.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Logger.debug("ann","year == " + year +" ; month == " + monthOfYear + " ; day === " + dayOfMonth);
                // Calendar.DATE is the same field as DAY_OF_MONTH.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DATE, dayOfMonth);
            }
        });
    }

    @OnClick({R.id.close_ib})
    public void onClick(View view) {
        if (view.getId() == R.id.close_ib) {
            back();
        }
    }

    @Override
    public void onTitleLeftClick(View v) {
        back();
    }

    public void back()
    {
        // The calendar is sent back even if nothing was changed, so the caller gets either the
        // passed value or the current time.
        Intent data = new Intent();
        data.putExtra("calendar", calendar);
        setResult(RESULT_OK, data);
        finish();
    }
}
