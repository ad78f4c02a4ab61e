/*
 * Puts the block list fragment into the activity's content area when the activity is first
 * created.
 */
package com.lorrenia.simplecallblocker;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lorrenia.simplecallblocker.blocklist.BlockListFragment;

/**
 * The launcher: shows the block list.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new BlockListFragment())
                    .commit();
        }
    }
}
