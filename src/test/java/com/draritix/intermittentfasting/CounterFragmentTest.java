/*
 * Drives the counter screen: the goal buttons and custom-hours field, starting a fast, editing its
 * start time, finishing it through the confirm screen, its popups and the recommend screen. Each
 * fast is checked both on screen and in the decrypted curr.txt and the day records that
 * MainActivity keeps. A second start() shows what the next launch reads. Several tests sleep
 * briefly and then drain the looper, so the counter's refresh threads can post an update before
 * the shown duration is read.
 */
package com.draritix.intermittentfasting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.view.KeyEvent;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CounterFragmentTest extends AppTestBase {

    /**
     * Set by openCounter in each test that calls it.
     */
    private MainActivity activity;
    private CounterFragment counter;

    private void openCounter() {
        activity = start();
        counter = shown(activity);
    }

    @Test
    public void goalPillsAndCustomFieldSaveTheGoalForTheNextStart() {
        openCounter();
        // A goal button shows its hours at once and saves them, so a newly started activity reads
        // 18.
        tap(counter.fasting18Btn);
        assertEquals("18小時", counter.showSetTime.getText().toString());
        assertEquals(18, start().FastingHrSettings);

        // Enter on an empty custom field sets it to one hour; a typed 0 is likewise raised to 1
        // when the custom button is tapped.
        counter.customTimeTxt.setText("");
        counter.customTimeTxt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("1", counter.customTimeTxt.getText().toString());
        assertEquals("1小時", counter.showSetTime.getText().toString());
        counter.customTimeTxt.setText("0");
        tap(counter.fastingCustomBtn);
        assertEquals("1", counter.customTimeTxt.getText().toString());

        // The custom goal is saved as mode index 4 together with its hour count, and a new start
        // reads both back.
        MainActivity restarted = start();
        assertEquals(1, restarted.FastingHrSettings);
        assertEquals(4, restarted.FastingModeIndex);
        assertEquals(1, restarted.CustomTime);
    }

    @Test
    public void startSavesTheFastShowsItsTimesAndSwapsTheButtons() throws Exception {
        openCounter();
        tap(counter.fasting16Btn);
        tap(counter.startBtn);

        // The start time is read back from the encrypted running-fast file and must match the one
        // on screen.
        String startT = new JSONObject(decrypted("curr.txt")).getString("StartT");
        assertEquals(startT, counter.startT.getText().toString());
        Calendar endAt = Calendar.getInstance();
        endAt.setTime(TIME.parse(startT));
        // The end is the start plus the 16-hour goal, e.g. 2024-01-01_20:00:00 ends at
        // 2024-01-02_12:00:00, split across the date and time views.
        endAt.add(Calendar.HOUR, 16);
        assertEquals(TIME.format(endAt.getTime()), counter.endAtDate.getText() + "_" + counter.endAtTime.getText());
        assertFalse(counter.startBtn.isEnabled());
        assertTrue(counter.finishBtn.isEnabled());
        // Gives the refresh threads time to post an update before the looper runs it.
        Thread.sleep(300);
        idle();
        assertTrue(counter.showDuration.getText().toString().startsWith("00 : 00 : 0"));
        assertEquals(5, counter.progressBar.getProgress());

        // Goal buttons are ignored while a fast runs, so the stored goal stays at 16.
        tap(counter.fasting20Btn);
        assertEquals("a goal change during a fast is ignored", 16, activity.FastingHrSettings);
        // A new activity reads the running fast back and shows it as still open.
        CounterFragment resumed = shown(start());
        assertEquals(startT, resumed.startT.getText().toString());
        assertTrue(resumed.finishBtn.isEnabled());
    }

    @Test
    public void editedStartTimeIsSavedAndTheCounterCountsFromIt() throws Exception {
        openCounter();
        tap(counter.fasting16Btn);
        tap(counter.startBtn);
        tap(counter.startTimeTxt);
        EditStartTimeFragment edit = shown(activity);
        // Two hours before now, in the same format as the stored start times.
        String twoHoursAgo = TIME.format(new Date(System.currentTimeMillis() - 2 * 3600000L));
        type(twoHoursAgo, edit.yearTxt, edit.monthTxt, edit.dayTxt, edit.hourTxt, edit.minuteTxt, edit.secTxt);
        tap(edit.btn_confirm_editStTime);

        assertEquals(twoHoursAgo, new JSONObject(decrypted("curr.txt")).getString("StartT"));
        CounterFragment back = shown(activity);
        Thread.sleep(300);
        idle();
        // Duration reads hours : minutes : seconds, so a start two hours back shows 02 : 00 : 0x
        // once a tick has run.
        assertTrue(back.showDuration.getText().toString().startsWith("02 : 00 : 0"));
        // Two hours of a 16-hour goal is 12.5 percent, shown as 12 %.
        assertEquals("12 %", back.showTimePercent.getText().toString());
    }

    @Test
    public void badOrFutureStartTimeShowsAMessageAndSavesNothing() throws Exception {
        openCounter();
        tap(counter.startBtn);
        String saved = decrypted("curr.txt");
        tap(counter.editStartTimeBtn);
        EditStartTimeFragment edit = shown(activity);

        // Hour 25 is out of range, so confirming shows the bad-time message, and the OK button
        // closes it.
        edit.hourTxt.setText("25");
        tap(edit.btn_confirm_editStTime);
        assertTrue(edit.popWindowOfOk.isShowing());
        assertEquals("您輸入的時間有誤，請再次確認", edit.popContentOfOk.getText().toString());
        tap(edit.btn_ok_ForOkPop);
        assertFalse(edit.popWindowOfOk.isShowing());

        // A start one day ahead is refused for being later than now.
        String tomorrow = TIME.format(new Date(System.currentTimeMillis() + 24 * 3600000L));
        type(tomorrow, edit.yearTxt, edit.monthTxt, edit.dayTxt, edit.hourTxt, edit.minuteTxt, edit.secTxt);
        tap(edit.btn_confirm_editStTime);
        assertEquals("開始時間不可比現在時間還晚，請再次確認", edit.popContentOfOk.getText().toString());
        // February 30 of last year must be refused as a day outside the month and not roll over
        // into March.
        type((Calendar.getInstance().get(Calendar.YEAR) - 1) + "-02-30_10:00:00",
                edit.yearTxt, edit.monthTxt, edit.dayTxt, edit.hourTxt, edit.minuteTxt, edit.secTxt);
        tap(edit.btn_confirm_editStTime);
        assertEquals("a day outside the month", "您輸入的時間有誤，請再次確認", edit.popContentOfOk.getText().toString());
        // None of the refused inputs changed curr.txt, and the edit screen stays open.
        assertEquals(saved, decrypted("curr.txt"));
        assertTrue(shown(activity) instanceof EditStartTimeFragment);
    }

    @Test
    public void leavingAndReturningEndsTheOldRefreshLoops() throws Exception {
        // Built here rather than through start() because the test needs the controller itself to
        // pause, resume and finally destroy the activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        counter = shown(controller.get());
        Set<Thread> loops = new HashSet<>();
        // Threads that were alive before the tap are removed from the set, leaving the threads
        // that the start button began.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        tap(counter.startBtn);
        loops.addAll(Thread.getAllStackTraces().keySet());
        loops.removeAll(before);

        // Leaving and returning must end the first visit's loops; join waits up to two seconds for
        // each one.
        controller.pause().stop().start().resume();
        idle();
        for (Thread loop : loops) {
            loop.join(2000);
            assertFalse("a loop of the first visit still runs", loop.isAlive());
        }
        // Both running flags are true again after the resume.
        assertTrue(counter.thrSecRunning && counter.thrMinRunning);
        // Destroyed here because start() did not record this controller for the @After method.
        controller.pause().stop().destroy();
    }

    /**
     * Taps finish, types both times into the confirm screen's twelve fields and confirms; the
     * caller checks the outcome.
     */
    private ConfirmRecTimeFragment finishAs(String startTime, String endTime) {
        tap(counter.finishBtn);
        ConfirmRecTimeFragment confirm = shown(activity);
        type(startTime, confirm.yearStTxt, confirm.monthStTxt, confirm.dayStTxt, confirm.hourStTxt, confirm.minuteStTxt, confirm.secStTxt);
        type(endTime, confirm.yearEndTxt, confirm.monthEndTxt, confirm.dayEndTxt, confirm.hourEndTxt, confirm.minuteEndTxt, confirm.secEndTxt);
        tap(confirm.btn_confirm_confirmRecTime);
        return confirm;
    }

    @Test
    public void finishSavesOneRecordPerCalendarDayAndEmptiesTheRunningFast() throws Exception {
        openCounter();
        tap(counter.fasting16Btn);
        tap(counter.startBtn);
        // This fast runs from 22:00 two days ago to 03:00 yesterday and so crosses midnight. It is
        // stored as 22:00:00-23:59:59 on the first day and 00:00:00-03:00:00 on the second.
        String start = daysAgo(2, "22:00:00");
        String end = daysAgo(1, "03:00:00");
        finishAs(start, end);

        // Finishing leaves the running-fast file empty rather than deleting it.
        assertEquals("", file("curr.txt"));
        assertEquals("斷食紀錄已儲存!", ShadowToast.getTextOfLatestToast());
        JSONArray first = activity.getDayRec(start.substring(0, 10)).getJSONArray("FastingList");
        JSONArray second = activity.getDayRec(end.substring(0, 10)).getJSONArray("FastingList");
        assertEquals(1, first.length());
        assertEquals("{\"StartT\":\"22:00:00\",\"EndT\":\"23:59:59\"}", first.getJSONObject(0).toString());
        assertEquals("{\"StartT\":\"00:00:00\",\"EndT\":\"03:00:00\"}", second.getJSONObject(0).toString());
        CounterFragment back = shown(activity);
        assertTrue(back.startBtn.isEnabled());
    }

    @Test
    public void finishRefusesBadTimesAndDropsFastsUnderAnHour() throws Exception {
        openCounter();
        tap(counter.startBtn);
        String running = decrypted("curr.txt");

        // End before start is refused first; each later step fixes one field and checks the next
        // rule.
        ConfirmRecTimeFragment confirm = finishAs(daysAgo(1, "10:00:00"), daysAgo(1, "09:00:00"));
        assertEquals("結束時間不可比開始時間還早，請再次確認", confirm.popContentOfOk.getText().toString());
        type(TIME.format(new Date(System.currentTimeMillis() + 3600000L)),
                confirm.yearEndTxt, confirm.monthEndTxt, confirm.dayEndTxt, confirm.hourEndTxt, confirm.minuteEndTxt, confirm.secEndTxt);
        tap(confirm.btn_confirm_confirmRecTime);
        assertEquals("結束時間不可比現在時間還晚，請再次確認", confirm.popContentOfOk.getText().toString());
        type(daysAgo(1, "11:00:00"), confirm.yearEndTxt, confirm.monthEndTxt, confirm.dayEndTxt, confirm.hourEndTxt, confirm.minuteEndTxt, confirm.secEndTxt);
        // With the end now valid, a start year of 2006 is refused as a bad start time.
        confirm.yearStTxt.setText("2006");
        tap(confirm.btn_confirm_confirmRecTime);
        assertEquals("a mistyped old start year", "您輸入的開始時間有誤，請再次確認", confirm.popContentOfOk.getText().toString());
        // No refused finish changed the running fast.
        assertEquals(running, decrypted("curr.txt"));

        tap(confirm.btn_cancel_confirmRecTime);
        counter = shown(activity);
        // 10:00:00 to 10:59:58 is two seconds short of an hour, so the fast is dropped: curr.txt
        // is still emptied and the day gets no fasting list.
        finishAs(daysAgo(1, "10:00:00"), daysAgo(1, "10:59:58"));
        assertEquals("未達1小時，此斷食不予紀錄", ShadowToast.getTextOfLatestToast());
        assertEquals("", file("curr.txt"));
        assertFalse(activity.getDayRec(day(1)).has("FastingList"));
    }

    @Test
    public void reachingTheGoalShowsTheGoalPopup() {
        openCounter();
        // A one-hour goal is met by the 08:00-09:00 fast typed below, so finishing shows the goal
        // popup; its OK button then returns to the counter.
        counter.customTimeTxt.setText("1");
        tap(counter.fastingCustomBtn);
        tap(counter.startBtn);
        ConfirmRecTimeFragment confirm = finishAs(daysAgo(1, "08:00:00"), daysAgo(1, "09:00:00"));

        assertTrue(confirm.popWindowOfGoal.isShowing());
        assertEquals("目標達成!", confirm.popContentGoal.getText().toString());
        tap(confirm.btn_ok);
        assertFalse(confirm.popWindowOfGoal.isShowing());
        assertTrue(shown(activity) instanceof CounterFragment);
    }

    @Test
    public void counterPopupsShowTheirTextAndCloseOnTheirButton() {
        openCounter();
        tap(counter.startBtn);

        // These popups are opened by calling the fragment directly, with their texts passed in by
        // the test.
        counter.confirmStopPop();
        assertEquals("確定要結束斷食?", counter.popContent.getText().toString());
        tap(counter.btn_confirm);
        assertFalse(counter.popWindow.isShowing());

        counter.messagePop("您輸入的時間有誤，請再次確認");
        assertEquals("您輸入的時間有誤，請再次確認", counter.popContentOfOk.getText().toString());
        tap(counter.btn_ok_ForOkPop);
        assertFalse(counter.popWindowOfOk.isShowing());

        counter.achieveGoalPop("目標達成!");
        assertTrue(counter.popWindowOfGoal.isShowing());
        tap(counter.btn_ok);
        assertFalse(counter.popWindowOfGoal.isShowing());

        String startT = counter.startT.getText().toString();
        counter.editStartTimePop();
        // The edit popup is filled from the current start time, whose hour sits at offsets 11-13.
        assertEquals(startT.substring(11, 13), counter.hourTxt.getText().toString());
        Date earlier = new Date(System.currentTimeMillis() - 2 * 3600000L);
        type(TIME.format(earlier), counter.yearTxt, counter.monthTxt, counter.dayTxt, counter.hourTxt, counter.minuteTxt, counter.secTxt);
        tap(counter.btn_confirm_editStTime);
        assertFalse(counter.popWindow_editStTime.isShowing());
        // The /1000*1000 drops the milliseconds, because the typed time has whole seconds only;
        // the end is the start plus FastingHrSettings hours.
        assertEquals("the end moves with the start", TIME.format(new Date(earlier.getTime() / 1000 * 1000 + activity.FastingHrSettings * 3600000L)),
                counter.endAtDate.getText() + "_" + counter.endAtTime.getText());

        counter.confirmRecTimePop();
        // The confirm popup's start fields are filled from the running fast, starting with its
        // year.
        assertEquals(startT.substring(0, 4), counter.yearStTxt.getText().toString());
        tap(counter.btn_cancel_confirmRecTime);
        assertFalse(counter.popWindow_confirmRecTime.isShowing());
    }

    @Test
    public void recommendCopiesBothStoreLinksAndGoesBack() {
        openCounter();
        tap(counter.recommandApp);
        RecommandFragment recommend = shown(activity);
        // The copied text must hold both store addresses, and a toast confirms the copy.
        tap(recommend.copyAddressBtn);

        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.contains("https://play.example/") && copied.contains("https://apps.example/"));
        assertEquals("連結複製完成!", ShadowToast.getTextOfLatestToast());
        tap(recommend.goPreviPic);
        assertTrue(shown(activity) instanceof CounterFragment);
    }
}
