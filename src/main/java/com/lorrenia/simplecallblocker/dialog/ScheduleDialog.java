/*
 * Lets the user edit a blocking schedule made of a start time, an end time and a set of weekdays.
 * The values come in through the argument bundle built by createInstance and go back to the target
 * fragment when OK is pressed. Tapping either time label opens a TimePickerFragment aimed back at
 * this fragment, and its onActivityResult writes the picked value into startTime or endTime and
 * into the matching label. OK reads the labels, not the fields: it converts each with
 * BlockInfo.convertTimeToDbForm and sends them with getDayOfWeek's bitmask under the three EXTRA
 * keys.
 */
package com.lorrenia.simplecallblocker.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorrenia.simplecallblocker.R;
import com.lorrenia.simplecallblocker.models.BlockInfo;

public class ScheduleDialog extends DialogFragment {
    /**
     * Result keys that the caller reads in its onActivityResult; createInstance also uses the same
     * names as argument keys.
     */
    public static final String EXTRA_START_TIME = "start_time";
    public static final String EXTRA_END_TIME = "stop_time";
    public static final String EXTRA_DAY_OF_WEEK = "day_of_week";
    TextView tvStartTime, tvEndTime, tvNextDay;
    CheckBox cbMon, cbTue, cbWed, cbThu, cbFri, cbSat, cbSun;
    /**
     * Request codes handed to TimePickerFragment, so onActivityResult can tell whether the start
     * label or the end label asked for a time.
     */
    private static final int REQUEST_START_TIME = 0;
    private static final int REQUEST_END_TIME = 1;
    /**
     * Working copies of the schedule, first taken from the arguments and then replaced by picked
     * times; startTime and endTime decide whether the next-day note shows.
     */
    private int startTime, endTime, dayOfWeek;

