/*
 * Drives the input, records and settings screens through their bottom-bar tabs and checks both the
 * views and what MainActivity saved. Body values and fasting lists are written directly through
 * MainActivity's save methods before a screen opens, so each screen reads them fresh. The records
 * chart is checked for its axis labels, bar count, tapped day and period stepping, including a
 * daylight-saving week in a locale with a decimal comma. The settings tests check the stored
 * ShowingDays and the editing and deleting of one day's fasts.
 */
package com.draritix.intermittentfasting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The input, records and settings screens, reached by their tabs. */
public class BodyDataScreensTest extends AppTestBase {

    @Test
    public void inputSavesTheDayAndStepsBetweenDays() throws Exception {
        MainActivity activity = start();
        tap(activity.bottomBar.inputFrame);
        InputFragment input = shown(activity);
        // The month is typed without a leading zero; the zero-padded 03 read back after stepping
        // shows that the screen rewrites the date it loads.
        input.yearTxt.setText("2024");
        input.monthTxt.setText("3");
        input.dayTxt.setText("10");
        input.weightTxt.setText("60.5");
        input.fatTxt.setText("20");
        input.muscleTxt.setText("30");
        tap(input.btn_save);

        assertEquals("資料存入成功!", input.popContent.getText().toString());
        assertEquals("60.5", activity.getWFMRec("2024-03-10").getString("Weight"));
        // Stepping to an unsaved day clears the body fields, and stepping back reloads the values
        // saved for the 10th.
        tap(input.toNextDay);
        assertEquals("11", input.dayTxt.getText().toString());
        assertEquals("", input.weightTxt.getText().toString());
        tap(input.toPreviDay);
        assertEquals("03", input.monthTxt.getText().toString());
        assertEquals("60.5", input.weightTxt.getText().toString());
        assertEquals("30", input.muscleTxt.getText().toString());

        // With the day field empty, the save must stop and show a message in place of the success
        // text.
        input.dayTxt.setText("");
        tap(input.btn_save);
        assertEquals("未輸入完整日期，請確認輸入日期", input.popContent.getText().toString());
    }

