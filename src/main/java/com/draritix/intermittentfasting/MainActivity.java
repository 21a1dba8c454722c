/*
 * Hosts a bottom navigation bar and one swappable center screen, shows a banner ad, and serves as
 * the storage layer the screens call for settings, the running fast and the daily records.
 * onCreate asks for storage permissions, creates the main-thread handler, loads the ad, reads the
 * settings file and the current fasting start time, then shows the counter screen;
 * onRequestPermissionsResult repeats those reads once the user answers. Every file under IFData on
 * external storage is JSON text encrypted with AesIoHelper, written whole by FileHelper and parsed
 * with JsonHelper. Each year file holds an array of day objects keyed by "Day", each carrying
 * optional Weight, Fat and Muscle strings and a FastingList of records keyed by "StartT". Save
 * methods re-read the year file, merge one change, sort, encrypt and overwrite it, while
 * jArrayOfYear keeps one year in memory for repeated lookups.
 */
package com.draritix.intermittentfasting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so
     * results from any other request are ignored there.
     */
    int permsRequestCode = 200;
    /**
     * Order matters: onRequestPermissionsResult reads grant index 0 as write access and index 1 as
     * read access, and onCreate checks all three entries by index.
     */
    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET};

    BottomBarFragment bottomBar;
    FrameLayout bottomBarFrame;

    FrameLayout frame1;
    LinearLayout main_frame;

    public static int goBackCounter = 1; // 更早

    View view;
    InputMethodManager imm;
    Handler handler = null;

    View v_pop, v_cover;
    PopupWindow popWindow, coverWindow;
    Button mOkBtn, mCallMenu;
    TextView mPopContent, mCoverContent;

    PopupWindow contractPopWindow; //contract_popup.xml
    Button contractOkBtn;
    TextView contractPopContent;
    View contract_pop;

    PopupWindow privacyPopWindow; //privacy_popup.xml
    Button privacyOkBtn;
    TextView privacyPopContent;
    View privacy_pop;

    /**
     * Holds only the fragment most recently placed in frame1, because itemClicked clears it before
     * every add.
     */
    List<Fragment> activeCenterFragments = new ArrayList<>();

    /**
     * Only setIfLoginDone writes this flag, and nothing in this class sets it to true.
     */
    boolean ifLoginDone = false;
    String memberAccount = "";
    String memberCmd;
    String memberName = "";

    private String mMemId;
    private String mPw;
    String OKorFail = "";
    String Message = "";
    String OriPw = "";

    /**
     * Year whose file is held in jArrayOfYear. It starts empty, so the first readThenKeepAllRec
     * call for any year always reads the file.
     */
    String PreviYear = "";

    /* ================== Setting Selection ========================== */
    int FastingHrSettings = 10;
    /**
     * These defaults (10, 4, 10, 7) also appear in readSettings, once for missing keys, once for
     * an empty file and once in its catch block, so a change here has to be made in all four
     * places to stay consistent.
     */
    int FastingModeIndex = 4;
    int CustomTime = 10;
    int ShowingDays = 7;
    /* ================== For User's Profile ========================== */
    Date StartFastingTime;
    /**
     * The pattern yields 19-character strings (4+1+2+1+2+1+2+1+2+1+2), which is the minimum length
     * saveStartFastingRec accepts, and the same text form is stored under StartT in curr.txt.
     */
    SimpleDateFormat TFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");

    FrameLayout adFr;
    AdView mAdView;
    /**
     * Measured banner height in pixels. It is 0 until an ad has loaded and been measured 100 ms
     * later in onAdLoaded, and loadAD resets it to 0 when it creates the AdView.
     */
    int adUiHeight = 0;

    TextView testAdH;
    /**
     * Filled in by getAdSize from the display metrics, so it stays 0 until loadAD has created the
     * AdView.
     */
    float screenDensity = 0f;
    /**
     * Static, so it holds the last settings object built by saveSettings or
     * saveShowingDaysSettings for every instance of this activity.
     */
    public static JSONObject jObj = new JSONObject();

    /**
     * Cached contents of the year file named by PreviYear. Only readThenKeepAllRec replaces it,
     * and the save methods never update it.
     */
    JSONArray jArrayOfYear = new JSONArray();
    List<BodyDataClass> dataList = new ArrayList<BodyDataClass>();
    TextView mTitle;

    ArrayAdapter<String> arradapter;

    /**
     * LOLLIPOP_MR1 is API 22, so this is true from API 23 on. Below that, permissions are granted
     * at install and hasPermission reports every permission as held.
     */
    private boolean usesRuntimePermissions() {
        return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] perms, int[] grantResults) {

        // onCreate already read settings and the current record before the user answered the
        // dialog. Those reads may have fallen back to defaults without storage access, so they are
        // repeated here and the counter screen is rebuilt to show the new values.
        if(permsRequestCode == this.permsRequestCode){
            // An interrupted request gives empty results, which count as denied.
            boolean writeExternal   = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // Indexes follow the order of perms. The INTERNET result at index 2 is not checked.
            boolean readExternal   = grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED;

            // A denial only shows a toast. The reads below still run, and their catch blocks fall
            // back to default values.
            if(!writeExternal || !readExternal) {
                Toast.makeText(this, "無法讀寫檔案會造成功能錯誤...", Toast.LENGTH_LONG).show();
            }

            buildSettings();
            readSettings();
            readCurrentFastingRec();
            // Replaces the counter fragment created in onCreate so that it is built from the
            // values just read.
            this.itemClicked(1); // Counter
        }
    }
    /**
     * Checks a single permission. PermissionChecker is consulted only on API 23 and later.
     */
    private boolean hasPermission(String perm) {
        return(!usesRuntimePermissions() || (PermissionChecker.checkSelfPermission(this, perm)== PackageManager.PERMISSION_GRANTED));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        main_frame = findViewById(R.id.main_frame);

        frame1 = findViewById(R.id.frame1);
        adFr = findViewById(R.id.adFr);

        // If any of the three is missing, all three are requested together. On API 22 and below
        // hasPermission is always true, so this branch is taken only where the inner version check
        // also passes. The answer arrives later in onRequestPermissionsResult.
        if ((!hasPermission(perms[0]))||!(hasPermission(perms[1]))||!(hasPermission(perms[2]))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(perms, permsRequestCode);
            }
        }
        // Application 初始化
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        // loadAD and itemClicked post through this handler, so the handler must exist before
        // either is called.
        handler = new Handler();

        // Needs adFr, which is found above, and the handler, which it posts to.
        loadAD();

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // These reads run before any permission answer. If storage cannot be read yet,
        // readSettings leaves the default values in place and readCurrentFastingRec leaves
        // StartFastingTime null.
        buildSettings();
        readSettings();
        readCurrentFastingRec();

        view = findViewById(R.id.mainLayout);

        // Logs every extra of the launching intent. Nothing else is done with them.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Log.d("MainActivity", "Key: " + key + " Value: " + bundle.get(key));
            }
        }
        bottomBarFrame = (FrameLayout)findViewById(R.id.bottomBarFrame);
        bottomBar   = new BottomBarFragment();

        // The bottom bar is added to the back stack, so a back press can pop it and leave
        // bottomBarFrame empty. getToFirstFrag checks for exactly that case.
        try {
            FragmentTransaction transtion = getSupportFragmentManager().beginTransaction();
            transtion.replace(R.id.bottomBarFrame,bottomBar);
            transtion.addToBackStack(null);
            transtion.commit();
            // commit only schedules the transaction, so the selection change is posted to run
            // after onCreate returns, by which time the bar has been attached.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bottomBar.changeSelectedItem(0);
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Shows the counter screen. Its own posted bottom-bar update also selects item 0.
        itemClicked(1); // Counter
    }
    /**
     * Runs on the main thread through the handler. If the bottom bar frame is empty, it re-adds
     * the bar and the counter. Otherwise, if the center frame is empty, it re-adds only the
     * counter. In either case it then sends the user to the home screen, and if both frames still
     * have children it does nothing.
     */
    public void getToFirstFrag() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (bottomBarFrame != null && bottomBarFrame.getChildCount() == 0) {
                        if (bottomBar == null)
                            bottomBar = new BottomBarFragment();
                        try {
                            FragmentTransaction transtion = getSupportFragmentManager().beginTransaction();
                            transtion.replace(R.id.bottomBarFrame, bottomBar);
                            transtion.addToBackStack(null);
                            transtion.commit();
                            itemClicked(1);   /// Counter of 0
                            // A worker thread waits 100 ms and then posts back to the main thread,
                            // so the home intent starts only after the fragment transactions above
                            // have had time to run.
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        Thread.sleep(100);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // ACTION_MAIN with CATEGORY_HOME opens the launcher.
                                                // Starting it from an activity context still needs
                                                // FLAG_ACTIVITY_NEW_TASK because it belongs to
                                                // another task.
                                                Intent startMain = new Intent(Intent.ACTION_MAIN);
                                                startMain.addCategory(Intent.CATEGORY_HOME);
                                                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(startMain);
                                            }
                                        });
                                    } catch (Exception e1) {
                                        e1.getMessage();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        });
                                    }
                                }
                            }).start();

                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                    } else if (frame1 != null && frame1.getChildCount() == 0) {
                        // Same home-screen step as above, but the bottom bar is still present, so
                        // only the center screen is rebuilt.
                        itemClicked(1); // Counter  of 0
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(100);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                                            startMain.addCategory(Intent.CATEGORY_HOME);
                                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(startMain);
                                        }
                                    });
                                } catch (Exception e1) {
                                    e1.getMessage();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }
                            }
                        }).start();

                    }

                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });
    }
    /**
     * The anchored adaptive banner takes a width in dp, derived as pixels divided by density. For
     * example, 1080 px at density 3.0 gives 360 dp. As a side effect this stores the density in
     * screenDensity.
     */
    private AdSize getAdSize() {
        //Determine the screen width (less decorations) to use for the ad width
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int screenHeight = outMetrics.heightPixels;

        this.screenDensity = outMetrics.density;

        // The cast truncates, so 1079 px at density 3.0 gives 359 dp rather than 359.67.
        int adWidth = (int) (widthPixels / density);

        //Return the optimal size depends on the orientation
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * The AdView is built, sized and placed in adFr only on the first call. Every call, including
     * the first, then requests an ad. An AdView accepts its size only once and needs it before
     * loadAd, which is why the sizing sits inside the null check.
     */
    public void loadAD() {
        try {
            if (mAdView == null) {
                mAdView = new AdView(this);
                mAdView.setAdUnitId(getString(R.string.myBannerAdId));
                this.adUiHeight = 0;

                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLoaded() {
                        // The loaded ad has not been laid out when this callback fires. Measuring
                        // after a 100 ms wait, on the main thread, avoids reading a height of 0.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(100);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                adUiHeight = mAdView.getMeasuredHeight();
                                            } catch (Exception e) { e.getMessage(); }
                                        }
                                    });
                                } catch (Exception e1) { e1.getMessage(); }
                            }
                        }).start();
                    }
                });

                AdSize adSize = getAdSize();
                mAdView.setAdSize(adSize);
                // Clearing adFr first keeps this AdView as its only child.
                adFr.removeAllViews();
                adFr.addView(mAdView);
            }
            // The request is built on a worker thread, and loadAd is posted back to the main
            // thread where the AdView was created. Any error message from loadAd is shown as a
            // toast.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        final AdRequest adRequest = new AdRequest.Builder().build();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mAdView.loadAd(adRequest);
                                } catch (Exception e) {
                                    String msg = e.getMessage();
                                    showToast(msg);
                                }
                            }
                        });
                    } catch (Exception e1) {
                        e1.getMessage();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }
            }).start();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Reads IFData/settings.txt into the four setting fields. If the file is empty, or any key is
     * missing, the defaults are used and the file is rewritten. On any exception all four fields
     * are reset to defaults, nothing is written, and the object parsed so far (possibly empty) is
     * returned.
     */
    public JSONObject readSettings() {
        JSONObject jsonO = new JSONObject();
        boolean bResave = false;
        try {
            String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IFData/settings.txt";
            // The null check below comes after replace, so a null from readFromFile would already
            // have thrown and landed in the catch with default values.
            String myData = FileHelper.readFromFile(fileName).replace("\n", ""); // For .json file
            String decryptContent = "";

            if (myData!=null && myData.length()>0) {
                decryptContent = AesIoHelper.Decrypt(myData);
                jsonO = JsonHelper.getJson(decryptContent);

                // Values are stored as strings. A non-numeric value throws NumberFormatException,
                // and the catch then resets all four fields, including any already parsed, and
                // skips the rewrite.
                if (jsonO.has("FastingHr")) { this.FastingHrSettings = Integer.parseInt(jsonO.getString("FastingHr")); }
                else { FastingHrSettings = 10; bResave = true; }

                if (jsonO.has("FastingModeIndex")) { this.FastingModeIndex = Integer.parseInt(jsonO.getString("FastingModeIndex")); }
                else { FastingModeIndex = 4; bResave = true; }

                if (jsonO.has("CustomTime")) { this.CustomTime = Integer.parseInt(jsonO.getString("CustomTime")); }
                else { CustomTime = 10; bResave = true; }

                if (jsonO.has("ShowingDays")) { this.ShowingDays = Integer.parseInt(jsonO.getString("ShowingDays")); }
                else { ShowingDays = 7; bResave = true; }

            } else {
                this.FastingHrSettings = 10;
                this.FastingModeIndex = 4;
                this.CustomTime = 10;
                this.ShowingDays = 7;   // Showing Last 7 days.
                bResave = true;
            }

            // The rewrite keeps only these four keys, so any other key in the file is dropped. For
            // example, a file holding only FastingHr "16" is rewritten with 16, 4, 10 and 7.
            if (bResave) {
                jsonO = new JSONObject();
                jsonO.put("FastingHr",String.valueOf(this.FastingHrSettings));
                jsonO.put("FastingModeIndex",String.valueOf(this.FastingModeIndex));
                jsonO.put("CustomTime",String.valueOf(this.CustomTime));
                jsonO.put("ShowingDays",String.valueOf(this.ShowingDays));
                String content = jsonO.toString();

                FileHelper.writeIntoFile(AesIoHelper.Encrypt(content), Environment.getExternalStorageDirectory().getAbsolutePath() + "/IFData/settings.txt");
            }
        } catch (Exception e) {
            this.FastingHrSettings = 10;
            FastingModeIndex = 4;
            CustomTime = 10;
            ShowingDays = 7;
            Log.d("readSettings()", e.getMessage());
        }
        return jsonO;
    }

    public void testFunc(String t) {
        String s = "ABCD" + "GHI";
        if(s.contains("12")) {
        }
    }
    /**
     * Goes through readSettings first, which may itself rewrite the file with defaults. If the
     * value cannot be parsed as an int, the field and the file stay unchanged, but the static jObj
     * already holds the new string.
     */
    public void saveShowingDaysSettings(String sShowingDays) {
        try {
            jObj = readSettings();
            jObj.put("ShowingDays",sShowingDays);
            this.ShowingDays = Integer.parseInt(sShowingDays);
            FileHelper.writeIntoFile(AesIoHelper.Encrypt(jObj.toString()), Environment.getExternalStorageDirectory().getAbsolutePath() + "/IFData/settings.txt");
        } catch (Exception e) {
            Log.d("saveSettings()", e.getMessage());
        }
    }
    /**
     * The three values are parsed in order after being put into jObj. If, say, sFastingModeIndex
     * is not numeric, FastingHrSettings has already changed in memory but nothing is written to
     * the file.
     */
    public void saveSettings(String sFastingHr, String sFastingModeIndex, String sCustomTime) {
        try {
            jObj = readSettings();
            jObj.put("FastingHr",sFastingHr);
            jObj.put("FastingModeIndex",sFastingModeIndex);
            jObj.put("CustomTime",sCustomTime);

            this.FastingHrSettings = Integer.parseInt(sFastingHr);
            this.FastingModeIndex = Integer.parseInt(sFastingModeIndex);
            this.CustomTime = Integer.parseInt(sCustomTime);

            FileHelper.writeIntoFile(AesIoHelper.Encrypt(jObj.toString()), Environment.getExternalStorageDirectory().getAbsolutePath() + "/IFData/settings.txt");
        } catch (Exception e) {
            Log.d("saveSettings()", e.getMessage());
        }
    }
    /**
     * A year with no file gives an empty array. A year file that can't be read back gives null, so
     * that no save rewrites it with only the new entry.
     */
    public JSONArray readAllRec(String sYear) {
        JSONArray jsonArray = new JSONArray();
        String decryptContent = "";
        // A day string's first four characters choose the file, so each year's records live in
        // their own file under IFData.
        String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IFData/" + sYear + ".txt";
        try {
            String myData = FileHelper.readFromFile(fileName).replace("\n", ""); // For .json file
            decryptContent = AesIoHelper.Decrypt(myData);
            jsonArray = JsonHelper.getJsonArray(decryptContent);
        } catch (Exception e) {
            Log.d("readSettings()", e.getMessage());
            // A missing file has length 0, so the empty array from above is returned. An existing
            // non-empty file that fails to read or parse gives null instead, and a caller's next
            // call on that array throws into its own catch before anything is written.
            if (new File(fileName).length() > 0) jsonArray = null;
        }
        return jsonArray;
    }
    /**
     * Reloads from the file only when forced, when sYear differs from PreviYear, or when the
     * cached first entry's Day does not start with sYear. Otherwise it returns the cached array
     * without touching storage. Save methods do not update the cache, so a save shows up here only
     * after a forced read or a change of year. On failure the old cache and PreviYear stay as they
     * were.
     */
    public JSONArray readThenKeepAllRec(String sYear, boolean ifForceRead) {
        try {
            if (ifForceRead || (!this.PreviYear.equals(sYear)) || (this.jArrayOfYear.length()>0 && (!sYear.equals(this.jArrayOfYear.getJSONObject(0).getString("Day").substring(0,4))))) {
                String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IFData/" + sYear + ".txt";
                String myData = FileHelper.readFromFile(fileName).replace("\n", ""); // For .json file
                String decryptContent = AesIoHelper.Decrypt(myData);
                this.jArrayOfYear = JsonHelper.getJsonArray(decryptContent);
                this.PreviYear = sYear;
            }
        } catch (Exception e) {
            Log.d("readThenKeepAllRec()", e.getMessage());
        }
        return this.jArrayOfYear;
    }

