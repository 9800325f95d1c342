package de.lorvenix.gba.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import de.lorvenix.portal.dto.ListEntry;

/**
 * Shows the list entry passed as "listEntry".
 */
public class ListDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListEntry entry = (ListEntry) getIntent().getSerializableExtra("listEntry");
        setTitle(entry.getTitle());
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(entry.getTitle() + "\n\n" + entry.getText());
        setContentView(text);
    }
}
