/*
 * Shows the blocked numbers as a cursor-backed list and turns user actions into calls on a
 * presenter. onCreate builds the presenter with this fragment as its view, registers a loader
 * under LOADER_ID and creates an adapter with no cursor yet. The presenter hands each loaded
 * cursor back through onDataLoadFinished or onDataChanged, which swap it into the adapter. Tapping
 * a row reads that row into a BlockInfo and opens an edit/delete picker. The options menu and the
 * add-source picker route to presenter methods or start OptionActivity. The adapter's cursor is
 * the shared state: row clicks read from it at the clicked position.
 */
package com.lorrenia.simplecallblocker.blocklist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrenia.simplecallblocker.R;
import com.lorrenia.simplecallblocker.models.BlockInfo;
import com.lorrenia.simplecallblocker.settings.OptionActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class BlockListFragment extends ListFragment implements BlockListViewInterface {

    /**
     * Loader id handed to the presenter, which keeps it and answers only loader callbacks carrying
     * this id.
     */
    private final int LOADER_ID = 9;

    /**
     * Created in onCreate; every menu, dialog and loader action goes through it.
     */
    BlockListViewControllerInterface viewController;
    /**
     * Starts without a cursor and gets one only when the presenter reports a finished load.
     */
    BlockListAdapter adapter;

    public BlockListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter receives this fragment as its view interface so it can push cursors back
        // and ask for the source picker.
        viewController = new BlockListPresenter(getActivity(),
                getActivity().getSupportFragmentManager(), this);

        // Asks the presenter to start or reconnect to the block-list loader; with null args the
        // query is the presenter's fixed URI sorted by name.
        viewController.registerLoader(getLoaderManager(), LOADER_ID, null);
        adapter = new BlockListAdapter(getActivity());

        // getActionBar exists only from API 11, so older devices keep the default title.
        if (Build.VERSION.SDK_INT >= 11) {
            getActivity().getActionBar().setTitle(R.string.title_fragment_blacklist);
        }
        // Without this, onCreateOptionsMenu and onOptionsItemSelected below are never called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.block_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter was built in onCreate, but the list view exists only after onCreateView, so
        // binding happens here.
        setListAdapter(adapter);
        getListView().setFastScrollEnabled(true);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getBlockInfo moves the adapter's cursor to this position, so it must run before
                // the _id read below, which takes the column from wherever the cursor stands.
                final BlockInfo result = getBlockInfo(position);
                final Cursor cs = adapter.getCursor();
                // The row's _id travels with the BlockInfo into editContactBlock.
                final int idColumn = cs.getInt(cs.getColumnIndexOrThrow("_id"));
                // Each entry of the string array becomes one row under key user_select, which
                // SimpleAdapter maps to text1 of the stock one-line layout.
                String[] menuSelect = getActivity().getResources().getStringArray(R.array.modify_contact);
                ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
                for (String s : menuSelect) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("user_select", s);
                    listItem.add(map);
                }
                ListView listview = new ListView(getActivity());
                SimpleAdapter dlgAdapter = new SimpleAdapter(getActivity(), listItem,
                        android.R.layout.simple_list_item_1,
                        new String[] { "user_select" }, new int[] { android.R.id.text1 });
                listview.setAdapter(dlgAdapter);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(listview)
                        .setTitle(result.getName())
                        .setNegativeButton(getActivity().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                // The dialog is created and kept in a final local before the item listener is set,
                // because the listener must dismiss this exact instance.
                final AlertDialog dlgSelect = builder.create();
                dlgSelect.show();
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions follow the order of R.array.modify_contact: 0 opens the edit
                        // dialog and 1 deletes the entry; any other position only closes the
                        // picker.
                        if (position == 0) {
                            viewController.editContactBlock(result, idColumn);
                        } else if (position == 1) {
                            viewController.delContactBlock(result);
                        }
                        dlgSelect.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Copies the row at position into a BlockInfo; the integer flag columns count as true when
     * non-zero, so 2 becomes true just as 1 does. Returns null when moveToPosition fails, e.g.
     * position 5 on a four-row cursor; otherwise the cursor is left on that row.
     */
    private BlockInfo getBlockInfo(int position) {
        final Cursor cs = adapter.getCursor();
        BlockInfo info = null;
        if (cs.moveToPosition(position)) {
            String phoneNo = cs.getString(cs.getColumnIndexOrThrow("phone_number"));
            String alias = cs.getString(cs.getColumnIndexOrThrow("alias_phone_number"));
            String name = cs.getString(cs.getColumnIndexOrThrow("name"));
            boolean callBlock = false;
            if (cs.getInt(cs.getColumnIndexOrThrow("call_block")) != 0) {
                callBlock = true;
            }

            boolean smsBlock = false;
            if (cs.getInt(cs.getColumnIndexOrThrow("sms_block")) != 0) {
                smsBlock = true;
            }
            boolean isSetTime = false;
            if (cs.getInt(cs.getColumnIndexOrThrow("is_set_time")) != 0) {
                isSetTime = true;
            }
            int startTime = cs.getInt(cs.getColumnIndexOrThrow("start_time"));
            int endTime = cs.getInt(cs.getColumnIndexOrThrow("end_time"));
            int dayOfWeek = cs.getInt(cs.getColumnIndexOrThrow("day_of_week"));
            info = new BlockInfo(phoneNo, alias, name, smsBlock, callBlock, isSetTime, startTime, endTime, dayOfWeek);
        }
        return info;
    }

    /**
     * Called from the presenter's onLoaderReset with null, which detaches the old cursor from the
     * adapter.
     */
    @Override
    public void onDataChanged(Cursor data) {
        adapter.swapCursor(data);
    }

    /**
     * swapCursor, unlike changeCursor, does not close the old cursor, leaving that to the loader
     * that owns it.
     */
    @Override
    public void onDataLoadFinished(Cursor data) {
        adapter.swapCursor(data);
    }

    /**
     * Builds the same kind of one-column list dialog as the row menu, over the contact-source
     * array.
     */
    @Override
    public void showContactSourceSelect() {
        String[] menuSelect = getActivity().getResources().getStringArray(R.array.select_contact_resource);
        ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
        for (String s : menuSelect) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("user_select", s);
            listItem.add(map);
        }
        ListView listview = new ListView(getActivity());
        SimpleAdapter dlgAdapter = new SimpleAdapter(getActivity(), listItem,
                android.R.layout.simple_list_item_1,
                new String[] { "user_select" }, new int[] { android.R.id.text1 });
        listview.setAdapter(dlgAdapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.alert_title_select)
                .setView(listview)
                .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        final AlertDialog dlgSelect = builder.create();
        dlgSelect.show();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Order must match R.array.select_contact_resource: manual entry, phone contacts,
                // call log, messages; other positions only dismiss.
                if (position == 0) {
                    viewController.loadManualContactUI();
                } else if (position == 1) {
                    viewController.loadMobileContactUI();
                } else if (position == 2) {
                    viewController.loadCallLogNumberUI();
                } else if (position == 3) {
                    viewController.loadMessageNumberUI();
                }
                dlgSelect.dismiss();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
       // The items of this menu are dispatched in onOptionsItemSelected below.
       inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_remove:
                viewController.removeAllContactBlocked();
                break;
            case R.id.menu_add_contact:
                viewController.addContactButtonClicked();
                break;
            case R.id.menu_settings:
                viewController.loadSettingsActivity();
                break;
            case R.id.menu_call_log:
                // Call log and message log open OptionActivity directly. The settings entry goes
                // through the presenter.
                getActivity().startActivity(OptionActivity.createIntent(getActivity(),
                        OptionActivity.OPTION_CALL_LOG));
                break;
            case R.id.menu_message_log:
                getActivity().startActivity(OptionActivity.createIntent(getActivity(),
                        OptionActivity.OPTION_MESSAGE_LOG));
                break;
            default:
                break;
        }
        // Handled items still return the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds one blocked entry per cursor row. Created with a null cursor and no flags, so it
     * registers no auto-requery and shows rows only after swapCursor.
     */
    private class BlockListAdapter extends CursorAdapter {
        private LayoutInflater mInflater;

        public BlockListAdapter(Context context) {
            super(context, null, 0);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The tag was set in newView, so every recycled row carries its holder.
            ViewHolder holder = (ViewHolder) view.getTag();
            // When the row cannot be turned into a BlockInfo, nothing is rebound and a recycled
            // view keeps its previous contents.
            BlockInfo info = BlockInfo.createInstanceFromCursor(cursor);
            if (info != null) {
                holder.tvName.setText(info.getName());
                holder.tvPhoneNo.setText(info.getPhoneNo());
                // Each icon is set to VISIBLE or GONE on every bind, since a recycled view may
                // carry the other state from an earlier row.
                if (!info.isCallBlock()) {
                    holder.imgCallBlock.setVisibility(View.GONE);
                } else {
                    holder.imgCallBlock.setVisibility(View.VISIBLE);
                }
                if (!info.isMessageBlock()) {
                    holder.imgSmsBlock.setVisibility(View.GONE);
                } else {
                    holder.imgSmsBlock.setVisibility(View.VISIBLE);
                }
                if (!info.isSetTime()) {
                    holder.imgSetTime.setVisibility(View.GONE);
                } else {
                    holder.imgSetTime.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            // Inflated against the parent for layout parameters but not attached; the ListView
            // attaches it.
            View itemLayout = mInflater.inflate(R.layout.block_list_item, viewGroup, false);
            ViewHolder holder = new ViewHolder();
            holder.tvName = itemLayout.findViewById(R.id.bl_name);
            holder.tvPhoneNo = itemLayout.findViewById(R.id.bl_phone_number);
            holder.imgCallBlock = itemLayout.findViewById(R.id.bl_img_call_block);
            holder.imgSmsBlock = itemLayout.findViewById(R.id.bl_img_sms_block);
            holder.imgSetTime = itemLayout.findViewById(R.id.bl_img_set_time);
            itemLayout.setTag(holder);
            return itemLayout;
        }

        /**
         * Caches the row's child views so bindView needs no findViewById lookups.
         */
        private class ViewHolder {
            TextView tvName;
            TextView tvPhoneNo;
            ImageView imgCallBlock;
            ImageView imgSetTime;
            ImageView imgSmsBlock;
        }
    }
}
