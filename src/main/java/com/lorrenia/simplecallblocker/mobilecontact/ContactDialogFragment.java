/*
 * Base dialog that lists numbers from a provider and lets the user tick the ones to block.
 * onCreate makes the adapter and, through createPresenter, a presenter that starts a worker
 * thread; onCreateDialog wires up the list, search box and buttons, then starts the load. Loaded
 * cursors come back through onDataChanged and are swapped into the adapter on the main thread,
 * while search input runs the subclass's filterQuery instead of a new provider query. Subclasses
 * supply the presenter, filtering, column reads, tap handling and title.
 */
package com.lorrenia.simplecallblocker.mobilecontact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrenia.simplecallblocker.R;

public abstract class ContactDialogFragment extends DialogFragment
    implements ContactViewInterface {

    private EditText edtSearch;
    private ListView listContact;
    private ContactAdapter contactAdapter;
    private ContactViewController viewController;
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are built here, before onCreateDialog uses them; creating the presenter already
        // starts its worker thread.
        contactAdapter = new ContactAdapter(getActivity());
        viewController = createPresenter(getActivity());
        // Created while onCreate runs on the main thread, so anything posted to it runs on the
        // main thread.
        mHandler = new Handler();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.mobile_contact_fragment,
            null);
        edtSearch = view.findViewById(R.id.edt_search_contact);
        listContact = view.findViewById(R.id.lv_mobile_contact);
        // The adapter starts with no cursor, so the list stays empty until the first
        // onDataChanged.
        listContact.setAdapter(contactAdapter);
        listContact.setFastScrollEnabled(true);
        listContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemListClick(contactAdapter, viewController, position);
            }
        });

        // CursorAdapter's filter calls runQuery on a background thread and then hands the returned
        // cursor to the adapter, so filterQuery only builds a cursor and touches no views.
        contactAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                return filterQuery(constraint, viewController);
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters again from scratch; deleting back to "" shows every cached
                // entry again.
                contactAdapter.getFilter().filter(s);
            }
        });

        // Asks for the block list and then queues the provider load; rows reach the adapter later
        // through onDataChanged.
        viewController.loadMobileContact();

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getDialogTitle(getActivity()))
                .setView(view)
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Do nothing
                    }
                })
                .setPositiveButton(R.string.btn_add_contact, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves only the numbers in the presenter's pending set; Cancel leaves the
                        // database as it was.
                        viewController.addContactToBlockDatabase();
                    }
                });

        // Create the AlertDialog object and return it
        return alertDialogBuilder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter's worker thread and last cursor are released together with the fragment.
        viewController.onDestroy();
    }

    @Override
    public void onDataChanged(final Cursor cursor) {
        // This is called from the worker thread, so the swap is posted to the main-thread handler;
        // swapCursor returns the old cursor instead of closing it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                contactAdapter.swapCursor(cursor);
            }
        });
    }

    public abstract ContactPresenter createPresenter(Context context);
    public abstract Cursor filterQuery(CharSequence constraint, ContactViewController presenter);
    public abstract void onItemListClick(CursorAdapter adapter, ContactViewController presenter,
                                         int pos);
    public abstract String getNumberFromCursor(Cursor cursor);
    public abstract String getNameFromCursor(Cursor cursor);
    public abstract String getDialogTitle(Context context);

    private class ContactAdapter extends CursorAdapter {

        private LayoutInflater mInflater;

        public ContactAdapter(Context context) {
            super(context, null, 0);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();

            // The checkbox is set in both branches because a reused row view still carries the
            // previous row's check.
            if (cursor != null)
            {
                String strPhoneNumber = getNumberFromCursor(cursor);
                String strName = getNameFromCursor(cursor);

                holder.tvName.setText(strName);
                holder.tvPhoneNo.setText(strPhoneNumber);
                // Reads the pending set, not the database, so only numbers tapped in this dialog
                // show as checked.
                if (viewController.isPhoneBlocked(strPhoneNumber)) {
                    holder.cbIsBlock.setChecked(true);
                } else {
                    holder.cbIsBlock.setChecked(false);
                }
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            View view = mInflater.inflate(R.layout.mobile_contact_item, viewGroup, false);
            ViewHolder holder = new ViewHolder();
            holder.tvName = view.findViewById(R.id.tv_contact_name);
            holder.tvPhoneNo = view.findViewById(R.id.tv_contact_phone);
            holder.cbIsBlock = view.findViewById(R.id.cb_is_block);
            // The holder spares the findViewById lookups each time bindView reuses this view.
            view.setTag(holder);

            return view;
        }

        private class ViewHolder
        {
            TextView tvName;
            TextView tvPhoneNo;
            CheckBox cbIsBlock;
        }
    }
}