    @Test
    public void recordsChartTheDataShiftPeriodsAndShowATappedDay() throws Exception {
        MainActivity activity = start();
        String today = day(0);
        activity.saveWFMRec(day(2), "60", "20", "30");
        activity.saveWFMRec(day(1), "62", "22", "31");
        activity.saveWFMRec(today, "64", "24", "32");
        activity.saveFastingRecs(new JSONArray().put(new JSONObject()
                .put("Day", day(1))
                .put("FastingList", new JSONArray("[{\"StartT\":\"08:00:00\",\"EndT\":\"20:00:00\"}]"))));
        tap(activity.bottomBar.recordFrame);
        DisplayRecFragment records = shown(activity);

        // The default period is seven days, today plus the six before it, so the period starts six
        // days back.
        String start = day(6);
        assertEquals(start, records.startPeriodTxt.getText().toString());
        assertEquals(today, records.endPeriodTxt.getText().toString());
        // The weight labels run from the highest value, 64, to the lowest, 60, with their midpoint
        // 62 in between, all with two decimals.
        assertEquals("64.00", records.weightTopTxt.getText().toString());
        assertEquals("62.00", records.weightMiddleTxt.getText().toString());
        assertEquals("60.00", records.weightBottomTxt.getText().toString());
        assertEquals("24.00", records.fatTopTxt.getText().toString());
        assertEquals("30.00", records.muscleBottomTxt.getText().toString());
        // Only day(1) has a finished fast, so the bar chart holds one bar.
        assertEquals(1, ((BarChartView) records.canvasBarLayout.getChildAt(0)).points.size());

        // A touch at canvasW - 1 lands on the right edge, which is the last shown day (today), so
        // today's saved values fill the selected-day fields.
        records.canvasBarLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, records.canvasW - 1, 1, 0));
        assertEquals("64", records.selectedDayWeight.getText().toString());
        assertEquals("24", records.selectedDayFat.getText().toString());
        assertEquals("32", records.selectedDayMuscle.getText().toString());

        // Stepping back a period makes the old start the new end and puts the new start six days
        // before it; no values are saved in that range, and the top label reads 100.00.
        tap(records.toPreviPeriod);
        assertEquals(start, records.endPeriodTxt.getText().toString());
        assertEquals(day(12), records.startPeriodTxt.getText().toString());
        assertEquals("100.00", records.weightTopTxt.getText().toString());
        tap(records.toNextPeriod);
        assertEquals(today, records.endPeriodTxt.getText().toString());
        assertEquals("64.00", records.weightTopTxt.getText().toString());

        // A fast started eight days ago and still running is drawn on every shown day, so the
        // seven days each get a bar on top of the finished one.
        activity.saveStartFastingRec(daysAgo(8, "10:00:00"));
        tap(activity.bottomBar.recordFrame);
        records = shown(activity);
        assertEquals("a running bar on each shown day", 1 + 7, ((BarChartView) records.canvasBarLayout.getChildAt(0)).points.size());
    }

    @Test
    public void chartsStepByCalendarDaysAcrossDaylightSavingInACommaLocale() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        // New York leaves daylight saving on 2025-11-02, inside the week before 2025-11-05, so
        // that week has a 25-hour day. Stepping by calendar days must still land exactly on
        // 2025-10-30.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // The German locale writes decimals with a comma, so the axis labels read 64,00 and 60,00.
        Locale.setDefault(Locale.GERMANY);
        try {
            MainActivity activity = start();
            activity.saveWFMRec("2025-11-04", "60", "20", "30");
            activity.saveWFMRec("2025-11-05", "64", "24", "32");
            activity.saveFastingRecs(new JSONArray().put(new JSONObject().put("Day", "2025-11-05")
                    .put("FastingList", new JSONArray("[{\"StartT\":\"08:00:00\",\"EndT\":\"20:00:00\"}]"))));
            tap(activity.bottomBar.recordFrame);
            DisplayRecFragment records = shown(activity);
            records.startPeriodTxt.setText("2025-11-05");
            tap(records.toPreviPeriod);

            assertEquals("2025-10-30", records.startPeriodTxt.getText().toString());
            assertEquals("64,00", records.weightTopTxt.getText().toString());
            assertEquals("60,00", records.weightBottomTxt.getText().toString());
            assertEquals(1, ((BarChartView) records.canvasBarLayout.getChildAt(0)).points.size());
        } finally {
            // Restores the JVM-wide defaults so that later tests run in their usual time zone and
            // locale.
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }

    @Test
    public void settingsSaveDaysBrowseSaveAndDeleteADaysFasts() throws Exception {
        MainActivity activity = start();
        // Starting a fast first makes the settings screen report a running fast on today's page.
        tap(((CounterFragment) shown(activity)).startBtn);
        String yesterday = day(1);
        activity.saveWFMRec(yesterday, "70", "25", "35");
        activity.saveFastingRecs(new JSONArray().put(new JSONObject().put("Day", yesterday)
                .put("FastingList", new JSONArray("[{\"StartT\":\"01:00:00\",\"EndT\":\"09:00:00\"}]"))));
        tap(activity.bottomBar.settingsFrame);
        SettingsFragment settings = shown(activity);

        assertTrue(settings.fastingNowTxt.getText().toString().startsWith("目前正在斷食..."));
        // The 15-day button sets ShowingDays both in memory and in the encrypted settings file.
        tap(settings.periodSet15Btn);
        assertEquals(15, activity.ShowingDays);
        assertEquals("15", new JSONObject(decrypted("settings.txt")).getString("ShowingDays"));

        // Stepping to yesterday shows its saved weight and finished fast; the running-fast line is
        // empty on a day other than today.
        tap(settings.toPreviDay);
        assertEquals("70", settings.weightTxt.getText().toString());
        assertEquals("01:00:00 ~ 09:00:00\n", settings.fastingRecTxt.getText().toString());
        assertEquals("", settings.fastingNowTxt.getText().toString());
        settings.weightTxt.setText("69");
        tap(settings.btn_save);
        assertEquals("資料存入成功!", settings.popContent.getText().toString());

        // Delete first opens a confirm popup showing the day of the month, the last two characters
        // of yyyy-MM-dd.
        tap(settings.btn_deleteFastingRec);
        assertTrue(settings.popWindow_deleteFTimeRec.isShowing());
        assertEquals(yesterday.substring(8), settings.dayNowTxt.getText().toString());
        tap(settings.btn_pop_delete_ok);
        // Only the fasting list is emptied; the weight of 69 saved just before stays in the day
        // record.
        JSONObject day = activity.getDayRec(yesterday);
        assertEquals(0, day.getJSONArray("FastingList").length());
        assertEquals("69", day.getString("Weight"));
        assertEquals(yesterday + "\n斷食時間紀錄已刪除!", settings.popContent.getText().toString());
        assertEquals("無已結束之斷食紀錄\n", settings.fastingRecTxt.getText().toString());
    }

    @Test
    public void settingsReplaceAnUnknownNumberOfDaysWith31() throws Exception {
        MainActivity activity = start();
        // A ShowingDays of 10 is not a value the settings screen knows, so opening the screen
        // replaces it with 31 and saves that.
        activity.saveShowingDaysSettings("10");
        tap(activity.bottomBar.settingsFrame);

        assertEquals(31, activity.ShowingDays);
        assertEquals("31", new JSONObject(decrypted("settings.txt")).getString("ShowingDays"));
    }
}
