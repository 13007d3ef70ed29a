/*
 * Hosts the recorder's main screen: a drawer, a toolbar and a two-page ViewPager whose page 0 is
 * the SoundRecorder fragment and page 1 the FileViewFragment library. Page changes and the
 * selection count set mode flags through setMode, and each menu invalidation runs
 * onPrepareOptionsMenu, which turns those flags into the visible toolbar actions that the toolbar
 * listener then forwards to the matching fragment. Startup asks for microphone permission and
 * answers a denial with a dialog that asks again or opens the app's settings page. It also places
 * the Plugins banner after a delayed layout pass and polls until the Ngs ad has loaded before
 * showing it. On destroy it notifies RecorderService, saves the sort mode, releases both fragments
 * and clears the static adapter.
 */
package cn.fenvaro.soundrecorder;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.fenvaro.soundrecorder.app.BaseActivity;
import cn.fenvaro.soundrecorder.app.MyApplication;
import cn.fenvaro.soundrecorder.filemanager.FileViewFragment;
import cn.fenvaro.soundrecorder.util.MainPagerAdapter;

import com.audio.recorder.free.R;
import com.smartads.Plugins;
import com.smartads.ads.AdType;

import app.support.AdStateListener;
import app.support.FileInfo;
import app.support.Utils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    /**
     * pagerAdapter for viewPager.
     */
    public static MainPagerAdapter pagerAdapter;
    /**
     * main actions for file operate
     */
    public Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Each case acts on the page fragment that owns the action; every item id is consumed,
            // so the method always returns true.
            switch (item.getItemId()) {
                case R.id.ml_menu_sort:
                    showSortDialog();
                    break;
                case R.id.ml_menu_play:
                    // Switches to the library page first; the scroll and playback are posted 300
                    // ms later.
                    viewPager.setCurrentItem(1);
                    handler.postDelayed(scrollToPlayingRunnable, 300L);
                    break;
                case R.id.ml_menu_share:
                    // The same share item serves both pages: in recorder mode it shares the
                    // current recording, otherwise the items selected in the library.
                    if (!isRecorderMode) {
                        ((FileViewFragment) pagerAdapter.getItem(1)).shareSelected();

                    } else {
                        ((SoundRecorder) pagerAdapter.getItem(0)).shareRecording();

                    }
                    break;
                case R.id.rename:
                    ((FileViewFragment) pagerAdapter.getItem(1)).renameSelected();
                    break;
                case R.id.ml_menu_delete:
                    ((FileViewFragment) pagerAdapter.getItem(1)).deleteSelected();
                    break;
                case R.id.more:
                    ((FileViewFragment) pagerAdapter.getItem(1)).setSelectedAsRingtone();
                    break;
            }
            return true;
        }
    };

    /**
     * @return current max number in files list.
     */
    public static int getMaxNumberSuffix() {
        // Scans every recording for a number between the first "(" and the first ")" in its name
        // and keeps the largest; for "Rec(3)" and "Rec(12)" the result is 12, and an empty list or
        // names without numbered brackets give 0.
        int max = 0;
        ArrayList<FileInfo> files = FileViewFragment.listRecordings();
        if (files.size() != 0) {
            for (FileInfo file : files) {
                if (file.name.contains("(") && file.name
                        .contains(")")) {
                    String num = file.name.substring(
                            file.name.indexOf("(") + 1, file.name.indexOf(")"));
                    // Bracket text that is not numeric, such as "Rec(a)", is skipped.
                    if (Utils.isNumeric(num)) {
                        int number = Integer.parseInt(num);
                        if (number >= max) {
                            max = number;
                        }
                    }
                }
            }
        }
        return max;
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first; the branches here only handle the drawer entries
        // this activity owns.
        super.onClick(v);
        if (v == settingMenuLayout) {
            startActivity(new Intent(MainActivity.this, SettingActivity.class));
        } else if (v == recorderMenuLayout) {
            drawerLayout.closeDrawer(GravityCompat.START);
            // Closing the drawer before switching means the recorder page is visible once the
            // drawer slides away.
            viewPager.setCurrentItem(0);
        } else if (v == rateMenuLayout) {
            // The store page is opened through a market URI built from this package name; the
            // catch stops a device without a handler for that URI from crashing the activity.
            try {
                Uri uri = Uri
                        .parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == marginMenuLayout) {
            // Having a listener makes the margin area clickable, so taps there are consumed and
            // only logged.
            Log.d("test", "VOIDTOUCH");
        }
    }

    /**
     * @return a intent for open setting request.
     */
    private Intent createAppSettingsIntent() {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets the settings screen start in its own task, since the caller
        // finishes this activity right after.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // From Gingerbread on, the app-details screen is opened with a package URI such as
            // package:<this package>.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            // On Froyo and earlier the installed-app details activity is addressed by class name
            // and given the package as an extra; the two branches cover every SDK level.
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName",
                    getPackageName());
        }
        return intent;
    }

    /**
     * @param position position of fragment.
     * @return fragment related to the position.
     */
    public static Fragment getFragment(int position) {
        // Returns null before initViews has built the adapter and after onDestroy has cleared it,
        // so callers must check.
        if (pagerAdapter != null) {
            return pagerAdapter.getItem(position);
        }
        return null;
    }

    private float screenScale;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private ViewPager viewPager;
    /**
     * Created with the activity and added to the pager as page 1 in initViews.
     */
    private FileViewFragment fileViewFragment = new FileViewFragment();
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private LinearLayout settingMenuLayout;
    private LinearLayout recorderMenuLayout;
    private LinearLayout rateMenuLayout;
    private LinearLayout marginMenuLayout;
    private TabLayout tabLayout;
    /**
     * isMultiSelect, isRecorderMode and isSortMode are set together by setMode and read by
     * onPrepareOptionsMenu and the toolbar listener.
     */
    private boolean isMultiSelect = false;
    public boolean isRecorderMode = false;
    public boolean isSortMode = false;
    String[] tabTitles;
    /**
     * Set from outside through setPendingRefresh; refreshRunnable reloads the library only while
     * it is true.
     */
    private boolean pendingRefresh = false;
    /**
     * Created during construction on the main thread, so posted runnables run on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Only RECORD_AUDIO is requested; the same array is used again when the denial dialog asks a
     * second time.
     */
    String[] permissions = new String[]{
            Manifest.permission.RECORD_AUDIO
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        screenScale = Utils.getScreenScale(MyApplication.getAppContext());
        // Overwrites the field's "date" default with the stored mode before the sort dialog can
        // read it; "date" is also the fallback when nothing is stored.
        sortMode = preferences
                .getString("sort_mode", "date");
        // initViews must run before setClickListeners, because it finds the drawer layouts that
        // receive the listeners.
        initViews();
        setClickListeners();
        // Request code 1 is the value onRequestPermissionsResult checks before showing the denial
        // dialog.
        requestMissingPermissions(this, permissions, 1);
        Plugins.onEnter("MainActivity",getApplicationContext());
        Plugins.initBannerAd("MainActivity");
        Plugins.initNgsAd("MainActivity");
        Plugins.setPluginAdListener(new AdStateListener() {
            @Override
            public void onAdLoaded(String page, AdType adType) {
                // Only the Ngs ad sets the flag polled by adHandler; banner events are ignored.
                if (adType==AdType.Ngs){
                    isAdLoaded=true;
                }
            }

            @Override
            public void onAdClosed(String page, AdType adType) {
                if (adType==AdType.Ngs){
                    // Loading a fresh Ngs ad after each close keeps one ready for the next adNgs
                    // call.
                    Plugins.loadNewNgsAd("MainActivity");
                }
            }
        });
        Plugins.loadNewBannerAd("MainActivity");
        Plugins.loadNewNgsAd("MainActivity");
        // attach the banner at the bottom of the window once the layout is measured
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                int heightPixels=getWindowManager().getDefaultDisplay().getHeight();
                int height=getWindow().getDecorView().getHeight();
                RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The margin is the gap between the display height and the decor height, e.g. 1920
                // and 2040 give 120 px, lifting the banner off the bottom edge by that amount.
                lp.bottomMargin=Math.abs(heightPixels-height);
                RelativeLayout adLayout=new RelativeLayout(MainActivity.this);
                ((ViewGroup)getWindow().getDecorView()).addView(adLayout,-1,-1);
                try{
                    // If the banner cannot be obtained or attached, the exception is swallowed and
                    // the empty container stays in place.
                    adLayout.addView(Plugins.adBanner("MainActivity"),lp);
                }catch (Exception e){

                }
            }
        },1000);
        // Starts the polling loop in adHandler that shows the Ngs ad once it has loaded.
        adHandler.sendEmptyMessageDelayed(1000,1000);
    }

    private void requestMissingPermissions(Activity activity, String[] permissions, int requestCode) {
        // Collects only the permissions not yet granted, so nothing is requested when all are
        // already held.
        final List<String> deniedPermission = new ArrayList<String>();
        for (String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                deniedPermission.add(permission);
            }
        }
        if (!deniedPermission.isEmpty()) {
            // requestPermissions needs an array, so the denied list is copied into one of the same
            // size.
            String[] deniedPermissions = new String[deniedPermission.size()];
            for (int i = 0; i < deniedPermission.size(); i++) {
                deniedPermissions[i] = deniedPermission.get(i);
            }
            ActivityCompat.requestPermissions(activity, deniedPermissions, requestCode);
        }
    }

    private void showPermissionDenied(final Activity a, final String[] permissions, int[] grantResults) {
        // A dialog is built for each denied entry; with one requested permission there is at most
        // one, and empty results (an interrupted request) show none.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.tip));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setMessage(getString(R.string.pemission_tip));
                final int finalI = i;
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // When the system still allows a rationale the permission is requested
                        // again; otherwise the user has blocked further prompts, so the app's
                        // settings page is opened and this activity finishes.
                        if(ActivityCompat.shouldShowRequestPermissionRationale(a, permissions[finalI])) {
                            requestMissingPermissions(a, MainActivity.this.permissions, 1);
                        } else {
                            startActivity(createAppSettingsIntent());
                            finish();
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                // Not cancelable, so the user must either retry or exit.
                builder.setCancelable(false);
                builder.create().show();
            }
        }
    }

    /**
     * Kept as text: "0" selects sort mode when the library page opens, and "1" selects the
     * single-item menu with rename and ringtone.
     */
    private String selectedCount = "0";
    private String sortMode = "date";
    /**
     * Created with the activity and added to the pager as page 0 in initViews.
     */
    private SoundRecorder recorderFragment = new SoundRecorder();

    private void setClickListeners() {
        settingMenuLayout.setOnClickListener(this);
        recorderMenuLayout.setOnClickListener(this);
        rateMenuLayout.setOnClickListener(this);
        marginMenuLayout.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made from onCreate with code 1 is handled here.
        if (1 == requestCode) {
            showPermissionDenied(this, permissions, grantResults);
        }

    }

    /**
     * initialization views.
     */
    private void initViews() {
        tabTitles = new String[]{getString(R.string.recorder_tab), getString(R.string.library_tab)};
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(menuItemClickListener);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toggle links the drawer to the toolbar's navigation button; onPrepareOptionsMenu
        // builds a fresh one whenever it restores this button.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.app_name,
                android.support.design.R.string.status_bar_notification_info_overflow);
        mDrawerToggle.syncState();
        mDrawerToggle.setHomeAsUpIndicator(R.drawable.menu_btn_normal_bg);
        drawerLayout.setDrawerListener(mDrawerToggle);
        viewPager = (ViewPager) findViewById(R.id.activity_main_view_pager);
        // The order of these two adds fixes page 0 as the recorder and page 1 as the library,
        // which every getItem(0) and getItem(1) cast in this class relies on.
        fragments.add(recorderFragment);
        fragments.add(fileViewFragment);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        settingMenuLayout = (LinearLayout) findViewById(R.id.setting_menu_layout);
        recorderMenuLayout = (LinearLayout) findViewById(R.id.recorder_menu_layout);
        rateMenuLayout = (LinearLayout) findViewById(R.id.rate_menu_layout);
        marginMenuLayout = (LinearLayout) findViewById(R.id.margin_menu_layout);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        // Links the tabs to the pager so tab selection and swipes stay in step, using the adapter
        // built from tabTitles.
        tabLayout.setupWithViewPager(viewPager);
    }

    private int getSortIndex() {
        // Maps the stored mode to the dialog's item order; an unknown value falls back to 0, the
        // date item.
        int index = 0;
        if (sortMode.equals("date")) {
            index = 0;
        } else if (sortMode.equals("duration")) {
            index = 1;
        } else if (sortMode.equals("size")) {
            index = 2;
        }
        return index;
    }

    /**
     * @param index sort mode index
     * @param upOrDown true for the ascending label
     * @return sort mode label.
     */
    private String getSortLabel(int index, boolean upOrDown) {
        // true picks the ascending label and false the descending one, e.g. index 1 gives
        // "shortest" or "longest"; an index outside 0-2 leaves the label empty.
        String label = "";
        if (upOrDown) {
            if (index == 0) {
                label = getString(R.string.oldest_order);
            } else if (index == 1) {
                label = getString(R.string.shortest_order);
            } else if (index == 2) {
                label = getString(R.string.smallest_order);
            }
        } else {
            if (index == 0) {
                label = getString(R.string.newest_order);
            } else if (index == 1) {
                label = getString(R.string.longest_order);
            } else if (index == 2) {
                label = getString(R.string.largest_order);
            }
        }
        return label;
    }

    /**
     * show a file sort mode dialog.
     */
    private void showSortDialog() {
        // The item order here matches the indexes used by getSortIndex and getSortLabel.
        String[] items = {getString(R.string.file_date),
                getString(R.string.file_duration),
                getString(R.string.file_size)};
        new AlertDialog.Builder(this, R.style.dialog)
                .setTitle(getString(R.string.sort_order))
                .setSingleChoiceItems(items, getSortIndex(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Picking an item only changes sortMode and relabels the two
                                // buttons, e.g. choosing size shows smallest and largest; no
                                // sorting happens until a button is pressed.
                                Button upButton = ((AlertDialog) dialog)
                                        .getButton(AlertDialog.BUTTON_POSITIVE);
                                Button downButton = ((AlertDialog) dialog)
                                        .getButton(AlertDialog.BUTTON_NEGATIVE);
                                if (which == 0) {
                                    sortMode = "date";
                                    upButton.setText(getString(R.string.oldest_order));
                                    downButton.setText(getString(R.string.newest_order));
                                } else if (which == 1) {
                                    sortMode = "duration";
                                    upButton.setText(getString(R.string.shortest_order));
                                    downButton.setText(getString(R.string.longest_order));
                                } else if (which == 2) {
                                    sortMode = "size";
                                    upButton.setText(getString(R.string.smallest_order));
                                    downButton.setText(getString(R.string.largest_order));
                                }
                            }
                        }).setPositiveButton(
                        getSortLabel(getSortIndex(), true),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                ((FileViewFragment) pagerAdapter.getItem(1)).sortBy(sortMode, true);
                                preferences.edit()
                                        .putBoolean("is_ascending", true)
                                        .commit();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(getSortLabel(getSortIndex(), false),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                ((FileViewFragment) pagerAdapter.getItem(1)).sortBy(sortMode, false);
                                preferences.edit()
                                        .putBoolean("is_ascending", false)
                                        .commit();
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * set selected position and set mode.
     *
     * @param size selection size
     */
    public void setSelectedCount(int size) {
        // Only stores the count; the toolbar reflects it on the next menu invalidation, where the
        // count also chooses between mode 2 and mode 3 when the library page is selected.
        selectedCount = String.valueOf(size);
    }

    /**
     * refresh files on main page.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 100 ms after the library page is selected and reloads files only if a refresh
            // was flagged, then clears the flag so later page switches skip the reload.
            if (pendingRefresh) {
                ((FileViewFragment) pagerAdapter.getItem(1)).refreshFiles();
                setPendingRefresh(false);
            }
        }
    };

    /**
     * Moves the library list to the playing position and hands it the
     * recorder's output path.
     */
    Runnable scrollToPlayingRunnable = new Runnable() {

        // Runs 300 ms after the play action switches pages, then selects the playing row and asks
        // the library to play RecorderService's output path at that position.
        @Override
        public void run() {
            ((FileViewFragment) pagerAdapter.getItem(1)).fileListView
                    .setSelection(((FileViewFragment) pagerAdapter.getItem(1)).getPlayingPosition());
            ((FileViewFragment) pagerAdapter.getItem(1)).playPath(RecorderService.getOutputPath(),
                    ((FileViewFragment) pagerAdapter.getItem(1)).getPlayingPosition());
        }
    };

    public void setPendingRefresh(boolean state) {
        pendingRefresh = state;
    }

    /**
     * MODE saved. 0 -- recorder page，1 -- record，2 -- file mode，3 -- multi-select mode.
     *
     * @param mode set mode
     */
    public void setMode(int mode) {
        // Each known mode leaves at most one flag true (mode 0 clears all); any other value leaves
        // the flags unchanged.
        if (mode == 0) {
            isMultiSelect = false;
            isRecorderMode = false;
            isSortMode = false;
        } else if (mode == 2) {
            isMultiSelect = false;
            isRecorderMode = false;
            isSortMode = true;
        } else if (mode == 1) {
            isMultiSelect = false;
            isRecorderMode = true;
            isSortMode = false;
        } else if (mode == 3) {
            isMultiSelect = true;
            isRecorderMode = false;
            isSortMode = false;
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; only with the drawer closed does back leave the
        // activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Every action starts hidden; onPrepareOptionsMenu shows those that fit the current mode.
        getMenuInflater().inflate(R.menu.file_menu, menu);
        menu.findItem(R.id.ml_menu_share).setVisible(false);
        menu.findItem(R.id.rename).setVisible(false);
        menu.findItem(R.id.ml_menu_delete).setVisible(false);
        menu.findItem(R.id.more).setVisible(false);
        menu.findItem(R.id.ml_menu_sort).setVisible(false);
        menu.findItem(R.id.ml_menu_play).setVisible(false);
        return true;
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    // Leaving the library clears every mode flag and stops any playback started
                    // there.
                    setMode(0);
                    // Both invalidations make the menu be rebuilt, so onPrepareOptionsMenu applies
                    // the new mode.
                    getWindow()
                            .invalidatePanelMenu(
                                    android.view.Window.FEATURE_OPTIONS_PANEL);
                    invalidateOptionsMenu();
                    ((FileViewFragment) pagerAdapter.getItem(1)).stopPlayback();
                    break;
                case 1:
                    // With nothing selected the library opens in sort mode (2); otherwise in
                    // multi-select mode (3), keeping the selection toolbar.
                    if (selectedCount.equals("0")) {
                        setMode(2);

                    } else {
                        setMode(3);
                    }
                    getWindow()
                            .invalidatePanelMenu(
                                    android.view.Window.FEATURE_OPTIONS_PANEL);
                    invalidateOptionsMenu();
                    handler.postDelayed(refreshRunnable, 100);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Any change in scroll state clears recorder mode, so the recorder's share and play
            // actions disappear on the next menu rebuild.
            isRecorderMode = false;
        }

    }

    /**
     * Set by the ad listener in onCreate when an Ngs ad loads; adHandler checks it before showing
     * the ad.
     */
    private boolean isAdLoaded=false;
    private Handler adHandler=new Handler(){
        public void handleMessage(Message msg){
            // Message 1000 polls: it shows the ad once loaded, otherwise checks again later.
            if (msg.what==1000){
                if (isAdLoaded){
                    try {
                        Plugins.adNgs("MainActivity",-1);
                    }catch (Exception e){

                    }
                }else{
                    // Not loaded yet, so check again in 200 ms, until the ad loads or onDestroy
                    // drops the pending checks.
                    adHandler.sendEmptyMessageDelayed(1000,200);
                }
            }else if (msg.what==1001){
                // Message 1001 shows the ad once, without checking isAdLoaded; any exception is
                // swallowed.
                try {
                    Plugins.adNgs("MainActivity",-1);
                }catch (Exception e){

                }
            }
        }
    };
    public void scheduleDelayedAd(){
        // Asks adHandler to show the Ngs ad one second from now through message 1001.
        adHandler.sendEmptyMessageDelayed(1001,1000);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // show the toolbar items that belong to the current mode
        if (isMultiSelect && selectedCount.equals("1") && !isSortMode && !isRecorderMode) {
            // Exactly one selected item: share, rename, delete and ringtone are shown, e.g. title
            // "Selected(1)".
            toolbar.setTitle("Selected(" + selectedCount + ")");
            menu.findItem(R.id.ml_menu_share).setVisible(true);
            menu.findItem(R.id.rename).setVisible(true);
            menu.findItem(R.id.ml_menu_delete).setVisible(true);
            menu.findItem(R.id.more).setVisible(true);
            menu.findItem(R.id.ml_menu_sort).setVisible(false);
            menu.findItem(R.id.ml_menu_play).setVisible(false);
            // During selection the navigation button becomes a back arrow whose click clears the
            // selection in the library.
            toolbar.setNavigationIcon(R.drawable.arrowhead);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FileViewFragment) pagerAdapter.getItem(1)).resetSelectionState();
                }
            });
        } else if (isMultiSelect && !selectedCount.equals("1") && !isSortMode && !isRecorderMode) {
            toolbar.setTitle("Selected(" + selectedCount + ")");
            menu.findItem(R.id.ml_menu_share).setVisible(true);
            menu.findItem(R.id.rename).setVisible(false);
            menu.findItem(R.id.ml_menu_delete).setVisible(true);
            menu.findItem(R.id.more).setVisible(false);
            menu.findItem(R.id.ml_menu_sort).setVisible(false);
            menu.findItem(R.id.ml_menu_play).setVisible(false);
            toolbar.setNavigationIcon(R.drawable.arrowhead);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FileViewFragment) pagerAdapter.getItem(1)).resetSelectionState();
                }
            });
        } else if (isRecorderMode && !isSortMode && !isMultiSelect) {
            toolbar.setTitle(getResources().getString(R.string.app_name));
            menu.findItem(R.id.ml_menu_share).setVisible(true);
            menu.findItem(R.id.rename).setVisible(false);
            menu.findItem(R.id.ml_menu_delete).setVisible(false);
            menu.findItem(R.id.more).setVisible(false);
            menu.findItem(R.id.ml_menu_sort).setVisible(false);
            menu.findItem(R.id.ml_menu_play).setVisible(true);
            ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                    this,
                    drawerLayout,
                    toolbar,
                    R.string.app_name,
                    android.support.design.R.string.status_bar_notification_info_overflow);
            mDrawerToggle.syncState();
            drawerLayout.setDrawerListener(mDrawerToggle);
        } else if (isSortMode && !isRecorderMode && !isMultiSelect) {
            toolbar.setTitle(getResources().getString(R.string.app_name));
            menu.findItem(R.id.ml_menu_share).setVisible(false);
            menu.findItem(R.id.rename).setVisible(false);
            menu.findItem(R.id.ml_menu_delete).setVisible(false);
            menu.findItem(R.id.more).setVisible(false);
            menu.findItem(R.id.ml_menu_sort).setVisible(true);
            menu.findItem(R.id.ml_menu_play).setVisible(false);
            ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                    this,
                    drawerLayout,
                    toolbar,
                    R.string.app_name,
                    android.support.design.R.string.status_bar_notification_info_overflow);
            mDrawerToggle.syncState();
            drawerLayout.setDrawerListener(mDrawerToggle);
        } else {
            toolbar.setTitle(getResources().getString(R.string.app_name));
            menu.findItem(R.id.ml_menu_share).setVisible(false);
            menu.findItem(R.id.rename).setVisible(false);
            menu.findItem(R.id.ml_menu_delete).setVisible(false);
            menu.findItem(R.id.more).setVisible(false);
            menu.findItem(R.id.ml_menu_sort).setVisible(false);
            menu.findItem(R.id.ml_menu_play).setVisible(false);
            ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                    this,
                    drawerLayout,
                    toolbar,
                    R.string.app_name,
                    android.support.design.R.string.status_bar_notification_info_overflow);
            mDrawerToggle.syncState();
            drawerLayout.setDrawerListener(mDrawerToggle);

        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * @return current max number postfix in files list.
     */
    public int getMaxNumberInFiles() {
        // Like getMaxNumberSuffix but over the library's filtered scan, so it needs pagerAdapter
        // to be set; "A(2)" and "B(7)" give 7, and an empty list gives 0.
        ArrayList<FileInfo> filteredFiles = ((FileViewFragment) pagerAdapter.getItem(1)).scanFilteredFiles();
        int max = 0;
        if (filteredFiles.size() != 0) {
            for (FileInfo file : filteredFiles
                    ) {
                if (file.name.contains("(") && file.name
                        .contains(")")) {
                    String num = file.name.substring(
                            file.name.indexOf("(") + 1, file.name.indexOf(")"));
                    if (Utils.isNumeric(num)) {
                        int number = Integer.parseInt(num);
                        if (number >= max) {
                            max = number;
                        }
                    }
                }
            }
        }

        return max;
    }

    /**
     * save sort mode.
     */
    public void saveSortMode() {
        // Called from onDestroy, so the mode picked in the sort dialog is what onCreate reads back
        // as sort_mode; commit writes synchronously.
        preferences.edit().putString("sort_mode", sortMode).commit();
    }

    @Override
    protected void onResume() {
        Plugins.onResume("MainActivity",getApplicationContext());
        // Rebuilds the menu on return so mode changes made while paused are shown.
        invalidateOptionsMenu();
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        Plugins.onDestroy("MainActivity");
        // Drops pending polling and delayed-ad messages so adHandler does not post to a destroyed
        // activity.
        adHandler.removeCallbacksAndMessages(null);
        Intent serviceIntent = new Intent(this, RecorderService.class);
        // Tells RecorderService to act on action_type 6 as the activity goes away.
        serviceIntent.putExtra("action_type", 6);
        startService(serviceIntent);
        // The sort mode is saved before the fragments are released and the adapter is cleared.
        saveSortMode();
        ((SoundRecorder) pagerAdapter.getItem(0)).setExiting(true);
        ((FileViewFragment) pagerAdapter.getItem(1)).stopPlayback();
        ((SoundRecorder) pagerAdapter.getItem(0)).releaseResources();
        // Cleared last so getFragment returns null for any caller after this activity is
        // destroyed.
        pagerAdapter = null;
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        // The Plugins library is notified before the base pause, as onResume does before the base
        // resume.
        Plugins.onPause("MainActivity",getApplicationContext());
        super.onPause();
    }
}
