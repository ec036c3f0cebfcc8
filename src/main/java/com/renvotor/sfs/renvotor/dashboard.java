/*
 * Builds the main screen shown after login from the session values saved in the "ah_firebase"
 * preferences. onCreate fires several Volley GET requests that refresh the school picture and
 * info, the notification list, the active bus route with its GPS position, and the student's
 * marked stop. Their results go back into the same preferences file or into static fields on
 * Config. It then wires a grid of feature tiles and a navigation drawer whose menu also lists
 * linked students, parsed from a "#"/"@"-delimited string. Picking a student reloads that record,
 * rewrites the preferences and restarts this activity. One RequestQueue created in onCreate
 * carries every request and is stopped in onDestroy.
 */
package com.renvotor.sfs.renvotor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.javiersantos.appupdater.AppUpdater;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also handles the drawer's item clicks. Most of its state is read from shared
 * preferences in onCreate, and the network callbacks update it later on the main thread.
 */
public class dashboard extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Tile grid; assigned near the end of onCreate, after the drawer is wired.
     */
    GridView grid;
    /**
     * Tile labels, matched by index to imageId and handed together to CustomGrid. The position the
     * grid click listener tests is the index into this array, so reordering entries changes which
     * screen a tile opens.
     */
    String[] titles = {
            "BUS TRACKING",
            "NOTICE BOARD",
            "EVENTS CALENDER",
            "HOLIDAY CALENDER",
            "CURRENT AFFAIRS",
            "FEE PAYMENT",
            "GALLERY",
            "THOUGHT OF THE DAY"

    } ;
    /**
     * Tile icons; must keep the same length and order as titles, because the adapter pairs the two
     * arrays index by index.
     */
    int[] imageId = {
            R.drawable.bustracking,
            R.drawable.noticeboard,
            R.drawable.eventscalendar,
            R.drawable.holidays,
            R.drawable.calendar,
            R.drawable.feepayment,
            R.drawable.gallery,
            R.drawable.thought
    };
    /**
     * Application context, used for Toasts raised from inside network callbacks.
     */
    Context c;
    /**
     * Holds the progress dialog for a student switch in slot 0. onNavigationItemSelected fills the
     * slot, and both the success and error callbacks of that request dismiss it. The array is
     * allocated in onCreate, which must run before any drawer click.
     */
    ProgressDialog[] dialog;
    /**
     * Shared by every request in this activity; created in onCreate before the first add and
     * stopped in onDestroy.
     */
    RequestQueue queue;
    /**
     * Set true when the route check answers status "1". The grid click handler resets it to false
     * before each new check.
     */
    boolean activeRoute=false;
    /**
     * Subscription plan read from preferences in onCreate. "Silver" (any case) shows the stop menu
     * entry and enables the missing-stop dialog.
     */
    String plan="";
    /**
     * students holds linked students as "id@name" pairs joined by "#". arrowPosition is "down"
     * while the drawer shows the fixed items and "up" while it shows the student list; the name
     * label's click handler flips it.
     */
    String students="",arrowPosition="down";
    /**
     * Back closes an open drawer first. Otherwise moveTaskToBack(true) sends the whole task to the
     * background, so the dashboard is kept rather than finished.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * Stopping the queue halts its dispatcher threads, so requests still waiting are not processed
     * after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        queue.stop();
        super.onDestroy();
    }

    /**
     * Order matters: the dialog array and queue are created before any listener that uses them,
     * preferences are read before URLs are built, and the drawer menu exists before student items
     * are appended to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // One slot is enough because only one student-switch request shows a progress dialog at a
        // time.
        dialog = new ProgressDialog[1];
        // Every queue.add below, including those in callbacks, depends on this queue existing
        // first.
        queue = Volley.newRequestQueue(this);
        // The notification button sits inside the toolbar layout, so it is looked up on the
        // toolbar view rather than on the activity.
        ImageButton btn = (ImageButton) toolbar.findViewById(R.id.notificationicon);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(dashboard.this, Notifications.class);
                startActivity(intent);
            }
        });
        c = getApplicationContext();
        // Asks AppUpdater to check for a newer version. The dismiss and do-not-show-again buttons
        // are passed null and the dialog is made not cancelable, leaving the update button as the
        // configured choice.
        AppUpdater appUpdater = new AppUpdater(this);
        appUpdater.setTitleOnUpdateAvailable("Update available")
                .setContentOnUpdateAvailable("Check out the latest version available of Campus Tracker!")
                .setButtonUpdate("Update now?")
                .setButtonDismiss(null)
                .setButtonDoNotShowAgain(null)
                .setCancelable(false)
                .start();
        // Session values written at login or by the student switch below. A missing key yields
        // null, which string concatenation puts into the request URLs as the text "null".
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", android.content.Context.MODE_PRIVATE);
        final String SchoolID = sp.getString("SchoolID", null);
        final String routeid = sp.getString("routeid", null);
        final String routeid2 = sp.getString("routeid2", null);
        students = sp.getString("students", null);
        final String name = sp.getString("name", null);
        final String schoolname = sp.getString("SchoolName", null);
        final String SrNo = sp.getString("SrNo", null);
        plan = sp.getString("plan", null);

        // Initialises the ImageLoader singleton with default configuration before any displayImage
        // call on it.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        final ImageLoader imageLoader = ImageLoader.getInstance();
        final ImageView schoolImage = (ImageView) findViewById(R.id.schoolImage);
        // School picture options: the education drawable stands in for an empty URI or a failed
        // load, and images are cached on disk but not in memory.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.education)  // resource or drawable
                .showImageOnFail(R.drawable.education) // resource or drawable
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // The toolbar shows the student's name as title and the school name as subtitle, both
        // taken from preferences as saved before this launch.
        getSupportActionBar().setTitle(name);
        getSupportActionBar().setSubtitle(schoolname);

        // Fetches school info only to read ImageName from the first array element and load it as
        // the school image URL.
        String pic = "https://admin.campus-tracker.example/api/schoolinfo_api.php?schid=" + SchoolID;
        StringRequest reqschoolpic = new StringRequest(Request.Method.GET, pic, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("res", "Response is: " + response);
                try {
                    // The response must be a JSON array. An empty array makes get(0) throw
                    // JSONException, which is caught and logged, so the placeholder image stays.
                    JSONArray jobj = new JSONArray(response);
                    // The element is turned back into text and parsed again, which yields a
                    // JSONObject whether the element came back as an object or as a JSON string
                    // holding one.
                    JSONObject obj = new JSONObject(String.valueOf(jobj.get(0)));
                    String pic = obj.getString("ImageName");
                    imageLoader.displayImage(pic, schoolImage, options);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", "error" + error.toString());
            }
        });
        queue.add(reqschoolpic);
        // Notification list for this student's SrNo and school id.
        String notUrl = "https://admin.campus-tracker.example/api/Notification.php?srno=" + SrNo + "&skulid=" + SchoolID;
        StringRequest reqnot = new StringRequest(Request.Method.GET, notUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("res", "Response is: " + response);
                try {
                    JSONArray jobj = new JSONArray(response);
                    // The Config arrays are replaced only when at least one notification arrives.
                    // An empty array leaves the previous contents in place.
                    if (jobj.length() > 0) {
                        // Six parallel arrays sized to the response, so index i in each one
                        // describes the same notification. If an element lacks a key, getString
                        // throws, and the slots from that index on stay null.
                        Config.notificationsArr_Title=new String[jobj.length()];
                        Config.notificationsArr_Description=new String[jobj.length()];
                        Config.notificationsArr_AddOnDate=new String[jobj.length()];
                        Config.notificationsArr_AddOnDate2=new String[jobj.length()];
                        Config.notificationsArr_AddOnDate3=new String[jobj.length()];
                        Config.notificationsArr_tid=new String[jobj.length()];
                        for (int i = 0; i < jobj.length(); i++) {
                            JSONObject obj = new JSONObject(String.valueOf(jobj.get(i)));
                            Config.notificationsArr_Title[i]=obj.getString("Title");
                            Config.notificationsArr_Description[i]=obj.getString("Description");
                            Config.notificationsArr_AddOnDate[i]=obj.getString("AddOnDate");
                            Config.notificationsArr_AddOnDate2[i]=obj.getString("AddOnDate2");
                            Config.notificationsArr_AddOnDate3[i]=obj.getString("AddOnDate3");
                            Config.notificationsArr_tid[i]=obj.getString("tid");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", "error" + error.toString());
            }
        });
        queue.add(reqnot);
        // Asks the server whether either of the student's two routes is running. The reply carries
        // status, routeid, route_name and Pick_Drop for the route it reports.
        String activeurl = "https://admin.campus-tracker.example/api/chkactiveroute.php?skulid=" + SchoolID + "&routeid=" + routeid + "&routeid2=" + routeid2;
        Log.e("active route", activeurl);
        StringRequest reqactive = new StringRequest(Request.Method.GET, activeurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("res", "Response is: " + response);
                try {
                    JSONArray jobj = new JSONArray(response);
                        JSONObject obj = new JSONObject(String.valueOf(jobj.get(0)));
                        // Only status "1" (compared ignoring case) continues. Any other status
                        // does nothing here, unlike the tile handler, which shows a Toast.
                        if (obj.getString("status").equalsIgnoreCase("1")) {
                            Log.e("status:", obj.getString("status"));
                            activeRoute = true;
                            // Saves the active route so later screens can read its id, name and
                            // pick/drop flag from preferences.
                            SharedPreferences.Editor shared = getSharedPreferences("ah_firebase", MODE_PRIVATE).edit();
                            shared.putString("activeroute", obj.getString("routeid"));
                            shared.putString("activeroute_name", obj.getString("route_name"));
                            shared.putString("Pick_Drop", obj.getString("Pick_Drop"));
                            shared.apply();
                            // The GPS request is built inside this callback because it needs the
                            // routeid from this response.
                            String url = "https://admin.campus-tracker.example/webapi/getgpsdata.php?rid=" + obj.getString("routeid");
                             Log.e("tag", "A Tick every 12 seconds");
                                StringRequest reqgps = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        Log.e("res1123", "Response is: " + response);
                                        try {
                                            JSONArray jobj = new JSONArray(response);
                                            JSONObject obj = new JSONObject(String.valueOf(jobj.get(0)));
                                            // Stores the vehicle's latest coordinates as strings
                                            // in preferences, and speed, address, last update time
                                            // and vkno in static Config fields.
                                            SharedPreferences.Editor shared = getSharedPreferences("ah_firebase", MODE_PRIVATE).edit();
                                            shared.putString("firstlat", obj.getString("Latitude"));
                                            shared.putString("firstlong", obj.getString("Longitude"));
                                            shared.apply();
                                            Config.speed = obj.getString("Speed");
                                            Config.address = obj.getString("Address");
                                            Config.lastUpdate = obj.getString("addon");
                                            Config.vkno = obj.getString("vkno");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.e("error123", "error" + error.toString());
                                    }
                                });
                                // 5000 ms initial timeout with Volley's default retry count and
                                // backoff multiplier. With the defaults of one retry and
                                // multiplier 1, the retry waits 5000 + 5000 × 1 = 10000 ms.
                                reqgps.setRetryPolicy(new DefaultRetryPolicy(
                                        5000,
                                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES  ,
                                        DefaultRetryPolicy. DEFAULT_BACKOFF_MULT));
                                queue.add(reqgps);
                        // Sent right after the GPS request without waiting for it, so the two
                        // responses may arrive in either order.
                        String studentstopurl="https://admin.campus-tracker.example/api/studentstops.php?studentid=" + SrNo + "&routeid=" + obj.getString("routeid");
                        StringRequest reqstudent = new StringRequest(Request.Method.GET, studentstopurl, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.e("res", "Response is: " + response);
                                try {
                                    JSONArray jobj = new JSONArray(response);
                                    JSONObject obj = new JSONObject(String.valueOf(jobj.get(0)));
                                    SharedPreferences.Editor shared = getSharedPreferences("ah_firebase", MODE_PRIVATE).edit();
                                    // Saves the student's stop position under studentLat and
                                    // studentLong, read from the response keys exactly as named.
                                    shared.putString("studentLat", obj.getString("latitute"));
                                    shared.putString("studentLong", obj.getString("logitute"));
                                    shared.apply();
                                    // The prompt appears only when the server reports status "0"
                                    // for the stop and the plan is Silver, the same plan that
                                    // shows the stop menu entry.
                                    if(obj.getString("status").equalsIgnoreCase("0") && plan.equalsIgnoreCase("Silver")){
                                        // Built on the activity rather than the application
                                        // context, because a dialog needs a window token. Ok opens
                                        // MyStop, and "May be later" only dismisses.
                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(dashboard.this);
                                        alertDialogBuilder.setTitle("Bus Stop Missing");
                                        alertDialogBuilder
                                                .setCancelable(false)
                                                .setMessage("Oops! It seems like your child bus stop has not been marked. Press Ok to mark your stop now.")
                                                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,int id) {
                                                        Intent intent=new Intent(dashboard.this,MyStop.class);
                                                        startActivity(intent);
                                                    }
                                                })
                                                .setNegativeButton("May be later", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,int id) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                        ;
                                        AlertDialog alertDialog = alertDialogBuilder.create();
                                        alertDialog.show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("error", "error" + error.toString());
                            }
                        });
                        queue.add(reqstudent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", "error" + error.toString());
            }
        });
        queue.add(reqactive);
        // Requests the same school endpoint again, this time copying the contact and address
        // fields into preferences. The support email below reads SchoolName, Distt and State from
        // there.
        String url="https://admin.campus-tracker.example/api/schoolinfo_api.php?schid="+SchoolID;
        StringRequest reqschoolinfo=new StringRequest(Request.Method.GET,url,new Response.Listener<String>(){
            @Override
            public void onResponse(String response){
                Log.e("res", "Response is: " + response);
                try {
                    JSONArray jobj = new JSONArray(response);
                    JSONObject obj = new JSONObject(String.valueOf(jobj.get(0)));
                    // These values take effect on the next launch; the toolbar title and subtitle
                    // were already set from the earlier preference values.
                    SharedPreferences.Editor shared = getSharedPreferences("ah_firebase", MODE_PRIVATE).edit();
                    shared.putString("SchoolName", obj.getString("SchoolName"));
                    shared.putString("AboutSchool", obj.getString("AboutSchool"));
                    shared.putString("ImageName", obj.getString("ImageName"));
                    shared.putString("Distt", obj.getString("Distt"));
                    shared.putString("State", obj.getString("State"));
                    shared.putString("PinCode", obj.getString("PinCode"));
                    shared.putString("MobileNo", obj.getString("MobileNo"));
                    shared.putString("PhoneNo", obj.getString("PhoneNo"));
                    shared.putString("EmailID", obj.getString("EmailID"));
                    shared.putString("Website", obj.getString("Website"));
                    shared.apply();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                Log.e("error", "error" + error.toString());
            }
        });
        queue.add(reqschoolinfo);


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's hamburger icon; syncState draws the icon to match the
        // drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        final Menu nav_Menu = navigationView.getMenu();
        // The stop entry is hidden unless the plan is Silver. The index-5 rule in the name-click
        // handler follows the same test.
        if(!plan.equalsIgnoreCase("Silver")){
            nav_Menu.findItem(R.id.nav_stop).setVisible(false);
        }
        // Profile picture URL; the student switch stores it as the server base path followed by
        // the studentpic value.
        String pic1 = sp.getString("pic", null);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        final ImageLoader imageLoader1 = ImageLoader.getInstance();
        View hView =  navigationView.getHeaderView(0);
        ImageView imageView = (ImageView) hView.findViewById(R.id.imageView);
        final ImageView imgbg = (ImageView) hView.findViewById(R.id.imgbg);
        // Profile placeholder for a missing or failed image, with no memory or disk caching.
        final DisplayImageOptions options1 = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.profile)  // resource or drawable
                .showImageOnFail(R.drawable.profile) // resource or drawable
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        // Both caches are cleared before each display, so the picture is fetched from the network
        // instead of served from a cached copy.
        imageLoader1.clearDiskCache();
        imageLoader1.clearMemoryCache();
        imageLoader1.displayImage(pic1, imageView, options1);
        // Options for the header background: no placeholder, no disk cache; the listener below
        // supplies the failure image itself.
        final DisplayImageOptions options2 = new DisplayImageOptions.Builder()
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        imageLoader1.clearDiskCache();
        imageLoader1.clearMemoryCache();
        // Loads the same picture into the header background view and uses the listener to replace
        // it with a blurred copy.
        imageLoader1.displayImage(pic1, imgbg, options2, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                // On failure the default profile drawable is blurred with BlurBuilder and set as
                // the view's background, so the header still has a backdrop.
                Bitmap profileImage = BitmapFactory.decodeResource(getResources(), R.drawable.profile);
                Bitmap result = BlurBuilder.blur(dashboard.this, profileImage);
                Drawable d = new BitmapDrawable(getResources(),result);
                view.setBackgroundDrawable(d);
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The loaded image is cleared to transparent so only the blurred copy, set as
                // background, shows behind the header.
                imgbg.setImageResource(android.R.color.transparent);
                Bitmap result = BlurBuilder.blur(dashboard.this, loadedImage);
                Drawable d = new BitmapDrawable(getResources(),result);
                view.setBackgroundDrawable(d);
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {

        }
            });
        // The header label shows the student's name, and tapping it switches the drawer between
        // fixed items and student entries.
        TextView txt=(TextView)hView.findViewById(R.id.textView);
        txt.setText(sp.getString("name", null));
        // one hidden menu entry per linked student, placed after the 8 fixed items
        if(students!=null) {
            // Each "#" part splits on "@" into id st[0] and name st[1]. Only the name becomes the
            // menu title. menu.add(title) gives the item id Menu.NONE, which
            // onNavigationItemSelected uses to recognise it.
            String[] stu = students.split("#");
            for (int i = 0; i < stu.length; i++) {
                String[] st = stu[i].split("@");
                if (st[1] != null) {
                    nav_Menu.add(st[1]);
                    // The i-th student item sits after the fixed items at index i + 8. For
                    // example, "12@X#15@Y" adds X at index 8 and Y at index 9, both hidden until
                    // the name is tapped.
                    nav_Menu.getItem(i + 7 + 1).setVisible(false);
                }
            }
        }
        else{
            // With no linked students, the label's compound drawables are removed, so no arrow
            // suggests the label can be tapped.
            txt.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
        }
        txt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Log.e("students",""+students);
                if(students!=null) {
                    Log.e("click","click");
                    // Number of student items, assuming 8 fixed entries. For example, a menu of 10
                    // items gives 2 students.
                    int size= nav_Menu.size()-8;
                    Log.e("size",""+size);
                    // From "down": hide the 8 fixed items, show every student item and switch to
                    // the up arrow. From "up": reverse that.
                    if(arrowPosition.equalsIgnoreCase("down")) {
                        arrowPosition="up";
                        nav_Menu.getItem(0).setVisible(false);
                        nav_Menu.getItem(1).setVisible(false);
                        nav_Menu.getItem(2).setVisible(false);
                        nav_Menu.getItem(3).setVisible(false);
                        nav_Menu.getItem(4).setVisible(false);
                        nav_Menu.getItem(5).setVisible(false);
                        nav_Menu.getItem(6).setVisible(false);
                        nav_Menu.getItem(7).setVisible(false);
                        for(int i=0;i<size;i++){
                            nav_Menu.getItem(i + 7 + 1).setVisible(true);
                        }
                        txt.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.uparrow, 0);
                    }
                    else if(arrowPosition.equalsIgnoreCase("up")){
                        arrowPosition="down";
                        nav_Menu.getItem(0).setVisible(true);
                        nav_Menu.getItem(1).setVisible(true);
                        nav_Menu.getItem(2).setVisible(true);
                        nav_Menu.getItem(3).setVisible(true);
                        nav_Menu.getItem(4).setVisible(true);
                        // Index 5 is brought back only when the plan is Silver, matching the
                        // nav_stop rule above, so this toggle does not reveal a hidden entry.
                        nav_Menu.getItem(5).setVisible(plan.equalsIgnoreCase("Silver"));
                        nav_Menu.getItem(6).setVisible(true);
                        nav_Menu.getItem(7).setVisible(true);
                        for(int i=0;i<size;i++){
                            nav_Menu.getItem(i + 7 + 1).setVisible(false);
                        }
                        txt.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.downarrow, 0);
                    }
                }
            }
        });
        // The adapter gets the titles and icons; positions in the grid follow their array order.
        CustomGrid adapter = new CustomGrid(dashboard.this, titles, imageId);
        grid=(GridView)findViewById(R.id.grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cleared on every tile click so route state from an earlier check is not reused.
                activeRoute=false;
                // The bus tile re-checks the active route before tracking. Map is started from the
                // GPS callback, after the fresh position has been written to preferences and
                // Config, so Map does not open until that data is stored.
                if(position==0){

                    String activeurl="https://admin.campus-tracker.example/api/chkactiveroute.php?skulid="+SchoolID+"&routeid="+routeid+"&routeid2="+routeid2;
                    Log.e("active route",activeurl);
                    StringRequest reqactive = new StringRequest(Request.Method.GET, activeurl, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("res", "Response is: " + response);
                            try {
                                JSONArray jobj = new JSONArray(response);
                                JSONObject obj = new JSONObject(String.valueOf(jobj.get(0)));
                                // Status other than "1" shows "Your Bus Route is Not Currently
                                // Active" in the else branch below instead of opening Map.
                                if (obj.getString("status").equalsIgnoreCase("1")) {
                                    Log.e("status:", obj.getString("status"));
                                    SharedPreferences.Editor shared = getSharedPreferences("ah_firebase", MODE_PRIVATE).edit();
                                    shared.putString("activeroute", obj.getString("routeid"));
                                    shared.putString("activeroute_name", obj.getString("route_name"));
                                    shared.putString("Pick_Drop", obj.getString("Pick_Drop"));
                                    shared.apply();
                                    String url = "https://admin.campus-tracker.example/webapi/getgpsdata.php?rid=" + obj.getString("routeid");
                                    Log.e("tag", url);
                                    StringRequest reqgps = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            Log.e("res1123", "Response is: " + response);
                                            try {
                                                JSONArray jobj = new JSONArray(response);
                                                JSONObject obj = new JSONObject(String.valueOf(jobj.get(0)));
                                                SharedPreferences.Editor shared = getSharedPreferences("ah_firebase", MODE_PRIVATE).edit();
                                                shared.putString("firstlat", obj.getString("Latitude"));
                                                shared.putString("firstlong", obj.getString("Longitude"));
                                                shared.apply();
                                                Config.speed = obj.getString("Speed");
                                                Config.address = obj.getString("Address");
                                                Config.lastUpdate = obj.getString("addon");
                                                Config.vkno = obj.getString("vkno");
                                                activeRoute=true;
                                                if(activeRoute) {
                                                    Log.e("Intent", "Trigger");
                                                    Intent intent = new Intent(dashboard.this, Map.class);
                                                    startActivity(intent);
                                                }
                                                else {
                                                    Log.e("Toast","Trigger");
                                                    Toast.makeText(c,"Your Bus Route is Not Currently Active",Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Log.e("error", "error" + error.toString());
                                        }
                                    });
                                    // Same 5000 ms timeout and default retry settings as the GPS
                                    // request in onCreate.
                                    reqgps.setRetryPolicy(new DefaultRetryPolicy(
                                            5000,
                                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES  ,
                                            DefaultRetryPolicy. DEFAULT_BACKOFF_MULT));
                                    queue.add(reqgps);
                                    // Refreshes the student's stop coordinates alongside the GPS
                                    // request. Unlike the onCreate version, it never shows the
                                    // missing-stop dialog.
                                    String studentstopurl="https://admin.campus-tracker.example/api/studentstops.php?studentid=" + SrNo + "&routeid=" + obj.getString("routeid");
                                    StringRequest reqstudent = new StringRequest(Request.Method.GET, studentstopurl, new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            Log.e("res", "Response is123: " + response);
                                            try {
                                                JSONArray jobj = new JSONArray(response);
                                                JSONObject obj = new JSONObject(String.valueOf(jobj.get(0)));
                                                SharedPreferences.Editor shared = getSharedPreferences("ah_firebase", MODE_PRIVATE).edit();
                                                shared.putString("studentLat", obj.getString("latitute"));
                                                shared.putString("studentLong", obj.getString("logitute"));
                                                shared.apply();

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Log.e("error", "error" + error.toString());
                                        }
                                    });
                                    queue.add(reqstudent);
                                } else {
                                    Log.e("Toast","Trigger");
                                    Toast.makeText(c,"Your Bus Route is Not Currently Active",Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("error", "error" + error.toString());
                        }
                    });
                    queue.add(reqactive);

                }
                // Tiles 1 to 3 open their screens directly, with no network check first.
                if(position==1){
                    Intent intent=new Intent(dashboard.this,Noticeboard.class);
                    startActivity(intent);

                }
                if(position==2){
                    Intent intent=new Intent(dashboard.this,Events.class);
                    startActivity(intent);
                }
                if(position==3){
                    Intent intent=new Intent(dashboard.this,Holidays.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Fixed items are matched by resource id. Dynamically added student items all share Menu.NONE
     * and are told apart by their title.
     */
    @Override
    @SuppressWarnings("StatementWithEmptyBody")
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        Log.e("id",""+item);
        // Menu.NONE marks a student entry added in onCreate.
        if (id == Menu.NONE) {
            if(students!=null){
                String[] stu=students.split("#");
                for(int i=0;i<stu.length;i++){
                    // The item's string form is its title, that is, the student name. The entry
                    // whose "id@name" text ends with that name supplies the id. For example,
                    // "15@Y" ends with "Y", giving id "15".
                    if(stu[i].endsWith(""+item)){
                        String[] idAndName= stu[i].split("@");
                        final String studentId=idAndName[0];
                        Log.e("student_id",""+studentId);
                        // Shown until the record request answers; both callbacks dismiss it.
                        dialog[0] = new ProgressDialog(this);
                        dialog[0].setMessage("Please wait...");
                        dialog[0].show();
                        // Loads the chosen student's record; the reply is an array whose first
                        // element is the selected student.
                        String resUrl="https://admin.campus-tracker.example/api/admission_api_by_id.php?id="+studentId;
                        StringRequest sr=new StringRequest(Request.Method.GET,resUrl,new Response.Listener<String>(){
                            @Override
                            public void onResponse(String response){
                                Log.e("resLogin", "Response is: " + response);
                                dialog[0].dismiss();
                                try {
                                    JSONArray jobj = new JSONArray(response);
                                    // students is rebuilt from the reply, one "SrNo@SName#" chunk
                                    // per element.
                                    students="";
                                    for(int i=0;i<jobj.length();i++) {
                                        JSONObject obj = new JSONObject(String.valueOf(jobj.get(i)));
                                        // Only the first element with Status "1" rewrites the
                                        // session keys. Any other status leaves the current
                                        // session as it was.
                                        if(i==0){
                                            if(obj.getString("Status").equalsIgnoreCase("1")){
                                                SharedPreferences.Editor shared=getSharedPreferences("ah_firebase",MODE_PRIVATE).edit();
                                                shared.putString("name",obj.getString("SName"));
                                                shared.putString("SchoolName",obj.getString("SchoolName"));
                                                shared.putString("SchoolID",obj.getString("SchoolID"));
                                                shared.putString("routeid",obj.getString("routeid"));
                                                shared.putString("routeid2",obj.getString("routeid2"));
                                                shared.putString("SrNo",obj.getString("SrNo"));
                                                shared.putString("ContactNo2",obj.getString("ContactNo2"));
                                                shared.putString("call_alert",obj.getString("call_alert"));
                                                shared.putString("notification_alert",obj.getString("notification_alert"));
                                                shared.putString("plan",obj.getString("plan"));
                                                shared.putString("gps",obj.getString("gps"));
                                                // firstTime is reset to "0" along with the other
                                                // session keys, so it is stored fresh for the new
                                                // student like the rest.
                                                shared.putString("firstTime","0");
                                                shared.putString("pic","https://admin.campus-tracker.example/" + obj.getString("studentpic"));
                                                shared.apply();
                                                // Finishing and restarting with the same intent
                                                // reruns onCreate, which reloads every value from
                                                // preferences for the new student.
                                                Intent intent = dashboard.this.getIntent();
                                                dashboard.this.finish();
                                                dashboard.this.startActivity(intent);
                                            }
                                        }
                                        students+=obj.getString("SrNo") +"@"+ obj.getString("SName") +"#";
                                    }
                                    // The list is saved only when more than one record arrives,
                                    // after the trailing "#" is cut. For example, "12@X#15@Y#"
                                    // becomes "12@X#15@Y". A single record leaves the stored list
                                    // unchanged.
                                    if(jobj.length()>1){
                                        if(students.endsWith("#"))
                                            students = students.substring(0, students.length()-1);
                                        SharedPreferences.Editor shared=getSharedPreferences("ah_firebase",MODE_PRIVATE).edit();
                                        shared.putString("students",students);
                                        shared.apply();
                                        Log.e("students","" + students);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("error", "error" + error.toString());
                                // Without this dismiss, a failed request would leave the progress
                                // dialog on screen.
                                dialog[0].dismiss();
                            }
                        });
                        queue.add(sr);

                    }
                }
            }
        }
        else if (id == R.id.nav_about) {
            Intent intent=new Intent(dashboard.this,About.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_alerts) {
            Intent intent=new Intent(dashboard.this,MyAlerts.class);
            startActivity(intent);
        } else if (id == R.id.nav_support) {
            // Support offers email or phone: Email opens a mail chooser, and Call fills the dialer
            // without placing the call.
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle("Support");
            b.setMessage("Choose your option for support");
            b.setPositiveButton("Email", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", android.content.Context.MODE_PRIVATE);
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.fromParts("mailto", "contact@campus-tracker.example", null));
                    // The subject carries school, district, state, student id and contact number
                    // from preferences; a missing key shows up as "null".
                    String details = sp.getString("SchoolName", null) + " " + sp.getString("Distt", null) + " " + sp.getString("State", null) + " - Student ID " + sp.getString("SrNo", null) + " - Calling Number " + sp.getString("ContactNo2", null);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Required Technical Support: " + details);
                    startActivity(Intent.createChooser(intent, "Send email..."));
                }
            });
            b.setNegativeButton("Call", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:01100000000"));
                    startActivity(callIntent);
                }
            });
            b.show();
        }
        else if (id == R.id.nav_feedback) {
            Intent intent=new Intent(dashboard.this,Feedback.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_password) {
            Intent intent=new Intent(dashboard.this,ChangePassword.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_stop) {
                Intent intent = new Intent(dashboard.this, MyStop.class);
                startActivity(intent);
        }
        else if (id == R.id.user_manual) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The manual's PDF URL is wrapped in the Google Docs viewer address and opened with
            // ACTION_VIEW, so it shows in a browser instead of needing a PDF app.
            String url = "https://docs.google.com/viewer?url=" + "https://admin.campus-tracker.example/usermanual.pdf";
            intent.setDataAndType(Uri.parse(url), "text/html");
            startActivity(intent);
        }
        else if (id == R.id.nav_logout) {
            // The positive button is labelled "No" and does nothing; the logout action sits on the
            // negative "Yes" button.
            AlertDialog.Builder b=new AlertDialog.Builder(this);
            b.setTitle("Logout");
            b.setMessage("Are you sure?");
            b.setPositiveButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            b.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor shared=getSharedPreferences("ah_firebase",MODE_PRIVATE).edit();
                    // commit writes synchronously, so every session key is already removed when
                    // Login starts and this activity finishes.
                    shared.clear();
                    shared.commit();
                    Intent intent=new Intent(dashboard.this,Login.class);
                    startActivity(intent);
                    finish();
                }
            });
            b.show();
        }
        // The drawer closes after any selection, and returning true marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