// ========================  READ/SAVE => Current Fasting Record Starting Time ================
    public JSONObject readCurrentFastingRec() {
        // curr.txt holds at most one object with StartT. An empty file means no fast is running,
        // so StartFastingTime is set to null. On an exception StartFastingTime keeps its previous
        // value, and the returned object may be empty.
        JSONObject jsonO = new JSONObject();
        String decryptContent = "";
        try {
            String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IFData/curr.txt";
            String myData = FileHelper.readFromFile(fileName).replace("\n", ""); // For .json file
            if (!myData.isEmpty()) {
                decryptContent = AesIoHelper.Decrypt(myData);
                jsonO = JsonHelper.getJson(decryptContent);
                if (jsonO.has("StartT"))  this.StartFastingTime = this.TFormat.parse(jsonO.getString("StartT"));
                else this.StartFastingTime = null;
            } else {
                this.StartFastingTime = null;
            }
        } catch (Exception e) {
            Log.d("readCurrentRec()", e.getMessage());
        }
        return jsonO;
    }
    /**
     * Formatting the current time and parsing it back drops the milliseconds, so StartFastingTime
     * equals exactly what is stored in curr.txt.
     */
    public void saveCurrentStartFastingRec() {
        try {
            Date d = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat formatT = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
            String currentDay = sdf.format(d);
            String sTime = formatT.format(d);

            this.StartFastingTime = this.TFormat.parse(sTime);
            JSONObject jsonO = new JSONObject();
            jsonO.put("StartT", sTime);
            FileHelper.writeIntoFile(AesIoHelper.Encrypt(jsonO.toString()), Environment.getExternalStorageDirectory().getAbsolutePath() + "/IFData/curr.txt");
        } catch (Exception e) {
            Log.d("saveStTime()", e.getMessage());
        }
    }
    /**
     * Strings shorter than 19 characters return without any change. A string TFormat cannot parse
     * throws ParseException into the catch, leaving both the field and the file untouched.
     */
    public void saveStartFastingRec(String sTime) {
        try {
            if (sTime.isEmpty() || sTime.length()<19) return;
            this.StartFastingTime = this.TFormat.parse(sTime);
            JSONObject jsonO = new JSONObject();
            jsonO.put("StartT", sTime);
            FileHelper.writeIntoFile(AesIoHelper.Encrypt(jsonO.toString()), Environment.getExternalStorageDirectory().getAbsolutePath() + "/IFData/curr.txt");
        } catch (Exception e) {
            Log.d("saveStTime(time)", e.getMessage());
        }
    }
    /**
     * The file is emptied rather than deleted, so readCurrentFastingRec then takes its empty
     * branch. StartFastingTime is cleared only if the write did not throw.
     */
    public void deleteCurrentFastingRec() {
        try {
            FileHelper.writeIntoFile("", Environment.getExternalStorageDirectory().getAbsolutePath() + "/IFData/curr.txt");
            this.StartFastingTime = null;
        } catch (Exception e) {
            Log.d("deleteCurrFRec()", e.getMessage());
        }
    } // deleteCurrentFastingRec()


