/*
 * Shared base for the app's Robolectric tests. start() builds and sets up a MainActivity, records
 * its controller and drains the main looper, and stopActivities tears down every started activity
 * after each test. Helpers tap views and drain the looper, fetch the fragment shown in frame1, and
 * read files under IFData/ on external storage, raw or decrypted. Others build day and time
 * strings relative to today for typing into the app's six-field date-time forms.
 */
package com.draritix.intermittentfasting;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity as its host does; each test gets its own empty external storage. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Parses and formats the full start and end times that the tests compare with the app's own
     * text.
     */
    static final SimpleDateFormat TIME = new SimpleDateFormat(Consts.TimeFormat);

    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        // Runs the main-looper work posted during setup before the activity is handed back.
        idle();
        return controller.get();
    }

    /** Stops the counter's refresh threads with their activities. */
    @After
    public void stopActivities() {
        for (ActivityController<MainActivity> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View view) {
        view.performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(MainActivity activity) {
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.frame1);
    }

    static String file(String name) {
        return FileHelper.readFromFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/IFData/" + name);
    }

    static String decrypted(String name) throws Exception {
        // The stored file can end with a newline, which must be removed before the hex is decoded.
        return AesIoHelper.Decrypt(file(name).replace("\n", ""));
    }

    /** "yyyy-MM-dd", days before today. */
    static String day(int daysAgo) {
        Calendar day = Calendar.getInstance();
        // Calendar.add moves by calendar days, so month borders come out right: one day before
        // March 1 is the last day of February.
        day.add(Calendar.DATE, -daysAgo);
        return new SimpleDateFormat(Consts.DayTimeFormat).format(day.getTime());
    }

    /** "yyyy-MM-dd_HH:mm:ss" at the given time of day, days before today. */
    static String daysAgo(int days, String time) {
        return day(days) + "_" + time;
    }

    /** Types a "yyyy-MM-dd_HH:mm:ss" time into the six fields of a date-time form. */
    static void type(String time, EditText year, EditText month, EditText day, EditText hour, EditText minute, EditText sec) {
        // Offsets follow yyyy-MM-dd_HH:mm:ss: year 0-4, month 5-7, day 8-10, hour 11-13, minute
        // 14-16, second 17-19.
        year.setText(time.substring(0, 4));
        month.setText(time.substring(5, 7));
        day.setText(time.substring(8, 10));
        hour.setText(time.substring(11, 13));
        minute.setText(time.substring(14, 16));
        sec.setText(time.substring(17, 19));
    }
}
