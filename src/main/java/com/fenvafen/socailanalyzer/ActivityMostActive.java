/*
 * Screen that shows the database's sorted most-active records in a ListView under a toolbar with
 * an up button. onCreate applies the theme, inflates the layout and binds views, in that order. It
 * then loads the list synchronously on the main thread and attaches an adapter only when rows
 * exist.
 */
package com.fenvafen.socailanalyzer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvafen.socailanalyzer.adapter.ListAdapterMostActive;
import com.fenvafen.socailanalyzer.db.DatabaseHelper;
import com.fenvafen.socailanalyzer.models.TopLikersSQL;
import com.fenvafen.visitors.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityMostActive extends AppCompatActivity {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.listView) ListView listView;
    private Activity activity;
    private DatabaseHelper databaseHelper;

    private List<TopLikersSQL> itemList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it.
        setTheme( R.style.AppThemeAnalyzer);
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_listview );
        activity = this;
        // Binding needs setContentView to have run, or the required toolbar and listView lookups
        // fail.
        ButterKnife.bind( this );
        // The title is set before setSupportActionBar so the action bar picks it up.
        toolbar.setTitle(getResources().getString(R.string.whoViewedMyProfile));
        setSupportActionBar( toolbar );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        databaseHelper = new DatabaseHelper(activity);
        itemList = databaseHelper.getAllMostActiveSorted();

        // With an empty result no adapter is set, so the list stays blank.
        if(itemList.size() > 0){
            listView.setAdapter(new ListAdapterMostActive(activity, itemList));
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the screen, and the item is still passed on to super.
            case android.R.id.home: {
                this.finish();
                break;
            }
        }
        return super.onOptionsItemSelected( item );
    }
}
