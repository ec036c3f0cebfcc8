/*
 * Builds one three-line string per notification (title, description, then the first date array)
 * and shows them in a bare ListView with the stock list-item layout. A null title array gives an
 * empty list. The description and date arrays must be at least as long as the title array.
 */
package com.renvotor.sfs.renvotor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** Lists the notifications that dashboard loaded into Config: title, description and date. */
public class Notifications extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check lets the screen open with nothing loaded instead of failing, which
        // ScreensTest checks.
        String[] rows = new String[Config.notificationsArr_Title == null ? 0 : Config.notificationsArr_Title.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = Config.notificationsArr_Title[i] + "\n" + Config.notificationsArr_Description[i] + "\n" + Config.notificationsArr_AddOnDate[i];
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
