/*
 * Runs the fasting counter screen. It lets the user pick a goal length, start and finish a fast,
 * edit the start time, and watch progress while a fast runs. The fast itself lives in
 * MainActivity: this fragment reads its StartFastingTime, FastingHrSettings, FastingModeIndex and
 * CustomTime fields and calls its save and delete methods to persist changes. onStart looks up the
 * views, wires the listeners and starts two background loops, one for the elapsed-time label and
 * one for the percentage and ring; both post their UI work through a Handler made in onStart. Each
 * popup is inflated on first use and reused afterwards. Confirming the record-time popup ends the
 * fast through stopFasting, which splits it into one JSON entry per calendar day and hands the
 * list to MainActivity.
 */
package com.draritix.intermittentfasting;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every listener, loop and popup casts getActivity() or contxt to MainActivity. Nearly every
 * method wraps its body in a try whose catch only calls getMessage(). When a step fails partway,
 * the steps before it stay applied, the rest are skipped, and nothing is shown to the user.
 */
public class CounterFragment extends Fragment {
    /**
     * Root view, fetched with getView() in onStart. onCreateView only inflates the layout, so no
     * field below is set until onStart has run.
     */
    View view;
    /**
     * Host context, stored in onAttach. The popups use it to inflate their layouts, to read the
     * display size and to find R.id.main_frame as their anchor.
     */
    Context contxt;
    TextView showTimePercent,showDuration, showSetTime,endAtDate,endAtTime,fasting16Btn,fasting18Btn,fasting20Btn,fasting23Btn,fastingCustomBtn,startT,startTimeTxt;
    EditText customTimeTxt;
    ProgressBar progressBar;
    /**
     * Created in onStart on the thread that runs onStart, so each Runnable the two loops post runs
     * on that thread, where touching views is allowed.
     */
    Handler handler = null;
    /**
     * While true, each flag keeps its loop running. thrSecRunning also serves as the "fast in
     * progress" gate: the goal buttons ignore clicks while it is set.
     */
    boolean thrSecRunning = false; boolean thrMinRunning = false;
    /**
     * Each holds the newest loop thread. A loop keeps going only while it is still the one stored
     * here, so starting a new loop retires the old one.
     */
    volatile Thread thrSec, thrMin;
    Button startBtn,finishBtn,editStartTimeBtn;
    /**
     * Yields strings of 19 characters, such as "yyyy-MM-dd_HH:mm:ss". The popups cut these at
     * fixed offsets: 0-4 year, 5-7 month, 8-10 day, 11-13 hour, 14-16 minute and 17-19 second.
     * calculateEndAtTime splits at 10 and 11 around the underscore.
     */
    SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
    SimpleDateFormat formatDay = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat formatHHmmss = new SimpleDateFormat("HH:mm:ss");
    /**
     * Pause between refreshProgress calls in the minute loop, in milliseconds. The loop resets it
     * to 60000 when it starts, and refreshProgress lowers it as the goal nears.
     */
    int sleepTime = 60000;
    RelativeLayout barPart;
    LinearLayout recommandApp;
    //popup
    View view_pop,view_pop_editStTime,view_pop_confirmRecTime,ok_view_pop,goal_view_pop;
    /**
     * Each popup window is built once, sized to the display at that moment, and later calls only
     * show it again, so a later change of screen size does not resize it.
     */
    PopupWindow popWindow,popWindowOfOk,popWindowOfGoal,popWindow_editStTime,popWindow_confirmRecTime;
    /**
     * The input fields of the two time popups. They are looked up on the first show and kept, so
     * the confirm listeners read whatever the user last typed into them.
     */
    EditText yearTxt,monthTxt,dayTxt,hourTxt,minuteTxt,secTxt,dayStTxt,hourStTxt,minuteStTxt,secStTxt,dayEndTxt,hourEndTxt,minuteEndTxt,secEndTxt,monthStTxt,monthEndTxt,yearStTxt,yearEndTxt;
    Button btn_confirm,btn_cancel,btn_confirm_editStTime,btn_cancel_editStTime,btn_confirm_confirmRecTime,btn_cancel_confirmRecTime,btn_ok,btn_ok_ForOkPop;
    TextView popContent,popContentOfOk,popContentGoal;
    ImageView goalPic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout. The views are looked up and wired in onStart, each time the
        // fragment becomes visible again.
        return inflater.inflate(R.layout.fragment_counter, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the popups and getScreenSize, which cast it to MainActivity to reach the window
        // manager.
        contxt=context;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flags stops both loops after their current sleep rather than at once.
        // onStart starts fresh loops on return.
        if(thrSecRunning) thrSecRunning = false;
        if(thrMinRunning) thrMinRunning = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Repeats the onPause clearing, so the loops also end when the fragment stops without a
        // pause first.
        if(thrSecRunning) thrSecRunning = false;
        if(thrMinRunning) thrMinRunning = false;
    }

    @Override
    public void onDetach() {
        // Both loops are told to stop before MainActivity's getToFirstFrag runs and before the
        // fragment is detached from its host.
        if(thrSecRunning) thrSecRunning = false;
        if(thrMinRunning) thrMinRunning = false;
        ((MainActivity)getActivity()).getToFirstFrag();
        super.onDetach();
    }

