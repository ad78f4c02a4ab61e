/*
 * Adds a blocked number or edits an existing one, depending on the request type in its arguments;
 * the arguments also carry the BlockInfo to edit and the database row id. The call and message
 * checkboxes write straight into the shared info object. The schedule row opens a ScheduleDialog
 * aimed back at this fragment, and onActivityResult copies that dialog's result into info. Nothing
 * reaches the database until OK, which formats the typed number, fills in the name and calls
 * addContactBlock or editContactBlock. onStart keeps OK disabled while the phone field is empty.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrenia.simplecallblocker.R;
import com.lorrenia.simplecallblocker.models.BlockDatabaseInterface;
import com.lorrenia.simplecallblocker.models.BlockDatabaseManager;
import com.lorrenia.simplecallblocker.models.BlockInfo;
import com.lorrenia.simplecallblocker.utils.PhoneNumberUtil;

public class SingleContactBlock extends DialogFragment {
    EditText edtName, edtPhone;
    private static final String EXTRA_CONTACT_BLOCK_INFO = "contact_block_info";
    private static final String EXTRA_REQUEST_TYPE = "extra_request_type";
    private static final String EXTRA_ID_COLUMN = "extra_id_column";
    /**
     * The entry being built; every listener and onActivityResult change this one object, which the
     * OK handler then saves.
     */
    private BlockInfo info;
    /**
     * idColumn names the row passed to editContactBlock; the add path does not use it.
     */
    int reqType, idColumn;
    /**
     * Only these two values lead to a save; any other reqType still gets the add wording, but OK
     * stores nothing.
     */
    public static final int REQUEST_EDIT_CONTACT = 8, REQUEST_ADD_NEW_CONTACT = 9;
    ImageView imgRemoveTime, imgSetTime;
    TextView tvTimeOfDay, tvDayOfWeek;
    RelativeLayout rlSetTime;
    private static final String SCHEDULE_DIALOG_TAG = "schedule dialog";
    /**
     * Request code that ScheduleDialog sends back; onActivityResult checks it.
     */
    private static final int REQUEST_SCHEDULE_TIME = 1;

    public static SingleContactBlock createInstance(BlockInfo info, int reqType, int idColumn){
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_CONTACT_BLOCK_INFO, info);
        bundle.putInt(EXTRA_REQUEST_TYPE, reqType);
        bundle.putInt(EXTRA_ID_COLUMN, idColumn);
        SingleContactBlock fragment = new SingleContactBlock();
        fragment.setArguments(bundle);
        return fragment;
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        info = getArguments().getParcelable(EXTRA_CONTACT_BLOCK_INFO);
        reqType = getArguments().getInt(EXTRA_REQUEST_TYPE);
        idColumn = getArguments().getInt(EXTRA_ID_COLUMN);
        String dlgTitle;
        String btnOkString;
        // Only the edit type gets the edit title and the plain OK label; every other value falls
        // back to the manual-add wording.
        if(reqType == REQUEST_EDIT_CONTACT){
            dlgTitle = getActivity().getString(R.string.dialog_title_edit);
            btnOkString = getActivity().getString(R.string.btn_ok);
        } else {
            dlgTitle = getActivity().getString(R.string.dialog_title_manual);
            btnOkString = getActivity().getString(R.string.btn_add_contact);
        }
        View layoutRoot= getActivity().getLayoutInflater().inflate(R.layout.add_single_contact_dialog,null);
        edtName = layoutRoot.findViewById(R.id.edt_name);
        edtPhone = layoutRoot.findViewById(R.id.edt_phone_number);
        final CheckBox cbCallBlock = layoutRoot.findViewById(R.id.cb_call_block);
        final CheckBox cbMessageBlock = layoutRoot.findViewById(R.id.cb_message_block);
        imgRemoveTime = layoutRoot.findViewById(R.id.img_remove_time);
        imgSetTime = layoutRoot.findViewById(R.id.img_set_time);
        tvTimeOfDay = layoutRoot.findViewById(R.id.tv_time_of_day);
        tvDayOfWeek = layoutRoot.findViewById(R.id.tv_day_of_week);
        rlSetTime = layoutRoot.findViewById(R.id.rl_set_time);
        // With no BlockInfo given, a fresh one is created, and the text fields, checkboxes and
        // schedule text keep their layout state.
        if (info != null) {
            edtName.setText(info.getName());
            edtPhone.setText(info.getPhoneNo());
            if(info.isCallBlock()) cbCallBlock.setChecked(true);
            else cbCallBlock.setChecked(false);
            if(info.isMessageBlock()) cbMessageBlock.setChecked(true);
            else cbMessageBlock.setChecked(false);
            // Chooses between the schedule summary and the no-schedule text, based on the stored
            // flag.
            if(info.isSetTime())
                changeTextView(true);
            else
                changeTextView(false);
        } else
            info = new BlockInfo();
        cbCallBlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changes take effect on info at once; Cancel just leaves them unsaved.
                info.blockCall(isChecked);
            }
        });
        cbMessageBlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                info.blockMessage(isChecked);
            }
        });
        imgRemoveTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when no schedule is set.
                if(info.isSetTime()){
                    // Reset to the whole day, every day of the week
                    info.setTimeEnabled(false);
                    info.setStartTime(BlockInfo.START_TIME_DEFAULT);
                    info.setEndTime(BlockInfo.STOP_TIME_DEFAULT);
                    info.setDayOfWeek(BlockInfo.EVERY_DAY);
                    tvTimeOfDay.setText(info.getTimeBlockPeriodString());
                    tvDayOfWeek.setText(info.getDayOfWeekString(getActivity()));
                    // Replaces the time text set just above with the no-schedule text and hides
                    // the weekday line.
                    changeTextView(false);
                }
            }
        });
        // The icon and the whole row both open the same schedule editor.
        imgSetTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScheduleDialog();
            }
        });
        rlSetTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScheduleDialog();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(dlgTitle).
                setView(layoutRoot)
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton(btnOkString, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String phone = String.valueOf(edtPhone.getText());
                        // An empty number saves nothing; onStart's watcher normally keeps the
                        // button disabled in that case.
                        if(phone!=null && !phone.equals("")) {
                            // Stored without separators, as a picked number is, so that blocking
                            // and Delete find it.
                            info.setPhoneNo(PhoneNumberUtil.formatNumber(phone));
                            String nameDraft = String.valueOf(edtName.getText());
                            // Example: a blank name with the phone "555 1234" stores the name "555
                            // 1234", the raw text rather than the formatted number; "null" is what
                            // String.valueOf gives for a null text.
                            info.setName(nameDraft.equals("null") || nameDraft.equals("") ? phone:nameDraft);
                            BlockDatabaseInterface blockDatabaseManager = BlockDatabaseManager.getInstance(getActivity());
                            // Only the add branch sets an alias; the edit branch passes idColumn
                            // to update that row and keeps whatever alias info already holds.
                            if(reqType == REQUEST_ADD_NEW_CONTACT) {
                                // A number typed by hand is its own alias, as a picked one is, so
                                // the pickers leave it out.
                                info.setAliasPhoneNo(phone);
                                blockDatabaseManager.addContactBlock(info);
                            }
                            else if(reqType == REQUEST_EDIT_CONTACT)
                                blockDatabaseManager.editContactBlock(info, idColumn);
                        }
                    }
                });

        return builder.create();
    }

    /**
     * true shows the period and the weekday list from info; false shows the no-schedule text and
     * hides the weekday line.
     */
    private void changeTextView(boolean isSetTime){
        if(isSetTime) {
            tvTimeOfDay.setText(info.getTimeBlockPeriodString());
            tvDayOfWeek.setVisibility(View.VISIBLE);
            tvDayOfWeek.setText(info.getDayOfWeekString(getActivity()));
        } else {
            tvTimeOfDay.setText(R.string.tv_no_set_time);
            tvDayOfWeek.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // An AlertDialog's buttons exist only once the dialog has been created, so OK's enabled
        // state is handled here rather than in onCreateDialog.
        final AlertDialog dlg = (AlertDialog)getDialog();
        if(dlg != null){
            // A new contact starts with an empty phone field, so OK begins disabled.
            if(String.valueOf(edtPhone.getText()).equals(""))
                dlg.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            edtPhone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Evaluated again on every text change, so clearing the number disables OK and
                    // any text, even spaces, enables it.
                    if(String.valueOf(edtPhone.getText()).equals(""))
                        dlg.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    else
                        dlg.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    private void startScheduleDialog(){
        // The editor opens on info's current start time, end time and weekday mask, which are the
        // defaults when no schedule is set.
        ScheduleDialog scheduleDialog =ScheduleDialog.createInstance(info.getStartTime(), info.getEndTime(), info.getDayOfWeek());
        // Targeting this fragment routes ScheduleDialog's OK back into onActivityResult with
        // REQUEST_SCHEDULE_TIME.
        scheduleDialog.setTargetFragment(SingleContactBlock.this, REQUEST_SCHEDULE_TIME);
        scheduleDialog.show(getActivity().getSupportFragmentManager(), SCHEDULE_DIALOG_TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case REQUEST_SCHEDULE_TIME:
                // Missing extras fall back to the defaults, which the isSetTime check below then
                // judges.
                int startTimeDraft = data.getIntExtra(ScheduleDialog.EXTRA_START_TIME, BlockInfo.START_TIME_DEFAULT);
                int endTimeDraft = data.getIntExtra(ScheduleDialog.EXTRA_END_TIME, BlockInfo.STOP_TIME_DEFAULT);
                int dayOfWeekDraft = data.getIntExtra(ScheduleDialog.EXTRA_DAY_OF_WEEK, BlockInfo.EVERY_DAY);
                // BlockInfo.isSetTime decides whether the returned values form a schedule; if not,
                // the entry goes back to the defaults with the flag cleared, the same state the
                // remove icon produces.
                if(BlockInfo.isSetTime(startTimeDraft, endTimeDraft, dayOfWeekDraft)){
                    info.setTimeEnabled(true);
                    info.setStartTime(startTimeDraft);
                    info.setEndTime(endTimeDraft);
                    info.setDayOfWeek(dayOfWeekDraft);
                    changeTextView(true);
                } else {
                    info.setTimeEnabled(false);
                    info.setStartTime(BlockInfo.START_TIME_DEFAULT);
                    info.setEndTime(BlockInfo.STOP_TIME_DEFAULT);
                    info.setDayOfWeek(BlockInfo.EVERY_DAY);
                    changeTextView(false);
                }
                break;
        }
    }
}
