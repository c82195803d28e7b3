/*
 * Lets the user pick a start and an end time, each through ActivityLauncher.openDatePicker, then
 * opens the label-print product selection for that span. startSelected is set by whichever row was
 * tapped and tells onActivityResult which side the returned calendar fills. The picker result
 * therefore lands on the row clicked last. When the next screen reports success, this screen
 * passes RESULT_OK back and closes.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.util.DateUtils;

import java.util.Calendar;

import me.grantland.widget.AutofitTextView;

/**
 * 选择开始时间和结束时间
 */

public class SelectDateTimeActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.start_date_tv)
    TextView startDateTv;
    @Bind(R.id.end_date_tv)
    TextView endDateTv;

    /**
     * Both stay null until a picker result arrives, and each is passed to the picker when its row
     * is tapped.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;

    private boolean startSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_timer_select);
        ButterKnife.bind(this);
        setDefaultTexts();
    }

    private void setDefaultTexts() {
        titleTv.setText(R.string.select_date);
        startDateTv.setText(R.string.select_time_warn);
        endDateTv.setText(R.string.select_time_warn);
    }

    @OnClick({R.id.start_date_ll, R.id.end_date_ll, R.id.ok_btn})
    public void onClick(android.view.View view) {
        switch (view.getId()) {
            case R.id.start_date_ll:
                startSelected = true;
                ActivityLauncher.openDatePicker(this, 1, getString(R.string.start_timer), startCalendar);
                break;
            case R.id.end_date_ll:
                startSelected = false;
                ActivityLauncher.openDatePicker(this, 1, getString(R.string.start_timer), endCalendar);
                break;
            case R.id.ok_btn:
                // OK needs both ends chosen; otherwise a warning is shown and nothing opens.
                if (null == startCalendar || null == endCalendar) {
                    sendCode(R.string.select_time_warn);
                    return;
                }

                ActivityLauncher.openLabelPrintProductSelectByTime(this, 3, DateUtils.formatMinute(startCalendar), DateUtils.formatMinute(endCalendar));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 160) {
            if (resultCode == RESULT_OK) {
                // A RESULT_OK reply under code 160 must carry a Calendar in the "calendar" extra;
                // if it is missing, c is null and the next line throws.
                Calendar c = (Calendar) data.getSerializableExtra("calendar");
                // Seconds are zeroed so the stored time matches the minute-precision text, e.g.
                // 09:30:45 becomes 09:30:00.
                c.set(Calendar.SECOND, 0);

                String text = DateUtils.formatMinute(c);

                if (startSelected) {
                    startCalendar = c;
                    startDateTv.setText(text);
                } else {
                    endCalendar = c;
                    endDateTv.setText(text);
                }
            }
        } else if (requestCode == 161) {
            // A RESULT_OK under code 161 is forwarded to this screen's caller, and the screen then
            // closes.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