    @Override
    public void onStart() {
        // The whole setup shares one try, so an exception from any lookup or cast skips every step
        // after it, including starting the loops.
        try{
            super.onStart();
            // A new Handler is made on each onStart. The loops started below post to it and read
            // the field each time they post.
            handler=new Handler();
            view=getView();
            progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
            showSetTime = (TextView) view.findViewById(R.id.showSetTime);
            showSetTime.setText(((MainActivity)getActivity()).FastingHrSettings+"小時");
            showTimePercent = (TextView) view.findViewById(R.id.showTimePercent);
            showDuration = (TextView) view.findViewById(R.id.showDuration);
            endAtDate = (TextView) view.findViewById(R.id.endAtDate);
            endAtTime = (TextView) view.findViewById(R.id.endAtTime);
            startT = (TextView) view.findViewById(R.id.startT);
            editStartTimeBtn = (Button) view.findViewById(R.id.editStartTimeBtn);
            // Acts only while a fast is running (StartFastingTime non-null). The host decides what
            // itemClicked(6) shows.
            editStartTimeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        if(((MainActivity)getActivity()).StartFastingTime != null)
                            ((MainActivity)getActivity()).itemClicked(6);
                    }catch (Exception e){
                        e.getMessage();
                    }
                }
            });
            startTimeTxt = (TextView) view.findViewById(R.id.startTimeTxt);
            // Tapping the start-time text does the same as the edit button by clicking it in code.
            startTimeTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        editStartTimeBtn.performClick();
                    }catch (Exception e){
                        e.getMessage();
                    }
                }
            });
            recommandApp = (LinearLayout) view.findViewById(R.id.recommandApp);
            // Hands item 5 to the host's itemClicked. Nothing here depends on what that item does.
            recommandApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        ((MainActivity)getActivity()).itemClicked(5);
                    }catch (Exception e){
                        e.getMessage();
                    }
                }
            });
            fasting16Btn = (TextView) view.findViewById(R.id.fasting16Btn);
            fasting16Btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // The custom field is normalized before the gate check, so even a click
                        // ignored mid-fast still fixes an empty or sub-1 entry. The goal changes
                        // only when no seconds loop runs.
                        checkCustomTimeTxt();
                        if(!thrSecRunning) {
                            selectGoal(0);
                            ((MainActivity)getActivity()).saveSettings("16","0",customTimeTxt.getText().toString());
                            // The label is refreshed from FastingHrSettings as saveSettings left
                            // it, instead of from the literal passed in.
                            showSetTime.setText(((MainActivity)getActivity()).FastingHrSettings+"小時");
                        }
                    }catch (Exception e){
                        e.getMessage();
                    }
                }
            });
            fasting18Btn = (TextView) view.findViewById(R.id.fasting18Btn);
            fasting18Btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // Same as the 16-hour button, with goal "18" and mode index "1".
                        checkCustomTimeTxt();
                        if(!thrSecRunning) {
                            selectGoal(1);
                            ((MainActivity)getActivity()).saveSettings("18","1",customTimeTxt.getText().toString());
                            showSetTime.setText(((MainActivity)getActivity()).FastingHrSettings+"小時");
                        }
                    }catch (Exception e){
                        e.getMessage();
                    }
                }
            });
            fasting20Btn = (TextView) view.findViewById(R.id.fasting20Btn);
            fasting20Btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // Same as the 16-hour button, with goal "20" and mode index "2".
                        checkCustomTimeTxt();
                        if(!thrSecRunning) {
                            selectGoal(2);
                            ((MainActivity)getActivity()).saveSettings("20","2",customTimeTxt.getText().toString());
                            showSetTime.setText(((MainActivity)getActivity()).FastingHrSettings+"小時");
                        }
                    }catch (Exception e){
                        e.getMessage();
                    }
                }
            });
            fasting23Btn = (TextView) view.findViewById(R.id.fasting23Btn);
            fasting23Btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // Same as the 16-hour button, with goal "23" and mode index "3".
                        checkCustomTimeTxt();
                        if(!thrSecRunning) {
                            selectGoal(3);
                            ((MainActivity)getActivity()).saveSettings("23","3",customTimeTxt.getText().toString());
                            showSetTime.setText(((MainActivity)getActivity()).FastingHrSettings+"小時");
                        }
                    }catch (Exception e){
                        e.getMessage();
                    }
                }
            });
            fastingCustomBtn = (TextView) view.findViewById(R.id.fastingCustomBtn);
            fastingCustomBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        checkCustomTimeTxt();
                        // For the custom goal, the normalized text of customTimeTxt is passed both
                        // as the goal hours and as the stored custom value.
                        if(!thrSecRunning) {
                            selectGoal(4);
                            ((MainActivity)getActivity()).saveSettings(customTimeTxt.getText().toString(),"4",customTimeTxt.getText().toString());
                            showSetTime.setText(((MainActivity)getActivity()).FastingHrSettings+"小時");
                        }
                    }catch (Exception e){
                        e.getMessage();
                    }
                }
            });
            customTimeTxt = (EditText) view.findViewById(R.id.customTimeTxt);
            customTimeTxt.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    // Only key-down events count. Enter runs the custom button's click and
                    // consumes the event. Any other key marks custom mode in the activity without
                    // saving, and returns false so the EditText still takes the character.
                    if(keyEvent.getAction()==KeyEvent.ACTION_DOWN){
                        if(i==KeyEvent.KEYCODE_ENTER){
                            try{
                                fastingCustomBtn.performClick();
                            }catch (Exception e){
                                fastingCustomBtn.performClick();
                            }
                            return true;
                        }else{
                            // Typing switches the highlight and FastingModeIndex to custom at
                            // once. The typed hours are saved only by a custom click, by Enter, or
                            // by the start button's check below.
                            selectGoal(4);
                            ((MainActivity)getActivity()).FastingModeIndex = 4;
                        }
                    }
                    return false;
                }
            });
            startBtn = (Button) view.findViewById(R.id.startBtn);
            startBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Normalizing first guarantees customTimeTxt holds an integer of at least
                        // 1 before parseInt below. Text that is not a number throws and aborts the
                        // start.
                        checkCustomTimeTxt();
                        // In custom mode, if the typed hours differ from the goal hours, the
                        // custom button is clicked first. That saves the new goal before the
                        // fast starts, so the end time and percentage use it.
                        if(((MainActivity)getActivity()).FastingModeIndex==4 && ((MainActivity)getActivity()).FastingHrSettings != Integer.parseInt(customTimeTxt.getText().toString())){
                            fastingCustomBtn.performClick();
                        }
                        ((MainActivity)getActivity()).saveCurrentStartFastingRec();
                        // The label shows the start time MainActivity holds after
                        // saveCurrentStartFastingRec, not a time taken here.
                        startT.setText(formatTime.format(((MainActivity)getActivity()).StartFastingTime));
                        // Both loops start only now that StartFastingTime is set, since each
                        // returns at once while it is null.
                        refreshPerSec();
                        refreshPerMin();
                        // Start is disabled and finish enabled, so a fast cannot be started twice.
                        // The custom hours are locked until finish is pressed.
                        startBtn.setEnabled(false);
                        finishBtn.setEnabled(true);
                        customTimeTxt.setEnabled(false);
                        calculateEndAtTime();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            });
            finishBtn = (Button) view.findViewById(R.id.finishBtn);
            finishBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // The custom field is unlocked before itemClicked(7) hands control to the
                        // host for the finishing flow.
                        customTimeTxt.setEnabled(true);
                        checkCustomTimeTxt();
                        ((MainActivity)getActivity()).itemClicked(7);
                    }catch (Exception e){
                        e.getMessage();
                    }
                }
            });
            // Sizes the progress ring before it is drawn. See getScreenSize.
            getScreenSize(); //set progress-circle size
            progressBar.setProgress(0);
            // The button states come only from whether MainActivity holds a running fast, so
            // coming back to the screen mid-fast keeps start disabled.
            if(((MainActivity)getActivity()).StartFastingTime==null) {
                startBtn.setEnabled(true);
                finishBtn.setEnabled(false);
                customTimeTxt.setEnabled(true);
            }
            else {
                startBtn.setEnabled(false);
                finishBtn.setEnabled(true);
                customTimeTxt.setEnabled(false);
            }
            // The field is filled from the saved CustomTime and normalized, so an empty or zero
            // value shows as 1.
            customTimeTxt.setText(String.valueOf(((MainActivity)getActivity()).CustomTime));
            checkCustomTimeTxt();
            // Highlights the saved mode. Any index outside 0-4 shows as custom, as selectGoal
            // does.
            selectGoal(((MainActivity)getActivity()).FastingModeIndex);
            ((MainActivity)getActivity()).bottomBar.changeSelectedItem(0);
            // Restarts both loops on every onStart. Each call replaces and interrupts any loop
            // left from before.
            refreshPerSec();
            refreshPerMin();
            ((MainActivity)getActivity()).hideKeyboard();
            if(((MainActivity)getActivity()).StartFastingTime!=null){
                startT.setText(formatTime.format(((MainActivity)getActivity()).StartFastingTime));
            }
            // Shows the end time, or the empty placeholders when no fast runs.
            calculateEndAtTime();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * End time = start + FastingHrSettings hours via Calendar. For example, a start at 20:30:00
     * with a 16-hour goal ends at 12:30:00 on the next day. With no fast running, the placeholder
     * texts are shown instead.
     */
    private void calculateEndAtTime() {
        try {
            if(((MainActivity)getActivity()).StartFastingTime!=null) {
                Calendar calEndAt = Calendar.getInstance();
                calEndAt.setTime(((MainActivity) getActivity()).StartFastingTime);
                calEndAt.add(Calendar.HOUR, ((MainActivity) getActivity()).FastingHrSettings);
                Date endAt = calEndAt.getTime();
                // The 19-character string is cut into the date (first 10 characters) and the time
                // (after the underscore at index 10).
                endAtDate.setText(formatTime.format(endAt).substring(0,10));
                endAtTime.setText(formatTime.format(endAt).substring(11));
            }else{
                endAtDate.setText("年 - 月 - 日");
                endAtTime.setText("時 : 分 : 秒");
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Normalizes the custom hours field. Empty becomes "1", and any value below 1, such as "0" or
     * "-3", becomes "1". Text that is not a number throws NumberFormatException out to the
     * caller's catch. Focus is then cleared and the keyboard hidden.
     */
    private void checkCustomTimeTxt(){
        if(customTimeTxt.getText().toString().length()==0){customTimeTxt.setText("1");}
        // Runs after the empty check, so parseInt never sees an empty string here.
        if(Integer.parseInt(customTimeTxt.getText().toString())<1){customTimeTxt.setText("1");}
        customTimeTxt.clearFocus();
        ((MainActivity)getActivity()).hideKeyboard();
    }

    /**
     * Makes the progress ring a square 20 px narrower than the display width. For example, a width
     * of 1080 gives a 1060 x 1060 ring. The parent must accept FrameLayout.LayoutParams.
     */
    public void getScreenSize(){
        Display display = ((MainActivity)contxt).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int pBlen = size.x-20;
        int pH = size.y;
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(pBlen, pBlen));
    }

    /**
     * Recomputes the percentage and ring from the current time. Runs on the UI thread, posted by
     * the minute loop and called directly after a start-time edit.
     */
    private void refreshProgress() {
        try {
            Date fastingDate = new Date();
            showSetTime.setText(((MainActivity)getActivity()).FastingHrSettings+"小時");
            // With no fast running, StartFastingTime is null and this throws. The catch below then
            // leaves the labels unchanged.
            long diffTime = fastingDate.getTime() - ((MainActivity)getActivity()).StartFastingTime.getTime();
            // The product is formed in int before being widened to long, so it stays exact for
            // goals up to 596 hours. A 16-hour goal gives 57,600,000 ms.
            long fastingTargetLen = ((MainActivity)getActivity()).FastingHrSettings * 60*60*1000;
            // The percentage is truncated. For example, 15 h 30 m elapsed on a 16-hour goal gives
            // 55,800,000*100/57,600,000 = 96.875, shown as 96.
            int showPercent = (int)(diffTime*100 / fastingTargetLen);
            // At 100% or more the value is capped and the minute loop is told to stop. It exits
            // after its current sleep.
            if(showPercent>=100){
                thrMinRunning = false;
                showPercent = 100;
            }
            // Above 95% the polling speeds up. Before the goal, diffTime - target is negative,
            // which is at most 60000, so the sleep is 1 s. From one minute past the goal it is 20
            // s. In the 96% example it becomes 1000 ms.
            if(showPercent>95){
                sleepTime = 20000;
                if(diffTime-fastingTargetLen<=60000){
                    sleepTime = 1000;
                }
            }
            showTimePercent.setText(String.valueOf(showPercent)+" %");
            // The ring gets ten steps per percent plus 5, so 0% draws 5 and 50% draws 505.
            progressBar.setProgress(showPercent*10 + 5);      // start angle with 5
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Starts a background loop that posts refreshProgress to the UI thread, first every 60 s and
     * then at whatever sleepTime refreshProgress sets. It is a no-op with no fast running. The
     * loop ends when thrMinRunning is cleared, which takes effect only after the current sleep,
     * or at once when a newer loop replaces it.
     */
    public void refreshPerMin() {
        if(((MainActivity)getActivity()).StartFastingTime==null) return;
        // The previous thread is captured before thrMin is replaced, so it can be interrupted once
        // the new one is registered.
        Thread oldThr = thrMin;
        thrMin = new Thread( new Runnable() {
            @Override
            public void run() {
                try{
                    // Each new loop starts back at one-minute polling, whatever pace an earlier
                    // loop reached.
                    sleepTime = 60000;    //for first time set, 1 minute check once
                    // The identity check makes a replaced loop exit even if the flag is still
                    // true.
                    while (thrMinRunning && thrMin == Thread.currentThread()) {
                        handler.post( new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    refreshProgress();
                                } catch (Exception e) {
                                    e.getMessage();
                                }
                            }
                        });
                        // An interrupt from a newer loop throws InterruptedException here. That
                        // ends the loop through the catch without waiting out the sleep.
                        Thread.sleep(sleepTime);
                    }
                }catch ( Exception e ) {
                    e.getMessage();
                    handler.post( new Runnable() {
                        public void run() {

                        }
                    });
                }
                // Only the newest loop clears the flag, never one that a newer loop replaced.
                synchronized (CounterFragment.this) { if(thrMin == Thread.currentThread()) thrMinRunning = false; }
            }
        });
        // The flag is set before the old thread is interrupted. The old thread is no longer in
        // thrMin, so its exit cannot clear the flag that now belongs to the new loop.
        synchronized (this) { thrMinRunning = true; }
        if(oldThr != null) oldThr.interrupt();
        thrMin.start();
    }

    /**
     * Starts a background loop that refreshes the elapsed-time label once a second until
     * thrSecRunning is cleared or a newer loop replaces it. It is a no-op with no fast running.
     * While it runs, the goal buttons ignore clicks.
     */
    public void refreshPerSec() {
        if(((MainActivity)getActivity()).StartFastingTime==null) return;
        // Same replacement scheme as refreshPerMin: capture the old thread, store the new one,
        // then interrupt the old.
        Thread oldThr = thrSec;
        thrSec = new Thread( new Runnable() {
            @Override
            public void run() {
                try{
                    // Stops when the flag is cleared by onPause, onStop, onDetach or stopFasting,
                    // or when a newer loop takes over thrSec.
                    while (thrSecRunning && thrSec == Thread.currentThread()) {
                        handler.post( new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Date fastingDate = new Date();
                                    // Measured afresh from StartFastingTime on each tick, so an
                                    // edited start time shows up on the next second without
                                    // restarting the loop.
                                    long diffTime = fastingDate.getTime() - ((MainActivity)getActivity()).StartFastingTime.getTime();
                                    // Splits the milliseconds into h, m and s. For example,
                                    // 3,725,000 ms gives 1 h, a remainder of 125,000 giving 2 m,
                                    // and a remainder of 5,000 giving 5 s, shown as "01 : 02 :
                                    // 05".
                                    int hrLen = (int)(diffTime / 3600000);
                                    long minDiff = diffTime - 3600000*hrLen;
                                    int minLen = (int)(minDiff / 60000);
                                    long secDiff = minDiff - 60000*minLen;
                                    int secLen = (int)(secDiff / 1000);
                                    String fastingLen = String.valueOf(hrLen);
                                    // Hours get a leading zero only below 10. 100 hours and more
                                    // show with three digits.
                                    if(hrLen<10){
                                        fastingLen = "0" + fastingLen;
                                    }
                                    // "00".substring(len) yields "0" for a one-digit number and ""
                                    // for two digits, which pads minutes and seconds to two
                                    // characters.
                                    showDuration.setText(fastingLen + " : "
                                            +"00".substring(String.valueOf(minLen).length()) + String.valueOf(minLen) +" : "
                                            + "00".substring(String.valueOf(secLen).length()) + String.valueOf(secLen));
                                } catch (Exception e) {
                                    e.getMessage();
                                }
                            }
                        });
                        // Ticks once a second. An interrupt from a newer loop ends this thread
                        // through the catch.
                        Thread.sleep(1000);    //1 second check once
                    }
                }catch ( Exception e ) {
                    e.getMessage();
                    handler.post( new Runnable() {
                        public void run() {

                        }
                    });
                }
                // Only the newest loop clears the flag, never one that a newer loop replaced.
                synchronized (CounterFragment.this) { if(thrSec == Thread.currentThread()) thrSecRunning = false; }
            }
        });
        // Set before interrupting the old thread, for the same reason as in refreshPerMin.
        synchronized (this) { thrSecRunning = true; }
        if(oldThr != null) oldThr.interrupt();
        thrSec.start();
    }

    /**
     * Shows the full-screen confirmation popup with its question text. Its confirm and cancel
     * buttons both only dismiss the window. Nothing here changes the fast.
     */
    public void confirmStopPop(){
        try {
            // The layout is inflated only once, and the same view is reused each time the popup is
            // shown.
            if(view_pop==null) view_pop = ((LayoutInflater) contxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_confirm_popup, null);
            Display display = ((MainActivity)contxt).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x - 0;
            int screenHeight = size.y - 0;
            // Sized to the full display when first built, then only shown again on later calls.
            if(popWindow==null) popWindow = new PopupWindow(view_pop, screenWidth, screenHeight);
            popWindow.setFocusable(true);
            popWindow.setContentView(view_pop);
            popWindow.update();
            // Anchored centered on the activity's main_frame view, which must exist when this
            // runs.
            popWindow.showAtLocation((View) ((MainActivity)contxt).findViewById(R.id.main_frame), Gravity.CENTER, 0, 0);
            // Listeners are attached only on the first show, since the button and the window are
            // reused afterwards.
            if(btn_confirm==null){
                btn_confirm = (Button) view_pop.findViewById(R.id.btn_confirm);
                btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if(popWindow!=null) {popWindow.dismiss();}
                        } catch (Exception e) {
                        }
                    }
                });
            }
            if(btn_cancel==null) {
                btn_cancel = (Button) view_pop.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (popWindow != null) {
                                popWindow.dismiss();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
            if(popContent==null) {
                popContent = (TextView) view_pop.findViewById(R.id.popContent);
            }
            // The message is set on every show, so the reused popup always carries this text.
            popContent.setText("確定要結束斷食?");
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Ends the fast at endTimeS, a string in formatTime's pattern. A fast shorter than one hour is
     * discarded. A longer one is saved as one entry per calendar day it touches, each with Day and
     * a one-element FastingList of StartT and EndT. It does nothing when no fast is running.
     */
    private void stopFasting(String endTimeS) {
        try{
            if( ((MainActivity)getActivity()).StartFastingTime != null ) {
                // Both loops are told to stop before any parsing, so they wind down even if a
                // later step throws.
                thrSecRunning = false;
                thrMinRunning = false;
                // A malformed endTimeS throws ParseException here, and the catch skips the rest,
                // leaving the fast stored as it was.
                Date newEndDate = formatTime.parse(endTimeS);

                long completedTime = newEndDate.getTime() - ((MainActivity)getActivity()).StartFastingTime.getTime();
                // Under 3,600,000 ms the fast is dropped: the labels and ring are reset, the
                // current record is deleted and a toast is shown, but nothing is saved. For
                // example, 59 m 59 s is dropped and exactly 1 h is kept.
                if(completedTime < 3600000){ // <1 HR
                    ((MainActivity)getActivity()).showToast("未滿1小時，此斷食不予紀錄");
                    showTimePercent.setText("0 %");
                    showDuration.setText("時 : 分 : 秒");
                    progressBar.setProgress( 0 );    // start angle
                    startT.setText("尚未開始");
                    endAtDate.setText("年 - 月 - 日");
                    endAtTime.setText("時 : 分 : 秒");
                    ((MainActivity)getActivity()).deleteCurrentFastingRec();
                    startBtn.setEnabled(true);
                    finishBtn.setEnabled(false);
                    customTimeTxt.clearFocus();
                    customTimeTxt.setEnabled(true);
                    return;
                }

                // Day of the start. Its last second, 23:59:59, is the first boundary the split
                // below measures against.
                String startDay = formatDay.format(((MainActivity)getActivity()).StartFastingTime);
                JSONArray totalFastingArray = new JSONArray();
                JSONObject fastingObj = new JSONObject();
                JSONArray fastingArray = new JSONArray();
                JSONObject tmpObj = new JSONObject();

                Calendar tmpC = Calendar.getInstance();
                Date newDate = formatTime.parse(startDay + "_23:59:59");
                tmpC.setTime(newDate);

                // A positive gap means the fast runs past the start day. If the end falls on the
                // start day, even at 23:59:59 exactly, the gap is at most 0 and the single-entry
                // branch is taken.
                long diffTime = newEndDate.getTime() - newDate.getTime(); //diff1 = (newEndDate - newDate)
                boolean firstTime = true;
                if( diffTime > 0 ) {
                    // Trace: from day D at 22:00:00 to D+2 at 06:00:00. Pass 1 writes D
                    // 22:00:00-23:59:59. Pass 2 writes D+1 00:00:00-23:59:59. Pass 3 writes D+2
                    // 00:00:00-06:00:00. After pass 3, tmpC has moved to D+3 23:59:59, the gap
                    // turns negative and the loop ends.
                    while (diffTime > 0) {                            // split the fasting into one record per day
                        String newDay = formatDay.format(newDate);
                        Date newStartDate = formatTime.parse(newDay + "_00:00:00");
                        tmpObj = new JSONObject();
                        // Only the first day keeps the real start time. Each later day starts at
                        // midnight of its own date.
                        if(firstTime){
                            tmpObj.put("StartT", formatHHmmss.format(((MainActivity)getActivity()).StartFastingTime));
                        } else {
                            tmpObj.put("StartT", formatHHmmss.format(newStartDate));
                        }
                        tmpObj.put("EndT", formatHHmmss.format(newDate));
                        fastingObj = new JSONObject();
                        fastingObj.put("Day", newDay);
                        fastingArray = new JSONArray();
                        fastingArray.put(tmpObj);
                        fastingObj.put("FastingList", fastingArray);
                        totalFastingArray.put(fastingObj);
                        //set new day and new end time
                        tmpC.add(Calendar.DATE, 1); //date + one-day = newDate
                        newDate = tmpC.getTime();
                        // The positive placeholder forces one more pass when the end falls on the
                        // day just reached. That pass writes the last partial day ending at
                        // newEndDate.
                        long tmpdiff = 100;
                        // Days are compared by their formatted date, so the last day's entry ends
                        // at the real end time instead of 23:59:59.
                        if(formatDay.format(newEndDate).equals(formatDay.format(newDate))){ //check if both date is the same day
                            newDate = newEndDate;
                        } else {
                            // On a day before the end day, the gap to the end stays positive, so
                            // the loop writes another full day.
                            tmpdiff = newEndDate.getTime() - newDate.getTime();
                        }
                        diffTime = tmpdiff;
                        firstTime = false;
                    }
                } else {
                    // Same-day fast: one entry from the real start to the real end under the start
                    // day.
                    tmpObj.put("StartT", formatHHmmss.format(((MainActivity)getActivity()).StartFastingTime));
                    tmpObj.put("EndT", formatHHmmss.format(newEndDate));
                    fastingArray.put(tmpObj);
                    fastingObj.put("Day", startDay);
                    fastingObj.put("FastingList", fastingArray);
                    totalFastingArray.put(fastingObj);
                }

                //result
                int rePercent = (int)(completedTime*100 / (((MainActivity)getActivity()).FastingHrSettings * 60*60*1000));
                // The goal check uses the whole fast length, not a single day's share. 16 h done
                // on a 16-hour goal gives 100 and shows the popup.
                if(rePercent>=100){
                    achieveGoalPop("目標達成!");
                }

                // The display is reset to its idle placeholders before saving, whether or not the
                // goal was reached.
                startT.setText("尚未開始");
                showTimePercent.setText("0 %");
                showDuration.setText("時 : 分 : 秒");
                endAtDate.setText("年 - 月 - 日");
                endAtTime.setText("時 : 分 : 秒");
                progressBar.setProgress( 0 );    // start angle

                //save data
                ((MainActivity)getActivity()).saveFastingRecs(totalFastingArray);
                ((MainActivity)getActivity()).deleteCurrentFastingRec();
                // The records are saved and the current fast deleted first. Then the buttons and
                // the custom field return to the idle state.
                startBtn.setEnabled(true);
                finishBtn.setEnabled(false);
                customTimeTxt.clearFocus();
                customTimeTxt.setEnabled(true);
                ((MainActivity)getActivity()).showToast("斷食紀錄已儲存!");
            }
        }catch (Exception e){
            e.getMessage();
        }
    }

    /**
     * Shows the goal-reached popup with the given text. It is sized to the display height minus
     * MainActivity's adUiHeight and shifted down by that amount. The goal picture is a square as
     * wide as the display.
     */
    public void achieveGoalPop(String content){
        try {
            if(goal_view_pop==null) goal_view_pop = ((LayoutInflater) contxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.achieve_goal_pop, null);
            int adUiHeight = ((MainActivity)getActivity()).adUiHeight;
            Display display = ((MainActivity)contxt).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x - 0;
            // For example, a display 2000 px tall with adUiHeight 150 gives a popup 1850 px tall,
            // placed with a y offset of 150.
            int screenHeight = size.y - adUiHeight;
            if(popWindowOfGoal==null) popWindowOfGoal = new PopupWindow(goal_view_pop, screenWidth, screenHeight);
            popWindowOfGoal.setFocusable(true);
            popWindowOfGoal.setContentView(goal_view_pop);
            popWindowOfGoal.update();
            popWindowOfGoal.showAtLocation((View) ((MainActivity)contxt).findViewById(R.id.main_frame), Gravity.CENTER, 0, adUiHeight);
            if(btn_ok==null){
                btn_ok = (Button) goal_view_pop.findViewById(R.id.btn_ok);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if(popWindowOfGoal!=null) {popWindowOfGoal.dismiss();}
                        } catch (Exception e) {
                        }
                    }
                });
            }
            if(popContentGoal==null) {
                popContentGoal = (TextView) goal_view_pop.findViewById(R.id.popContent);
            }
            popContentGoal.setText(content);
            if(goalPic==null) {
                goalPic = (ImageView) goal_view_pop.findViewById(R.id.goalPic);
            }
            // The picture's size is set on every show, from the display width measured on this
            // call.
            goalPic.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));
            ((MainActivity)getActivity()).hideKeyboard();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Shows the start-time editor, prefilled with the current start. Confirm checks the entry,
     * saves the new start and refreshes the percentage and end time. It returns early when no fast
     * is running.
     */
    public void editStartTimePop(){
        try {
            if(((MainActivity)getActivity()).StartFastingTime==null) return;
            if(view_pop_editStTime==null){
                view_pop_editStTime = ((LayoutInflater) contxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edit_start_time_popup, null);
            }
            Display display = ((MainActivity)contxt).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x - 0;
            int screenHeight = size.y - 0;
            // Built once at full display size and reused, like the other popups.
            if(popWindow_editStTime==null) popWindow_editStTime = new PopupWindow(view_pop_editStTime, screenWidth, screenHeight);
            popWindow_editStTime.setFocusable(true);
            popWindow_editStTime.setContentView(view_pop_editStTime);
            popWindow_editStTime.update();
            popWindow_editStTime.showAtLocation((View) ((MainActivity)contxt).findViewById(R.id.main_frame), Gravity.CENTER, 0, 0);
            //set event
            if(btn_confirm_editStTime == null){
                // Wired only on the first show. The listener reads the field references set
                // further down in this method.
                btn_confirm_editStTime = (Button) view_pop_editStTime.findViewById(R.id.btn_confirm);
                btn_confirm_editStTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            ((MainActivity)getActivity()).hideKeyboard();
                            String newTimeS = "";
                            try {//check input
                                // Each field is padded to two digits, so "7" becomes "07". A field
                                // longer than two characters makes substring throw, and the catch
                                // below reports the bad entry.
                                int newHr = Integer.valueOf("00".substring(hourTxt.getText().toString().length())+hourTxt.getText());
                                int newMin = Integer.valueOf("00".substring(minuteTxt.getText().toString().length())+minuteTxt.getText());
                                int newSec = Integer.valueOf("00".substring(secTxt.getText().toString().length())+secTxt.getText());
                                // Out-of-range clock values are refused with the error popup
                                // before any date is built.
                                if( newHr<0 || newHr>23 || newMin<0 || newMin>59 || newSec<0 || newSec>59 ){
                                    messagePop("您輸入的時間有誤，請再次確認");
                                    return;
                                }
                                // The year is used as typed, without padding. A year that is not
                                // four digits fails the round-trip check below.
                                newTimeS = yearTxt.getText()+"-"
                                        +"00".substring(monthTxt.getText().toString().length())+monthTxt.getText()+"-"
                                        +"00".substring(dayTxt.getText().toString().length())+dayTxt.getText()+"_"
                                        +"00".substring(hourTxt.getText().toString().length())+hourTxt.getText()+":"
                                        +"00".substring(minuteTxt.getText().toString().length())+minuteTxt.getText()+":"
                                        +"00".substring(secTxt.getText().toString().length())+secTxt.getText();
                                // The entry is parsed and then formatted back. Any difference,
                                // such as month 13 or day 31 in a 30-day month, becomes a
                                // ParseException, which the catch turns into the error popup.
                                Date checkDate = formatTime.parse(newTimeS);
                                // A day or month outside the calendar rolls over, so it reads
                                // back as another date and is refused like any other bad input.
                                if(!formatTime.format(checkDate).equals(newTimeS)) throw new ParseException(newTimeS, 0);
                                // A start later than now is refused. A start equal to now passes.
                                long diff = (new Date()).getTime() - checkDate.getTime(); //diff = (nowTime - newTimeS)
                                if(diff<0) {
                                    messagePop("您輸入的時間有誤，請再次確認");
                                    return;
                                }
                            } catch (Exception e) {
                                messagePop("您輸入的時間有誤，請再次確認");
                                return;
                            }
                            //set start time
                            ((MainActivity)getActivity()).saveStartFastingRec(newTimeS);
                            // The label shows the entered string itself. It matches formatTime
                            // output because the round-trip check passed.
                            startT.setText(newTimeS);
                            // The percentage and the end time are recomputed right away instead
                            // of waiting for the next minute tick.
                            refreshProgress();
                            calculateEndAtTime();
                            // The popup closes only after a successful save. Every refused entry
                            // returns earlier and leaves it open for correction.
                            if(popWindow_editStTime!=null) {popWindow_editStTime.dismiss();}
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                });
            }
            if(btn_cancel_editStTime==null) {
                btn_cancel_editStTime = (Button) view_pop_editStTime.findViewById(R.id.btn_cancel);
                btn_cancel_editStTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            ((MainActivity)getActivity()).hideKeyboard();
                            if(popWindow_editStTime != null) {popWindow_editStTime.dismiss();}
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                });
            }
            // Field references are looked up on the first show only. The six setText calls below
            // refill them on every show.
            if(yearTxt==null)   yearTxt = view_pop_editStTime.findViewById(R.id.yearTxt);
            if(monthTxt==null)  monthTxt = view_pop_editStTime.findViewById(R.id.monthTxt);
            if(dayTxt==null)    dayTxt = view_pop_editStTime.findViewById(R.id.dayTxt);
            if(hourTxt==null)   hourTxt = view_pop_editStTime.findViewById(R.id.hourTxt);
            if(minuteTxt==null) minuteTxt = view_pop_editStTime.findViewById(R.id.minuteTxt);
            if(secTxt==null)    secTxt = view_pop_editStTime.findViewById(R.id.secTxt);
            // Prefilled from the current start, split at the fixed offsets of the 19-character
            // pattern.
            String startTime = formatTime.format(((MainActivity)getActivity()).StartFastingTime);
            yearTxt.setText(startTime.substring(0,4));
            monthTxt.setText(startTime.substring(5,7));
            dayTxt.setText(startTime.substring(8,10));
            hourTxt.setText(startTime.substring(11,13));
            minuteTxt.setText(startTime.substring(14,16));
            secTxt.setText(startTime.substring(17,19));

        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Shows the finish popup with two editable times: the start, prefilled from the fast, and the
     * end, prefilled with now. Confirm checks both, saves a changed start and ends the fast
     * through stopFasting. It returns early when no fast is running.
     */
    public void confirmRecTimePop(){
        try {
            if(((MainActivity)getActivity()).StartFastingTime==null) return;
            //start pop
            if(view_pop_confirmRecTime==null){
                view_pop_confirmRecTime = ((LayoutInflater) contxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.time_record_confirm_popup, null);
            }
            Display display = ((MainActivity)contxt).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x - 0;
            int screenHeight = size.y - 0;
            if(popWindow_confirmRecTime==null) popWindow_confirmRecTime = new PopupWindow(view_pop_confirmRecTime, screenWidth, screenHeight);
            popWindow_confirmRecTime.setFocusable(true);
            popWindow_confirmRecTime.setContentView(view_pop_confirmRecTime);
            popWindow_confirmRecTime.update();
            popWindow_confirmRecTime.showAtLocation((View) ((MainActivity)contxt).findViewById(R.id.main_frame), Gravity.CENTER, 0, 0);
            //set event
            if(btn_confirm_confirmRecTime == null){
                btn_confirm_confirmRecTime = (Button) view_pop_confirmRecTime.findViewById(R.id.btn_confirm);
                btn_confirm_confirmRecTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            ((MainActivity)getActivity()).hideKeyboard();
                            String newTimeS = "";
                            String endNewTimeS = "";
                            Date checkDate = null;
                            try {//check input
                                // The start fields are padded and range-checked as in
                                // editStartTimePop. A field over two characters throws and reaches
                                // the generic error popup.
                                int newStHr = Integer.valueOf("00".substring(hourStTxt.getText().toString().length())+hourStTxt.getText());
                                int newStMin = Integer.valueOf("00".substring(minuteStTxt.getText().toString().length())+minuteStTxt.getText());
                                int newStSec = Integer.valueOf("00".substring(secStTxt.getText().toString().length())+secStTxt.getText());
                                if( newStHr<0 || newStHr>23 || newStMin<0 || newStMin>59 || newStSec<0 || newStSec>59 ){
                                    messagePop("您輸入的開始時間有誤，請再次確認");
                                    return;
                                }
                                // The start is put together as formatTime text, with the year left
                                // as typed.
                                newTimeS = yearStTxt.getText()+"-"
                                        +"00".substring(monthStTxt.getText().toString().length())+monthStTxt.getText()+"-"
                                        +"00".substring(dayStTxt.getText().toString().length())+dayStTxt.getText()+"_"
                                        +"00".substring(hourStTxt.getText().toString().length())+hourStTxt.getText()+":"
                                        +"00".substring(minuteStTxt.getText().toString().length())+minuteStTxt.getText()+":"
                                        +"00".substring(secStTxt.getText().toString().length())+secStTxt.getText();
                                checkDate = formatTime.parse(newTimeS);
                                // The round-trip check refuses calendar overflow such as day 32,
                                // as in editStartTimePop.
                                if(!formatTime.format(checkDate).equals(newTimeS)) throw new ParseException(newTimeS, 0);
                                long diff = (new Date()).getTime() - checkDate.getTime(); //diff = (nowTime - newTimeS)
                                if(diff<0) {
                                    messagePop("開始時間不可比現在時間還晚，請再次確認");
                                    return;
                                }

                                // The end fields go through the same padding and range checks,
                                // with messages that name the end time.
                                int newEndHr = Integer.valueOf("00".substring(hourEndTxt.getText().toString().length())+hourEndTxt.getText());
                                int newEndMin = Integer.valueOf("00".substring(minuteEndTxt.getText().toString().length())+minuteEndTxt.getText());
                                int newEndSec = Integer.valueOf("00".substring(secEndTxt.getText().toString().length())+secEndTxt.getText());
                                if( newEndHr<0 || newEndHr>23 || newEndMin<0 || newEndMin>59 || newEndSec<0 || newEndSec>59 ){
                                    messagePop("您輸入的結束時間有誤，請再次確認");
                                    return;
                                }
                                endNewTimeS = yearEndTxt.getText()+"-"
                                        +"00".substring(monthEndTxt.getText().toString().length())+monthEndTxt.getText()+"-"
                                        +"00".substring(dayEndTxt.getText().toString().length())+dayEndTxt.getText()+"_"
                                        +"00".substring(hourEndTxt.getText().toString().length())+hourEndTxt.getText()+":"
                                        +"00".substring(minuteEndTxt.getText().toString().length())+minuteEndTxt.getText()+":"
                                        +"00".substring(secEndTxt.getText().toString().length())+secEndTxt.getText();
                                Date endCheckDate = formatTime.parse(endNewTimeS);
                                if(!formatTime.format(endCheckDate).equals(endNewTimeS)) throw new ParseException(endNewTimeS, 0);
                                // An end later than now is refused.
                                diff = (new Date()).getTime() - endCheckDate.getTime();
                                if(diff<0) {
                                    messagePop("結束時間不可比現在時間還晚，請再次確認");
                                    return;
                                }
                                // Requires end >= start and at most 366 days between them. The
                                // 366L keeps the product in long: 31,622,400,000 ms would not fit
                                // in an int.
                                diff = endCheckDate.getTime() - checkDate.getTime(); //diff = (endTime - startTime)
                                if(diff<0) {
                                    messagePop("結束時間不可比開始時間還早，請再次確認");
                                    return;
                                }
                                // A fast of more than a year is a mistyped start year.
                                if(diff > 366L * 24 * 3600000) {
                                    messagePop("您輸入的開始時間有誤，請再次確認");
                                    return;
                                }
                            } catch (Exception e) {
                                messagePop("您輸入的時間有誤，請再次確認");
                                return;
                            }
                            //set start time
                            String startTime = formatTime.format(((MainActivity)getActivity()).StartFastingTime);
                            // The start is saved only when the edited text differs from the
                            // current start formatted the same way. stopFasting then measures the
                            // fast from MainActivity's StartFastingTime.
                            if( !startTime.equals(newTimeS)){
                                ((MainActivity)getActivity()).saveStartFastingRec(newTimeS);
                            }
                            //set end time
                            stopFasting(endNewTimeS);
                            // The popup closes after stopFasting, which saves the fast, discards
                            // it if under an hour, or exits on its own error.
                            if(popWindow_confirmRecTime!=null) {popWindow_confirmRecTime.dismiss();}
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                });
            }
            if(btn_cancel_confirmRecTime==null) {
                btn_cancel_confirmRecTime = (Button) view_pop_confirmRecTime.findViewById(R.id.btn_cancel);
                btn_cancel_confirmRecTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            ((MainActivity)getActivity()).hideKeyboard();
                            if(popWindow_confirmRecTime != null) {popWindow_confirmRecTime.dismiss();}
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                });
            }
            // Looked up on the first show. Both groups of six fields are refilled on every show.
            if(yearStTxt==null)   yearStTxt = view_pop_confirmRecTime.findViewById(R.id.yearStTxt);
            if(monthStTxt==null)  monthStTxt = view_pop_confirmRecTime.findViewById(R.id.monthStTxt);
            if(dayStTxt==null)    dayStTxt = view_pop_confirmRecTime.findViewById(R.id.dayStTxt);
            if(hourStTxt==null)   hourStTxt = view_pop_confirmRecTime.findViewById(R.id.hourStTxt);
            if(minuteStTxt==null) minuteStTxt = view_pop_confirmRecTime.findViewById(R.id.minuteStTxt);
            if(secStTxt==null)    secStTxt = view_pop_confirmRecTime.findViewById(R.id.secStTxt);
            String startTime = formatTime.format(((MainActivity)getActivity()).StartFastingTime);
            yearStTxt.setText(startTime.substring(0,4));
            monthStTxt.setText(startTime.substring(5,7));
            dayStTxt.setText(startTime.substring(8,10));
            hourStTxt.setText(startTime.substring(11,13));
            minuteStTxt.setText(startTime.substring(14,16));
            secStTxt.setText(startTime.substring(17,19));
            //end time
            if(yearEndTxt==null)   yearEndTxt = view_pop_confirmRecTime.findViewById(R.id.yearEndTxt);
            if(monthEndTxt==null)  monthEndTxt = view_pop_confirmRecTime.findViewById(R.id.monthEndTxt);
            if(dayEndTxt==null)    dayEndTxt = view_pop_confirmRecTime.findViewById(R.id.dayEndTxt);
            if(hourEndTxt==null)   hourEndTxt = view_pop_confirmRecTime.findViewById(R.id.hourEndTxt);
            if(minuteEndTxt==null) minuteEndTxt = view_pop_confirmRecTime.findViewById(R.id.minuteEndTxt);
            if(secEndTxt==null)    secEndTxt = view_pop_confirmRecTime.findViewById(R.id.secEndTxt);
            // The end fields default to the moment the popup opens, not the moment confirm is
            // pressed.
            Date endTime = new Date();
            String endTimeS = formatTime.format(endTime);
            yearEndTxt.setText(endTimeS.substring(0,4));
            monthEndTxt.setText(endTimeS.substring(5,7));
            dayEndTxt.setText(endTimeS.substring(8,10));
            hourEndTxt.setText(endTimeS.substring(11,13));
            minuteEndTxt.setText(endTimeS.substring(14,16));
            secEndTxt.setText(endTimeS.substring(17,19));

        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Shows a one-button popup with the given text and hides the keyboard. The validation steps
     * use it to report bad entries. It is a single shared window whose text is replaced on each
     * call.
     */
    public void messagePop(String content){
        try {
            if(ok_view_pop==null) ok_view_pop = ((LayoutInflater) contxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ok_popup, null);
            Display display = ((MainActivity)contxt).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x - 0;
            int screenHeight = size.y - 0;
            // Built once at full display size, then reused with only its text changed.
            if(popWindowOfOk==null) popWindowOfOk = new PopupWindow(ok_view_pop, screenWidth, screenHeight);
            popWindowOfOk.setFocusable(true);
            popWindowOfOk.setContentView(ok_view_pop);
            popWindowOfOk.update();
            popWindowOfOk.showAtLocation((View) ((MainActivity)contxt).findViewById(R.id.main_frame), Gravity.CENTER, 0, 0);
            if(btn_ok_ForOkPop==null){
                btn_ok_ForOkPop = (Button) ok_view_pop.findViewById(R.id.btn_ok);
                btn_ok_ForOkPop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if(popWindowOfOk!=null) {popWindowOfOk.dismiss();}
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                });
            }
            if(popContentOfOk==null) {
                popContentOfOk = (TextView) ok_view_pop.findViewById(R.id.popContent);
            }
            // The text is set on every call, so the latest message replaces any earlier one.
            popContentOfOk.setText(content);
            ((MainActivity)getActivity()).hideKeyboard();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Highlights the goal pill for the given mode: 0 is 16 h, 1 is 18 h, 2 is 20 h, 3 is 23 h and
     * 4 is custom. All five are first reset to the normal shape, so exactly one ends up selected.
     */
    public void selectGoal(int mode){
        fasting16Btn.setBackgroundResource(R.drawable.pill_normal_shape);
        fasting18Btn.setBackgroundResource(R.drawable.pill_normal_shape);
        fasting20Btn.setBackgroundResource(R.drawable.pill_normal_shape);
        fasting23Btn.setBackgroundResource(R.drawable.pill_normal_shape);
        fastingCustomBtn.setBackgroundResource(R.drawable.pill_normal_shape);
        if(mode==0){
            fasting16Btn.setBackgroundResource(R.drawable.pill_selected_shape);
        } else if(mode==1){
            fasting18Btn.setBackgroundResource(R.drawable.pill_selected_shape);
        } else if(mode==2){
            fasting20Btn.setBackgroundResource(R.drawable.pill_selected_shape);
        } else if(mode==3){
            fasting23Btn.setBackgroundResource(R.drawable.pill_selected_shape);
        } else if(mode==4){
            fastingCustomBtn.setBackgroundResource(R.drawable.pill_selected_shape);
        } else {
            // Any mode outside 0-4 highlights the custom pill, like mode 4.
            fastingCustomBtn.setBackgroundResource(R.drawable.pill_selected_shape);
        }
    }

}