// ========================  Start to READ/SAVE all Fasting Records in List Format ================
    public void deleteFastingRec(String day, JSONObject fastingRec) {
        // Removes only the first record on that day whose StartT string equals the given one, and
        // writes the year file only when such a record was found.
        if (fastingRec == null) return;
        try {
            int foundRec = 0;
            // A day shorter than four characters throws StringIndexOutOfBoundsException here,
            // which the catch logs.
            String Year = day.substring(0, 4);
            JSONArray jArray = readAllRec(Year);
            int R = JsonHelper.findIndex(jArray, "Day", day);
            if (R > -1 && jArray.getJSONObject(R).has("FastingList") && (jArray.getJSONObject(R).getJSONArray("FastingList")) != null) {
                for (int f = 0; f < jArray.getJSONObject(R).getJSONArray("FastingList").length(); f++) {
                    if ((jArray.getJSONObject(R).getJSONArray("FastingList").getJSONObject(f).get("StartT").toString()).equals(fastingRec.get("StartT").toString())) {
                        // Breaking right after the removal means the shifted indexes are never
                        // visited.
                        jArray.getJSONObject(R).getJSONArray("FastingList").remove(f);
                        foundRec=1;
                        break;
                    }
                }
            }
            if (foundRec==1) {
                FileHelper.writeIntoFile(AesIoHelper.Encrypt(jArray.toString()),
                        Environment.getExternalStorageDirectory().getAbsolutePath() + "/IFData/" + Year + ".txt");
            }
        } catch (Exception e) {
            Log.d("deleteFastingRec()", e.getMessage());
        }
    } // deleteFastingRec()

    /**
     * Empties the FastingList of one day but keeps the day entry and its Weight, Fat and Muscle
     * values. The file is written only if the list had at least one record.
     */
    public void delete1DayFastingRec(String day) {
        try {
            boolean ifWriteFile = false;
            String sYear = day.substring(0, 4);
            JSONArray jArray = readAllRec(sYear);
            int R = JsonHelper.findIndex(jArray, "Day", day);
            if (R > -1 && jArray.getJSONObject(R).has("FastingList") && (jArray.getJSONObject(R).getJSONArray("FastingList")) != null && jArray.getJSONObject(R).getJSONArray("FastingList").length()>0) {
                // Removing from the highest index downward means each removal never shifts an
                // index still to be visited.
                for (int r = jArray.getJSONObject(R).getJSONArray("FastingList").length(); r > -1; r--) {
                    jArray.getJSONObject(R).getJSONArray("FastingList").remove(r);
                }
                ifWriteFile = true;
            }
            /// Write the data back.
            if (ifWriteFile) {
                FileHelper.writeIntoFile(AesIoHelper.Encrypt(jArray.toString()), Environment.getExternalStorageDirectory().getAbsolutePath() + "/IFData/" + sYear + ".txt");
            }
        } catch (Exception e) {
            Log.d("deleteFastingRec()", e.getMessage());
        }
    } // delete1DayFastingRec()

    // Save a list of Days with their Fasting Recs, merged into the yearly files.
    public void saveFastingRecs(JSONArray dayList) {
        // Holds the file contents of the year currently being merged. It is replaced whenever the
        // year changes from one dayList entry to the next.
        JSONArray jArray = new JSONArray();
        try {
            if (dayList == null || dayList.length()==0) return;
            String curYear = "";
            for(int d=0; d<dayList.length(); d++) {
                // Days need not be grouped by year. For the sequence year A, year B, year A, file
                // A is written after the first entry and read back, including that entry, before
                // the third entry is merged. Interleaving costs extra reads and writes, not data.
                if (!curYear.equals(dayList.getJSONObject(d).getString("Day").substring(0, 4))) {
                    curYear = dayList.getJSONObject(d).getString("Day").substring(0, 4);
                    jArray = readAllRec(curYear);
                }

                // A result of -1 means the year file has no entry for that day yet.
                int r = JsonHelper.findIndex(jArray, "Day", dayList.getJSONObject(d).getString("Day"));
                if (r > -1) {
                    if (jArray.getJSONObject(r).has("FastingList") && (jArray.getJSONObject(r).getJSONArray("FastingList")) != null) {
                        boolean ifUpdated = false;
                        for (int f = 0; f < jArray.getJSONObject(r).getJSONArray("FastingList").length(); f++) {
                            String tA = jArray.getJSONObject(r).getJSONArray("FastingList").getJSONObject(f).get("StartT").toString();
                            // Only the first record of the incoming day's FastingList is merged
                            // when the stored day already has a list. Any further records in that
                            // incoming list are ignored.
                            String tB = dayList.getJSONObject(d).getJSONArray("FastingList").getJSONObject(0).get("StartT").toString();
                            // A matching StartT string replaces the stored record, and the list is
                            // re-sorted by StartT because put appends at the end.
                            if (tA.equals(tB)) { // Update with new one.
                                jArray.getJSONObject(r).getJSONArray("FastingList").remove(f);
                                jArray.getJSONObject(r).getJSONArray("FastingList").put(dayList.getJSONObject(d).getJSONArray("FastingList").getJSONObject(0));
                                jArray.getJSONObject(r).put("FastingList",JsonHelper.jasonArrayOrderBy(jArray.getJSONObject(r).getJSONArray("FastingList"), "StartT"));
                                ifUpdated = true;
                                break;
                            }
                        }
                        if (!ifUpdated) {
                            jArray.getJSONObject(r).getJSONArray("FastingList").put(dayList.getJSONObject(d).getJSONArray("FastingList").getJSONObject(0));
                            jArray.getJSONObject(r).put("FastingList",JsonHelper.jasonArrayOrderBy(jArray.getJSONObject(r).getJSONArray("FastingList"), "StartT"));
                        }
                    } else {
                        // A stored day without a FastingList takes the whole incoming list as it
                        // is, without sorting.
                        jArray.getJSONObject(r).put("FastingList", dayList.getJSONObject(d).getJSONArray("FastingList"));
                    }
                } else {
                    // A day not yet in the file is appended whole, including any Weight, Fat or
                    // Muscle keys it carries.
                    jArray.put(dayList.getJSONObject(d));
                }

                // If the end of dayList[] is reached OR current year is different with next one (year is changed)
                if ((d == (dayList.length()-1)) || (!curYear.equals(dayList.getJSONObject(d+1).getString("Day").substring(0, 4)))) {
                    jArray = JsonHelper.jasonArrayOrderBy(jArray, "Day");
                    FileHelper.writeIntoFile(AesIoHelper.Encrypt(jArray.toString()),
                            Environment.getExternalStorageDirectory().getAbsolutePath() + "/IFData/" + curYear + ".txt");
                }
            }
        } catch (Exception e) {
            Log.d("saveFastingRecs()", e.getMessage());
        }
    } // saveFastingRecs()

    /** Save or Update one Fasting Record of a Day to the local storage **/
    public void saveFastingRec(String day, JSONObject fastingRec) {
        // Scans every row for an exact Day match. An existing record with the same StartT is
        // replaced, otherwise the record is appended, and a day not yet in the file gets a new
        // row. In each case the year is sorted by Day and the file is rewritten.
        if (fastingRec == null) return;
        try {
            String Year = day.substring(0, 4);
            JSONArray jArray = readAllRec(Year);
            boolean ifFound = false;

            for (int r = 0; r < jArray.length(); r++) {
                if ((jArray.getJSONObject(r).get("Day").toString()).equals(day)) {
                    // A matching day without a list gets a one-element list, and the break leaves
                    // the outer loop at once.
                    if (!jArray.getJSONObject(r).has("FastingList") || jArray.getJSONObject(r).getJSONArray("FastingList") == null) {
                        JSONArray list_of_jsonObj = new JSONArray();
                        list_of_jsonObj.put(fastingRec);
                        jArray.getJSONObject(r).put("FastingList", JsonHelper.jasonArrayOrderBy(list_of_jsonObj, "StartT"));
                        ifFound = true;
                        break;
                    }
                    for (int f = 0; f < jArray.getJSONObject(r).getJSONArray("FastingList").length(); f++) {
                        if ((jArray.getJSONObject(r).getJSONArray("FastingList").getJSONObject(f).get("StartT").toString()).equals(fastingRec.get("StartT").toString())) {
                            // put appends at the end, so sorting by StartT afterwards puts the
                            // replaced record back in its proper place.
                            jArray.getJSONObject(r).getJSONArray("FastingList").remove(f);
                            jArray.getJSONObject(r).getJSONArray("FastingList").put(fastingRec);
                            jArray.getJSONObject(r).put("FastingList", JsonHelper.jasonArrayOrderBy(jArray.getJSONObject(r).getJSONArray("FastingList"), "StartT"));
                            ifFound = true;
                            break;
                        }
                    }

                    if (!ifFound) { // If there's no existing record then just append to the end of listin the row.
                        jArray.getJSONObject(r).getJSONArray("FastingList").put(fastingRec);
                        jArray.getJSONObject(r).put("FastingList", JsonHelper.jasonArrayOrderBy(jArray.getJSONObject(r).getJSONArray("FastingList"), "StartT"));
                        ifFound = true;

                    }
                }
            }

            // No row had this day, so a new row is created holding only Day and the one record. It
            // has no Weight, Fat or Muscle keys.
            if (!ifFound) {
                JSONArray list_of_jsonObj = new JSONArray();
                list_of_jsonObj.put(fastingRec);
                JSONObject jO = new JSONObject();
                jO.put("Day", day);
                jO.put("FastingList",list_of_jsonObj);
                jArray.put(jO);
                ifFound = true;
            }

            if(ifFound) {
                // ifFound is true on every path that reaches here, so the write happens unless an
                // exception was thrown earlier.
                FileHelper.writeIntoFile(AesIoHelper.Encrypt(JsonHelper.jasonArrayOrderBy(jArray, "Day").toString()),
                        Environment.getExternalStorageDirectory().getAbsolutePath() + "/IFData/" + Year + ".txt");
            }
        } catch (Exception e) {
            Log.d("saveFastingRec()", e.getMessage());
        }
    }

