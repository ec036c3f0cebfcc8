/*
 * The button reads the typed ID and rejects an empty one with a toast. Otherwise it sends a GET
 * carrying the URL-encoded ID through a Volley queue. The answer is parsed as a JSON array and
 * handed to signIn, which checks the first row's Status, rewrites "ah_firebase" from scratch and
 * starts dashboard. A network error shows a toast, while an unparsable answer or a missing key is
 * only logged, leaving the user on this screen.
 */
package com.renvotor.sfs.renvotor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Sign in with a student ID: stores the student's profile in "ah_firebase" as dashboard does, then opens dashboard. */
public class Login extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final EditText studentId = (EditText) findViewById(R.id.studentId);
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes an ID of only spaces count as empty.
                String id = studentId.getText().toString().trim();
                if (id.isEmpty()) {
                    Toast.makeText(Login.this, "Please enter the student ID", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Uri.encode escapes spaces, & and similar characters, so the whole ID stays one
                // query value.
                String resUrl = "https://admin.campus-tracker.example/api/admission_api_by_id.php?id=" + Uri.encode(id);
                // Volley delivers both listeners on the main thread, which is why the toasts and
                // startActivity inside them can run directly.
                Volley.newRequestQueue(Login.this).add(new StringRequest(Request.Method.GET, resUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("resLogin", "Response is: " + response);
                        try {
                            // A JSONException from parsing, or from a key missing inside signIn,
                            // ends here. Because the editor is applied only at the end of signIn,
                            // a failure partway stores nothing and the earlier profile stays.
                            signIn(new JSONArray(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", "error" + error.toString());
                        Toast.makeText(Login.this, "The server can't be reached", Toast.LENGTH_SHORT).show();
                    }
                }));
            }
        });
    }

    // The first row is the student, the others the students of the same parent.
    private void signIn(JSONArray jobj) throws JSONException {
        // The empty check comes first, so getJSONObject(0) is never reached on an empty array.
        // Status must equal "1", ignoring case.
        if (jobj.length() == 0 || !jobj.getJSONObject(0).getString("Status").equalsIgnoreCase("1")) {
            Toast.makeText(this, "Student ID not found or not active", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject obj = jobj.getJSONObject(0);
        // clear() on the editor wipes every earlier key, including what dashboard cached. It is
        // applied before the puts of the same editor, so only the values written below remain.
        SharedPreferences.Editor shared = getSharedPreferences("ah_firebase", MODE_PRIVATE).edit().clear();
        shared.putString("name", obj.getString("SName"));
        // Each key is copied under its own name, and a row lacking any one of them throws before
        // anything is applied.
        for (String key : new String[]{"SchoolName", "SchoolID", "routeid", "routeid2", "SrNo", "ContactNo2", "call_alert", "notification_alert", "plan", "gps"}) {
            shared.putString(key, obj.getString(key));
        }
        shared.putString("firstTime", "0");
        shared.putString("pic", "https://admin.campus-tracker.example/" + obj.getString("studentpic"));
        // "students" is written only for multi-row answers. After clear(), a single-student
        // sign-in has no such key at all.
        if (jobj.length() > 1) {
            StringBuilder students = new StringBuilder();
            for (int i = 0; i < jobj.length(); i++) {
                // Rows with SrNo 1001 and 1002 and names A and B give "1001@A#1002@B". The
                // signed-in student is included as the first entry.
                students.append(i == 0 ? "" : "#").append(jobj.getJSONObject(i).getString("SrNo")).append("@").append(jobj.getJSONObject(i).getString("SName"));
            }
            shared.putString("students", students.toString());
        }
        // apply updates the in-memory preferences at once, so the dashboard started next reads the
        // new values even before the disk write ends.
        shared.apply();
        startActivity(new Intent(this, dashboard.class));
    }
}
