/*
 * Checks MainActivity's own duties: the first screen and bottom-bar highlighting, the banner slot,
 * and the encrypted settings and year files and how a new start reads them. It also covers merging
 * fasting lists into day records, the activity's popups and toast, and its answer to the
 * permission request. Files are read raw to check that they hold only hex, then decrypted to check
 * the JSON inside. Several tests call start() again to see what the next launch reads.
 */
package com.draritix.intermittentfasting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsCounterWithLitTimerTabAndWritesEncryptedDefaults() throws Exception {
        MainActivity activity = start();

        assertTrue(shown(activity) instanceof CounterFragment);
        // The timer tab is lit in bright yellow because the counter is the first screen.
        assertEquals(activity.getColor(R.color.colorBrightYellow), activity.bottomBar.timerStr.getCurrentTextColor());
        assertTrue(activity.adFr.getChildAt(0) instanceof AdView);
        // Sleeps and drains the looper so that the banner has loaded and been measured before
        // adUiHeight is compared.
        Thread.sleep(300);
        idle();
        assertEquals("the loaded banner is measured", activity.mAdView.getMeasuredHeight(), activity.adUiHeight);
        assertTrue(activity.adUiHeight > 0);
        String stored = file("settings.txt");
        // Encrypt gives a single hex line, so the stored file splits into one line and shows no
        // JSON key.
        assertEquals(1, stored.split("\n").length);
        assertFalse(stored.contains("FastingHr"));
        JSONObject settings = new JSONObject(decrypted("settings.txt"));
        // The defaults written on first start, a 10-hour goal and a 7-day period, are stored as
        // strings.
        assertEquals("10", settings.getString("FastingHr"));
        assertEquals("7", settings.getString("ShowingDays"));
    }

    @Test
    public void eachTabOpensItsScreenAndLightsItself() {
        MainActivity activity = start();
        BottomBarFragment bar = activity.bottomBar;
        LinearLayout[] tabs = {bar.inputFrame, bar.recordFrame, bar.settingsFrame, bar.timerFrame};
        TextView[] labels = {bar.inputStr, bar.recordStr, bar.settingsStr, bar.timerStr};
        Class<?>[] screens = {InputFragment.class, DisplayRecFragment.class, SettingsFragment.class, CounterFragment.class};

        // Each tab must show its screen and light only its own label, with the rest gray. The
        // timer tab comes last, so the loop also checks the return to the counter.
        for (int i = 0; i < tabs.length; i++) {
            tap(tabs[i]);
            assertEquals(screens[i], shown(activity).getClass());
            for (int j = 0; j < labels.length; j++) {
                int colour = activity.getColor(i == j ? R.color.colorBrightYellow : R.color.colorGray);
                assertEquals(screens[i].getSimpleName() + " tab " + j, colour, labels[j].getCurrentTextColor());
            }
        }
    }

    @Test
    public void savedValuesAreEncryptedAndReadByTheNextStart() throws Exception {
        start().saveWFMRec("2024-05-01", "70.5", "21", "33");

        // Records go into a file named by their year, and that file holds only cipher text.
        assertFalse(file("2024.txt").contains("Weight"));
        JSONObject read = start().getWFMRec("2024-05-01");
        assertEquals("70.5", read.getString("Weight"));
        assertEquals("33", read.getString("Muscle"));

        // Cutting off the last two hex characters removes one byte, so the cipher text is no
        // longer a whole number of 16-byte blocks and Decrypt throws.
        String stored = file("2024.txt").trim();
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IFData/2024.txt";
        FileHelper.writeIntoFile(stored.substring(0, stored.length() - 2), path);
        start().saveWFMRec("2024-05-02", "70", "21", "33");
        // Saving another 2024 day must leave the unreadable file unchanged, apart from the newline
        // that writeIntoFile adds.
        assertEquals("a year file that can't be read is not overwritten", stored.substring(0, stored.length() - 2) + "\n", file("2024.txt"));
    }

    @Test
    public void settingsWithMissingKeysGetDefaultsAndAreRewrittenWhole() throws Exception {
        // The settings file holds only FastingHr; the other keys must be filled with defaults and
        // the whole object saved back.
        FileHelper.writeIntoFile(AesIoHelper.Encrypt("{\"FastingHr\":\"18\"}"),
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/IFData/settings.txt");

        MainActivity activity = start();

        assertEquals(18, activity.FastingHrSettings);
        assertEquals(7, activity.ShowingDays);
        JSONObject settings = new JSONObject(decrypted("settings.txt"));
        assertEquals("18", settings.getString("FastingHr"));
        assertEquals("4", settings.getString("FastingModeIndex"));
        assertEquals("10", settings.getString("CustomTime"));
    }

    @Test
    public void fastingRecordsMergeIntoTheDayKeepingBodyValues() throws Exception {
        MainActivity activity = start();
        // Empty fat and muscle strings are accepted; only the weight is checked later.
        activity.saveWFMRec("2024-06-02", "65", "", "");
        // Three merges into one day: the first and third lists both start at 12:00:00. The result
        // has two entries: the 12:00:00 one ends at the third list's 15:00:00, and the 01:00:00
        // entry, saved second, comes first.
        activity.saveFastingRecs(new JSONArray("[{\"Day\":\"2024-06-02\",\"FastingList\":[{\"StartT\":\"12:00:00\",\"EndT\":\"13:30:00\"}]}]"));
        activity.saveFastingRecs(new JSONArray("[{\"Day\":\"2024-06-02\",\"FastingList\":[{\"StartT\":\"01:00:00\",\"EndT\":\"09:00:00\"}]}]"));
        activity.saveFastingRecs(new JSONArray("[{\"Day\":\"2024-06-02\",\"FastingList\":[{\"StartT\":\"12:00:00\",\"EndT\":\"15:00:00\"}]}]"));

        JSONObject day = activity.getDayRec("2024-06-02");
        assertEquals("65", day.getString("Weight"));
        JSONArray list = day.getJSONArray("FastingList");
        assertEquals(2, list.length());
        assertEquals("01:00:00", list.getJSONObject(0).getString("StartT"));
        assertEquals("15:00:00", list.getJSONObject(1).getString("EndT"));
    }

    @Test
    public void activityPopupsShowTheirTextAndCloseOnTheirButton() {
        MainActivity activity = start();

        // pop opens the message popup and setPopContentTxt fills it; the OK button closes it.
        activity.pop();
        activity.setPopContentTxt("請先輸入日期");
        assertTrue(activity.popWindow.isShowing());
        assertEquals("請先輸入日期", activity.mPopContent.getText().toString());
        activity.mOkBtn.performClick();
        assertFalse(activity.popWindow.isShowing());

        activity.contractPop();
        assertTrue(activity.contractPopWindow.isShowing());
        assertTrue(activity.contractPopContent.getText().length() > 0);
        activity.contractOkBtn.performClick();
        assertFalse(activity.contractPopWindow.isShowing());

        activity.privacyPolicyPop();
        assertTrue(activity.privacyPopWindow.isShowing());
        assertTrue(activity.privacyPopContent.getText().length() > 0);
        activity.privacyOkBtn.performClick();
        assertFalse(activity.privacyPopWindow.isShowing());

        // The cover shows the given text until dismissCover closes it.
        activity.cover("讀取中...");
        assertTrue(activity.coverWindow.isShowing());
        assertEquals("讀取中...", activity.mCoverContent.getText().toString());
        activity.dismissCover();
        assertFalse(activity.coverWindow.isShowing());

        activity.showToast("已儲存");
        assertEquals("已儲存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionsAnswerRereadsFilesShowsCounterAndToastsWhenDenied() throws Exception {
        MainActivity activity = start();
        tap(activity.bottomBar.settingsFrame);
        // A second activity writes a 20-hour goal and a running fast to the shared files, which
        // the first activity has not read yet.
        MainActivity other = start();
        other.saveSettings("20", "2", "10");
        other.saveCurrentStartFastingRec();

        // With request code 200 and the first of activity.perms denied, the activity rereads the
        // settings and the running fast, shows the counter and toasts the denial.
        activity.onRequestPermissionsResult(200, activity.perms,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();

        assertEquals("無法讀寫檔案會造成功能錯誤...", ShadowToast.getTextOfLatestToast());
        assertEquals(20, activity.FastingHrSettings);
        assertNotNull(activity.StartFastingTime);
        assertTrue(shown(activity) instanceof CounterFragment);

        tap(activity.bottomBar.settingsFrame);
        // Empty arrays, as given when the request is interrupted, are handled like a denial and
        // also bring back the counter.
        activity.onRequestPermissionsResult(200, new String[0], new int[0]);
        idle();
        assertTrue("an interrupted request counts as denied", shown(activity) instanceof CounterFragment);
    }
}