// ========================  Start to READ/SAVE all Weight, Fat and Muscle in List Format ================
    public JSONObject getWFMRec(String day) {
        // Returns Day plus Weight, Fat and Muscle, with an empty string for any value the day
        // lacks or when the day has no row. If the day string is shorter than four characters the
        // substring throws before Day is added, and an empty object is returned.
        JSONObject jsonO = new JSONObject();
        try {
            String Year = day.substring(0, 4);
            JSONArray jArray = readAllRec(Year);
            jsonO.put("Day", day);

            int R = JsonHelper.findIndex(jArray, "Day", day);
            if (R > -1) {
                if (jArray.getJSONObject(R).has("Weight")) { jsonO.put("Weight", jArray.getJSONObject(R).get("Weight")); }
                else { jsonO.put("Weight", ""); }

                if (jArray.getJSONObject(R).has("Fat")) { jsonO.put("Fat", jArray.getJSONObject(R).get("Fat")); }
                else { jsonO.put("Fat", ""); }

                if (jArray.getJSONObject(R).has("Muscle")) { jsonO.put("Muscle", jArray.getJSONObject(R).get("Muscle")); }
                else { jsonO.put("Muscle", ""); }

            } else {
                jsonO.put("Weight", "");
                jsonO.put("Fat", "");
                jsonO.put("Muscle", "");
            }
        } catch (Exception e) {
            Log.d("saveWFMRec()", e.getMessage());
        }
        return jsonO;
    }
    /**
     * Same as getWFMRec but also copies FastingList. The key is set (possibly to an empty array)
     * only when the day has a row, so for a day with no row the returned object has no FastingList
     * key at all.
     */
    public JSONObject getDayRec(String day) {
        JSONObject jsonO = new JSONObject();
        try {
            String Year = day.substring(0, 4);
            JSONArray jArray = readAllRec(Year);
            jsonO.put("Day", day);

            int R = JsonHelper.findIndex(jArray, "Day", day);
            if (R > -1) {
                if (jArray.getJSONObject(R).has("Weight")) { jsonO.put("Weight", jArray.getJSONObject(R).get("Weight")); }
                else { jsonO.put("Weight", ""); }

                if (jArray.getJSONObject(R).has("Fat")) { jsonO.put("Fat", jArray.getJSONObject(R).get("Fat")); }
                else { jsonO.put("Fat", ""); }

                if (jArray.getJSONObject(R).has("Muscle")) { jsonO.put("Muscle", jArray.getJSONObject(R).get("Muscle")); }
                else { jsonO.put("Muscle", ""); }

                if (jArray.getJSONObject(R).has("FastingList") && (jArray.getJSONObject(R).getJSONArray("FastingList")) != null) {
                    jsonO.put("FastingList", jArray.getJSONObject(R).getJSONArray("FastingList"));
                }
                else { jsonO.put("FastingList", new JSONArray()); }

            } else {
                jsonO.put("Weight", "");
                jsonO.put("Fat", "");
                jsonO.put("Muscle", "");
            }
        } catch (Exception e) {
            Log.d("saveWFMRec()", e.getMessage());
        }
        return jsonO;
    }

    /**
     * Same result as getWFMRec but reads through the jArrayOfYear cache, so repeated calls within
     * one year read the file once unless ifForceRead is true.
     */
    public JSONObject getKeptWFMRec(String day, boolean ifForceRead) {
        JSONObject jsonO = new JSONObject();
        try {
            String Year = day.substring(0, 4);
            JSONArray jArray = readThenKeepAllRec(Year, ifForceRead);
            jsonO.put("Day", day);

            int R = JsonHelper.findIndex(jArray, "Day", day);
            if (R > -1) {
                if (jArray.getJSONObject(R).has("Weight")) { jsonO.put("Weight", jArray.getJSONObject(R).get("Weight")); }
                else { jsonO.put("Weight", ""); }

                if (jArray.getJSONObject(R).has("Fat")) { jsonO.put("Fat", jArray.getJSONObject(R).get("Fat")); }
                else { jsonO.put("Fat", ""); }

                if (jArray.getJSONObject(R).has("Muscle")) { jsonO.put("Muscle", jArray.getJSONObject(R).get("Muscle")); }
                else { jsonO.put("Muscle", ""); }

            } else {
                jsonO.put("Weight", "");
                jsonO.put("Fat", "");
                jsonO.put("Muscle", "");
            }
        } catch (Exception e) {
            Log.d("saveWFMRec()", e.getMessage());
        }
        return jsonO;
    }

    /**
     * Overwrites all three values, even with empty strings, and leaves any FastingList on that day
     * untouched. A day without a row gets a new row with no FastingList. ifRecExist is true on
     * both paths, so the file is always rewritten unless an exception occurs first.
     */
    public void saveWFMRec(String day, String weight, String fat, String muscle) {
        try {
            boolean ifRecExist = false;
            String Year = day.substring(0, 4);
            JSONArray jArray = readAllRec(Year);

            int R = JsonHelper.findIndex(jArray, "Day", day);
            if (R > -1) {
                jArray.getJSONObject(R).put("Weight", weight);
                jArray.getJSONObject(R).put("Fat", fat);
                jArray.getJSONObject(R).put("Muscle", muscle);
                ifRecExist = true;
            }
            if (!ifRecExist) {
                JSONObject jsonO = new JSONObject();
                jsonO.put("Day", day);
                jsonO.put("Weight", weight);
                jsonO.put("Fat", fat);
                jsonO.put("Muscle", muscle);
                jArray.put(jsonO);
                ifRecExist = true;
            }

            if (ifRecExist) {
                FileHelper.writeIntoFile(AesIoHelper.Encrypt(JsonHelper.jasonArrayOrderBy(jArray, "Day").toString()), Environment.getExternalStorageDirectory().getAbsolutePath() + "/IFData/" + Year + ".txt");
            }
        } catch (Exception e) {
            Log.d("saveWFMRec()", e.getMessage());
        }
    }

    /**
     * Maps the id to a center fragment and a bottom-bar index. Ids 0, 1 and anything unknown show
     * the counter, with 0 clearing the selection (-1) and the others selecting item 0. Ids 2, 3
     * and 4 select items 1, 2 and 3, and ids 5, 6 and 7 clear the selection. The selection change
     * is posted, so bottomBar must exist by the time the handler runs it.
     */
    public void itemClicked(long id) {
        Fragment myFragment;

        if (id == 0) { // 0=>Main Counter Fragment
            myFragment = new CounterFragment();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bottomBar.changeSelectedItem(-1);;
                }
            });
        } else if (id == 1) {  // 1=>記步 Counter Fragment
            myFragment = new CounterFragment();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bottomBar.changeSelectedItem(0);;
                }
            });
        } else if (id == 2) { // 2=>輸入 ----InputFragment
            myFragment = new InputFragment();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bottomBar.changeSelectedItem(1);;
                }
            });
        } else if (id == 3) { // 3=>歷史資訊 ----DisplayRecFragment
            myFragment = new DisplayRecFragment();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bottomBar.changeSelectedItem(2);;
                }
            });
        } else if (id == 4) { // 4=>設定 ----SettingsFragment.class
            myFragment = new SettingsFragment();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bottomBar.changeSelectedItem(3);;
                }
            });
        } else if (id == 5) { // For Recommand Fragment
            myFragment = new RecommandFragment();
            handler.post(new Runnable() {
                public void run() {
                    bottomBar.changeSelectedItem(-1);;
                }
            });
        } else if (id == 6) {  /// For EditStartTime Fragment
            myFragment = new EditStartTimeFragment();
             handler.post(new Runnable() {
                 public void run() {
                     bottomBar.changeSelectedItem(-1);;
                 }
             });
        } else if (id == 7) {  /// For ConfirmRec Fragment
            myFragment = new ConfirmRecTimeFragment();
            handler.post(new Runnable() {
                public void run() {
                    bottomBar.changeSelectedItem(-1);;
                }
            });

        } else { // Default is   1=>記步 Counter Fragment
            myFragment = new CounterFragment();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bottomBar.changeSelectedItem(0);;
                }
            });
        }
        
        FragmentTransaction transtion = getSupportFragmentManager().beginTransaction();
        // Old views are cleared from frame1 before replace removes the previous fragment.
        if (this.frame1 != null && this.frame1.getChildCount() > 0) {
            this.frame1.removeAllViews();
        }
        activeCenterFragments.clear();

        transtion.replace(R.id.frame1,myFragment);
        activeCenterFragments.add(myFragment);
        // Every switch is pushed onto the back stack, so a back press returns to the screen shown
        // before.
        transtion.addToBackStack(null);
        transtion.commit();
    } // itemClicked()
    
    /**
     * Uses the window token of the mainLayout view found in onCreate, so it relies on onCreate
     * having run first.
     */
    public void hideKeyboard() {

        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    public boolean ifLogin() {
        return ifLoginDone;
    }

    public void setIfLoginDone(boolean ifLogin) {
        ifLoginDone = ifLogin;
    }
    
    /**
     * The layout and the PopupWindow are created once and reused on later calls. The window is
     * sized to the full display in pixels and made focusable so that it takes input while shown.
     * The OK button's dismiss listener and the content view are looked up only once.
     */
    public void pop() {
        try {
            if (v_pop == null) {
                LayoutInflater lInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v_pop = lInflater.inflate(R.layout.mypop, null);
            }
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int intScWidth = size.x - 0;
            int intScHeight = size.y - 0;

            if (popWindow == null)
                popWindow = new PopupWindow(v_pop, intScWidth, intScHeight);
            popWindow.setFocusable(true);
            popWindow.setContentView(this.v_pop);
            popWindow.update();
            popWindow.showAtLocation((View) findViewById(R.id.main_frame), Gravity.CENTER, 0, 0);
            if (mOkBtn == null) {
                mOkBtn = (Button) this.v_pop.findViewById(R.id.btn_ok);
                mOkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (popWindow!=null) {
                                popWindow.dismiss();
                            }
                        } catch (Exception ignored) {}
                    }
                });
            }
            // mPopContent stays null until the first pop() call, so setPopContentTxt has no effect
            // before then.
            if (mPopContent == null) {
                mPopContent = (TextView) v_pop.findViewById(R.id.popContent);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }
    /**
     * Works the same way as pop(), using contract_popup and its btn_close button.
     */
    public void contractPop() {
        try {
            if (contract_pop == null) {
                LayoutInflater lInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                contract_pop = lInflater.inflate(R.layout.contract_popup, null);
            }
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int intScWidth = size.x - 0;
            int intScHeight = size.y - 0;

            if (contractPopWindow == null)
                contractPopWindow = new PopupWindow(contract_pop, intScWidth, intScHeight);
            contractPopWindow.setFocusable(true);
            contractPopWindow.setContentView(this.contract_pop);
            contractPopWindow.update();
            contractPopWindow.showAtLocation((View) findViewById(R.id.main_frame), Gravity.CENTER, 0, 0);
            if (contractOkBtn == null) {
                contractOkBtn = (Button) this.contract_pop.findViewById(R.id.btn_close);
                contractOkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (contractPopWindow!=null) {
                                contractPopWindow.dismiss();
                            }
                        } catch (Exception ignored) {}
                    }
                });
            }
            if (contractPopContent == null) {
                contractPopContent = (TextView) contract_pop.findViewById(R.id.popContent);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    } // END of contractPop() ==> ===

    /**
     * Works the same way as pop(), using privacy_popup and its btn_close button.
     */
    public void privacyPolicyPop() {
        try {
            if (privacy_pop == null) {
                LayoutInflater lInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                privacy_pop = lInflater.inflate(R.layout.privacy_popup, null);
            }
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int intScWidth = size.x - 0;
            int intScHeight = size.y - 0;

            if (privacyPopWindow == null)
                privacyPopWindow = new PopupWindow(privacy_pop, intScWidth, intScHeight);
            privacyPopWindow.setFocusable(true);
            privacyPopWindow.setContentView(this.privacy_pop);
            privacyPopWindow.update();
            privacyPopWindow.showAtLocation((View) findViewById(R.id.main_frame), Gravity.CENTER, 0, 0);
            if (privacyOkBtn == null) {
                privacyOkBtn = (Button) this.privacy_pop.findViewById(R.id.btn_close);
                privacyOkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (privacyPopWindow!=null) {
                                privacyPopWindow.dismiss();
                            }
                        } catch (Exception ignored) {}
                    }
                });
            }
            if (privacyPopContent == null) {
                privacyPopContent = (TextView) privacy_pop.findViewById(R.id.popContent);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    } // END of privacyPolicyPop() ==> ===

    /**
     * Reuses one full-screen, focusable cover window. Unlike the other popups, its text is
     * replaced with msg on every call, and it stays up until dismissCover is called.
     */
    public void cover(String msg) {
        try {
            if (v_cover == null) {
                LayoutInflater lInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v_cover = lInflater.inflate(R.layout.my_full_cover, null);
            }
            if (coverWindow == null)
                coverWindow = new PopupWindow(v_cover, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
            coverWindow.setFocusable(true);
            coverWindow.setContentView(this.v_cover);
            coverWindow.update();
            coverWindow.showAtLocation((View) findViewById(R.id.main_frame), Gravity.CENTER, 0, 0);
            if (mCoverContent == null) {
                mCoverContent = (TextView) v_cover.findViewById(R.id.coverContent);
            }
            mCoverContent.clearComposingText();
            mCoverContent.setText(msg);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public void dismissCover() {
        if (coverWindow != null) {
            coverWindow.dismiss();
        }
    }

    /**
     * Sets the text of the pop() window. It has no effect until pop() has found the content view
     * at least once.
     */
    public void setPopContentTxt(String text) {
        if (mPopContent != null) {
            mPopContent.clearComposingText();
            mPopContent.setText(text);
        }
    }

    /**
     * Uses LENGTH_LONG. loadAD calls this from a runnable posted to the main-thread handler.
     */
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    // Section for Test == Start ==================================
    private void buildSettings() {
    }
    // END -- Section for Test ==================================
}