    public static ScheduleDialog createInstance(int startTime, int endTime, int dayOfWeek){
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_START_TIME, startTime);
        bundle.putInt(EXTRA_END_TIME, endTime);
        bundle.putInt(EXTRA_DAY_OF_WEEK, dayOfWeek);
        ScheduleDialog dlgFragment = new ScheduleDialog();
        dlgFragment.setArguments(bundle);
        return dlgFragment;
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // These are read on each dialog creation, so a recreated dialog restarts from the argument
        // values rather than from times picked earlier.
        startTime = getArguments().getInt(EXTRA_START_TIME);
        endTime = getArguments().getInt(EXTRA_END_TIME);
        dayOfWeek = getArguments().getInt(EXTRA_DAY_OF_WEEK);
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.schedule_dialog,null);
        tvStartTime = rootView.findViewById(R.id.tv_start_time);
        tvEndTime = rootView.findViewById(R.id.tv_stop_time);
        tvNextDay = rootView.findViewById(R.id.tv_next_day);
        cbMon = rootView.findViewById(R.id.cb_mon);
        cbTue = rootView.findViewById(R.id.cb_tue);
        cbWed = rootView.findViewById(R.id.cb_wed);
        cbThu = rootView.findViewById(R.id.cb_thu);
        cbFri = rootView.findViewById(R.id.cb_fri);
        cbSat = rootView.findViewById(R.id.cb_sat);
        cbSun = rootView.findViewById(R.id.cb_sun);

        tvStartTime.setText(timeText(startTime));
        tvEndTime.setText(timeText(endTime));
        // A start later than the end, such as 2200 against 600, means the blocked period runs past
        // midnight, so the next-day note is shown; equal times hide it.
        if(startTime > endTime)
            tvNextDay.setVisibility(View.VISIBLE);
        else
            tvNextDay.setVisibility(View.GONE);
        // Day-of-week bitmask: Sunday = 1, Monday = 2, ... Saturday = 64
        cbMon.setChecked(isChecked(dayOfWeek, BlockInfo.MONDAY_FLAG));
        cbTue.setChecked(isChecked(dayOfWeek, BlockInfo.TUESDAY_FLAG));
        cbWed.setChecked(isChecked(dayOfWeek, BlockInfo.WEDNESDAY_FLAG));
        cbThu.setChecked(isChecked(dayOfWeek, BlockInfo.THURSDAY_FLAG));
        cbFri.setChecked(isChecked(dayOfWeek, BlockInfo.FRIDAY_FLAG));
        cbSat.setChecked(isChecked(dayOfWeek, BlockInfo.SATURDAY_FLAG));
        cbSun.setChecked(isChecked(dayOfWeek, BlockInfo.SUNDAY_FLAG));
        tvStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses the label back to a number so the picker opens on the shown time; if
                // parsing fails, the picker gets START_TIME_DEFAULT instead.
                setTimePicker(convertTimeFromStringToInt(String.valueOf(tvStartTime.getText()), BlockInfo.START_TIME_DEFAULT), REQUEST_START_TIME);
            }
        });
        tvEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimePicker(convertTimeFromStringToInt(String.valueOf(tvEndTime.getText()), BlockInfo.STOP_TIME_DEFAULT), REQUEST_END_TIME);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title_set_time).
                setView(rootView)
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a target fragment the choice is dropped and the dialog just
                        // closes.
                        if(getTargetFragment()!=null) {
                            Intent i = new Intent();
                            // Times come from the label text, which onActivityResult has already
                            // updated with any time picked in this session.
                            i.putExtra(EXTRA_START_TIME, BlockInfo.convertTimeToDbForm(String.valueOf(tvStartTime.getText())));
                            i.putExtra(EXTRA_END_TIME, BlockInfo.convertTimeToDbForm(String.valueOf(tvEndTime.getText())));
                            i.putExtra(EXTRA_DAY_OF_WEEK, getDayOfWeek());
                            // Calls the target's onActivityResult directly with the request code
                            // the target set, always as RESULT_OK.
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
                        }
                    }
                });

        return builder.create();
    }

    private String timeText(int timeOfDay){
        // Builds the label as the hour, a colon and a space, then the minute;
        // convertTimeFromStringToInt relies on this colon to split the text back apart.
        return BlockInfo.getHourSettime(timeOfDay) + ": " + BlockInfo.getMinuteSettime(timeOfDay);
    }
    private boolean isChecked(int dayOfWeek, int flag){
        // True when any bit of flag is present in the mask, whatever the other days' bits are.
        return (dayOfWeek&flag) > 0;
    }
    private void setTimePicker(int timeOfDay, int requestType){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        TimePickerFragment dialog = TimePickerFragment.createInstance(timeOfDay);
        // Targeting this fragment makes the picker's onTimeSet call back into onActivityResult
        // below, with requestType as the request code.
        dialog.setTargetFragment(this, requestType);
        dialog.show(fm, "TimePickerFragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK leave both times and both labels unchanged.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case REQUEST_START_TIME:
                    startTime = data.getIntExtra(TimePickerFragment.EXTRA_TIME_OF_DAY, BlockInfo.START_TIME_DEFAULT);
                    tvStartTime.setText(timeText(startTime));
                    break;
                case REQUEST_END_TIME:
                    endTime = data.getIntExtra(TimePickerFragment.EXTRA_TIME_OF_DAY, BlockInfo.STOP_TIME_DEFAULT);
                    tvEndTime.setText(timeText(endTime));
                    break;
            }
            // Checked again after either time changes, because moving one end can make the period
            // cross midnight or stop crossing it.
            if(startTime > endTime)
                tvNextDay.setVisibility(View.VISIBLE);
            else
                tvNextDay.setVisibility(View.GONE);
        }
    }
    // Parses "HH: MM" into the HHMM integer form
    private int convertTimeFromStringToInt(String timeOfDay, int defaultValue){

        // Example: "9: 5" splits into "9" and " 5"; spaces are stripped from the second part only,
        // giving 9 * 100 + 5 = 905.
        String[] subString = timeOfDay.split(":");
        try {
            return Integer.valueOf(subString[0]) * 100 + Integer.valueOf(subString[1].replace(" ", ""));
        } catch (Exception e){
            return defaultValue;
        }

    }
    public int getDayOfWeek(){
        // Starts from 0 and ORs in the flag of each checked box, so with no day checked it returns
        // 0.
        int dayOfWeek = 0;
        if (cbSun.isChecked()) {
            dayOfWeek = (dayOfWeek | BlockInfo.SUNDAY_FLAG);
        }
        if (cbMon.isChecked()) {
            dayOfWeek = (dayOfWeek | BlockInfo.MONDAY_FLAG);
        }
        if (cbTue.isChecked()) {
            dayOfWeek = (dayOfWeek | BlockInfo.TUESDAY_FLAG);
        }
        if (cbWed.isChecked()) {
            dayOfWeek = (dayOfWeek | BlockInfo.WEDNESDAY_FLAG);
        }
        if (cbThu.isChecked()) {
            dayOfWeek = (dayOfWeek | BlockInfo.THURSDAY_FLAG);
        }
        if (cbFri.isChecked()) {
            dayOfWeek = (dayOfWeek | BlockInfo.FRIDAY_FLAG);
        }
        if (cbSat.isChecked()) {
            dayOfWeek = (dayOfWeek | BlockInfo.SATURDAY_FLAG);
        }
        return dayOfWeek;
    }

}
