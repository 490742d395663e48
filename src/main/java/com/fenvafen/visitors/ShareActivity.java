/*
 * Reads five users from the extras "user1" to "user5", turns each into one formatted row of its
 * position, username, likes and comments, and lists the rows; the share button sends the share
 * title followed by every row, one per line, as plain text through a chooser.
 */
package com.fenvafen.visitors;

import android.content.Intent;
import android.models.User;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the five users given as extras "user1".."user5" (User or UserFacebook JSON, same keys) and
 * shares them as text through the system chooser.
 */
public class ShareActivity extends BaseActivity {

    private List<String> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // Positions 1 to 5 go into the row text, so a user whose JSON fails to parse is skipped
        // and the list holds fewer than five rows while the others keep their numbers.
        for (int i = 1; i <= 5; i++) {
            try {
                User user = new User();
                user.deserialize(new JSONObject(getIntent().getStringExtra("user" + i)));
                rows.add(getString(R.string.share_row, i, user.getUsername(), user.getLikes(), user.getComments()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));

        Button btn_share = (Button) findViewById(R.id.btn_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Example: with two rows the text is the share title, a newline, the first row, a
                // newline, then the second row.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_title) + "\n" + TextUtils.join("\n", rows));
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_with)));
            }
        });
    }
}
