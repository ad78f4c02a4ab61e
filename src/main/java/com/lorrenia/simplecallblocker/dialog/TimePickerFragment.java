/*
 * Shows a 24-hour time picker that starts at a time value passed to createInstance and sends the
 * chosen time back to its target fragment. onCreateDialog splits the value into hour and minute
 * through BlockInfo. onTimeSet joins them again with BlockInfo.convertTimeToDbForm and passes the
 * result to the target's onActivityResult under EXTRA_TIME_OF_DAY.
 */
package com.lorrenia.simplecallblocker.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import com.lorrenia.simplecallblocker.models.BlockInfo;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    public static final String EXTRA_TIME_OF_DAY = "extra_time_of_day";
    private int requestCode;

    public static TimePickerFragment createInstance(int timeOfDay){
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TIME_OF_DAY, timeOfDay);
        TimePickerFragment dlgFragment = new TimePickerFragment();
        dlgFragment.setArguments(bundle);
        return dlgFragment;
    }
    @Override
    public Dialog onCreateDialog(Bundle saveInstance){
        int timeOfday = getArguments().getInt(EXTRA_TIME_OF_DAY);
        int hour, minute;
        try {
            hour = Integer.valueOf(BlockInfo.getHourSettime(timeOfday));
            minute = Integer.valueOf(BlockInfo.getMinuteSettime(timeOfday));
        } catch (Exception e){
            // Fall back to the current time if the stored value can't be parsed
            Calendar c = Calendar.getInstance();
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        }
        // The final true selects the 24-hour view; this fragment is the listener, so onTimeSet
        // receives the choice.
        return new TimePickerDialog(getActivity(), this, hour, minute , true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // With no target the choice is discarded; otherwise the target gets back its own request
        // code, which ScheduleDialog uses to choose between the start and the end time.
        if(getTargetFragment()!=null) {
            Intent i = new Intent();
            i.putExtra(EXTRA_TIME_OF_DAY, BlockInfo.convertTimeToDbForm(hourOfDay, minute));
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
        }
    }
}
