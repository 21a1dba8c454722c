/*
 * Shows and edits one day's body record (weight, fat, muscle) and its fasting times, and sets how
 * many days the app shows. Each time the fragment starts, onStart finds the views, attaches the
 * click handlers, fills the date fields with today and loads that day's record from MainActivity.
 * The previous-day, next-day, save and delete handlers all rebuild a yyyy-MM-dd string from the
 * three date fields and go through MainActivity for storage. The message popup and the
 * delete-confirmation popup are inflated on first use and then reused. Their buttons, their fields
 * and the shared date formatters are held in instance fields.
 */
package com.draritix.intermittentfasting;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class SettingsFragment extends Fragment {
    /**
     * Set in onAttach and used to inflate the popups and reach the window manager. Both popup
     * methods cast it to MainActivity.
     */
    Context contxt;
    /**
     * view is the fragment's root from getView(). The two popup views are inflated once and kept
     * for later calls.
     */
    View view, view_pop, view_pop_deleteFTimeRec;

    TextView periodSet7Btn, periodSet15Btn, periodSet31Btn, periodSet61Btn,
            fastingRecTxt, fastingNowTxt, toPreviDay, toNextDay,
            popContent, yearNowTxt, monthNowTxt, dayNowTxt;
    EditText yearTxt, monthTxt, dayTxt;
    EditText weightTxt, fatTxt, muscleTxt;
    Button btn_save, btn_ok, btn_deleteFastingRec,
            btn_pop_delete_ok, btn_pop_delete_cancel;
    /**
     * Created on first use and never set back to null, so the size from the first call is kept for
     * the fragment's life.
     */
    PopupWindow popWindow, popWindow_deleteFTimeRec;
    /**
     * Created in onStart on the main thread, so runnables posted from the background thread in the
     * delete flow run on the UI thread.
     */
    Handler handler=null;

    /**
     * Used to build the last second of the displayed day ("_23:59:59") and to print a fasting
     * start time. The underscore is later swapped for a line break.
     */
    SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
    /**
     * The day key passed to getDayRec, saveWFMRec and delete1DayFastingRec. It is lenient by
     * default, so an out-of-range day such as 2023-02-30 rolls over to 2023-03-02 instead of
     * failing.
     */
    SimpleDateFormat formatDay = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * These three split a date into the zero-padded year, month and day field texts.
     */
    SimpleDateFormat formatY = new SimpleDateFormat("yyyy");
    SimpleDateFormat formatM = new SimpleDateFormat("MM");
    SimpleDateFormat formatD = new SimpleDateFormat("dd");

    public SettingsFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so the popup methods can reach system services and MainActivity without calling
        // getActivity.
        contxt = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Runs on every start, not only the first, so the listeners are attached again and the date
     * fields are reset to today each time. Any exception stops the rest of setup with no message.
     */
    @Override
    public void onStart() {
        try {
            super.onStart();
            handler = new Handler();
            view = getView();
            // The four period pills each save their day count through MainActivity as a string,
            // then highlight themselves through selectGoal.
            periodSet7Btn = (TextView) view.findViewById(R.id.periodSet7Btn);
            periodSet7Btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ((MainActivity) getActivity()).saveShowingDaysSettings("7");
                        selectGoal(7);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            });
            periodSet15Btn = (TextView) view.findViewById(R.id.periodSet15Btn);
            periodSet15Btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ((MainActivity) getActivity()).saveShowingDaysSettings("15");
                        selectGoal(15);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            });
            periodSet31Btn = (TextView) view.findViewById(R.id.periodSet31Btn);
            periodSet31Btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ((MainActivity) getActivity()).saveShowingDaysSettings("31");
                        selectGoal(31);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            });
            periodSet61Btn = (TextView) view.findViewById(R.id.periodSet61Btn);
            periodSet61Btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ((MainActivity) getActivity()).saveShowingDaysSettings("61");
                        selectGoal(61);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            });
            toPreviDay = (TextView) view.findViewById(R.id.toPreviDay);
            toPreviDay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Calendar cal = Calendar.getInstance();
                        // Each part is left-padded to two digits with "00".substring(length): "5"
                        // gives "0" + "5" = "05", and "12" gives "" + "12". An empty field gives
                        // "00". Three or more digits throw StringIndexOutOfBoundsException, which
                        // leads to the catch and the date-error popup.
                        cal.setTime(formatDay.parse(yearTxt.getText().toString() + "-" +
                                ("00".substring(monthTxt.getText().toString().length())) + monthTxt.getText().toString() + "-" +
                                ("00".substring(dayTxt.getText().toString().length())) + dayTxt.getText().toString()));
                        // Steps one calendar day back from the parsed date. The fields are
                        // then rewritten from the result, so the text always comes back
                        // zero-padded.
                        cal.add(Calendar.DATE, -1);
                        Date datetime = cal.getTime();
                        yearTxt.setText(formatY.format(datetime));
                        monthTxt.setText(formatM.format(datetime));
                        dayTxt.setText(formatD.format(datetime));

                        // The new day's record is loaded right away. If any of the Weight, Fat or
                        // Muscle keys is missing, JSONObject.get throws, the catch shows the
                        // date-error message, and the fields already show the new date.
                        JSONObject jObject = ((MainActivity) getActivity()).getDayRec(formatDay.format(datetime));
                        weightTxt.setText(jObject.get("Weight").toString());
                        fatTxt.setText(jObject.get("Fat").toString());
                        muscleTxt.setText(jObject.get("Muscle").toString());

                        showFastingRecToday(jObject);
                    } catch (Exception e) {
                        e.getMessage();
                        msgPop("目前日期輸入為誤，請確認輸入日期");
                    }
                }
            });
            toNextDay = (TextView) view.findViewById(R.id.toNextDay);
            toNextDay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(formatDay.parse(yearTxt.getText().toString() + "-" +
                                ("00".substring(monthTxt.getText().toString().length())) + monthTxt.getText().toString() + "-" +
                                ("00".substring(dayTxt.getText().toString().length())) + dayTxt.getText().toString()));
                        // Same as the previous-day handler, but one day forward.
                        cal.add(Calendar.DATE, 1);
                        Date datetime = cal.getTime();
                        yearTxt.setText(formatY.format(datetime));
                        monthTxt.setText(formatM.format(datetime));
                        dayTxt.setText(formatD.format(datetime));

                        JSONObject jObject = ((MainActivity) getActivity()).getDayRec(formatDay.format(datetime));
                        weightTxt.setText(jObject.get("Weight").toString());
                        fatTxt.setText(jObject.get("Fat").toString());
                        muscleTxt.setText(jObject.get("Muscle").toString());

                        showFastingRecToday(jObject);
                    } catch (Exception e) {
                        e.getMessage();
                        msgPop("目前日期輸入為誤，請確認輸入日期");
                    }
                }
            });
            // Saves the three body values for the typed date. Empty date fields are rejected
            // before parsing. The values themselves are passed on as raw text.
            btn_save = (Button) view.findViewById(R.id.btn_save);
            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        if(!yearTxt.getText().toString().isEmpty() && !monthTxt.getText().toString().isEmpty() && !dayTxt.getText().toString().isEmpty()) {
                            Date date = formatDay.parse(yearTxt.getText().toString() + "-" +
                                    ("00".substring(monthTxt.getText().toString().length())) + monthTxt.getText().toString() + "-" +
                                    ("00".substring(dayTxt.getText().toString().length())) + dayTxt.getText().toString());
                            // Reformatting the parsed date gives the stored key its canonical
                            // form. For example, month "2" with day "30" in 2023 is stored as
                            // 2023-03-02.
                            String dateStr = formatDay.format(date);
                            ((MainActivity) getActivity()).saveWFMRec(dateStr, weightTxt.getText().toString(), fatTxt.getText().toString(), muscleTxt.getText().toString());
                            ((MainActivity) getActivity()).hideKeyboard();
                            msgPop("資料存入成功!");
                        } else {
                            msgPop("未輸入完整日期，請確認輸入日期");
                        }
                    } catch (Exception e) {
                        e.getMessage();
                        msgPop("目前日期輸入為誤，請確認輸入日期");
                    }
                }
            });
            // Only checks that the date parses, then opens the confirmation popup. The actual
            // deletion happens in that popup's confirm button.
            btn_deleteFastingRec = (Button) view.findViewById(R.id.btn_deleteFastingRec);
            btn_deleteFastingRec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if(!yearTxt.getText().toString().isEmpty() && !monthTxt.getText().toString().isEmpty() && !dayTxt.getText().toString().isEmpty()) {
                            Date date = formatDay.parse(yearTxt.getText().toString() + "-" +
                                    ("00".substring(monthTxt.getText().toString().length())) + monthTxt.getText().toString() + "-" +
                                    ("00".substring(dayTxt.getText().toString().length())) + dayTxt.getText().toString());
                            String dateStr = formatDay.format(date);

                            ((MainActivity) getActivity()).hideKeyboard();
                            deleteFastingTimeRecPop();
                        } else {
                            msgPop("未輸入完整日期，請確認輸入日期");
                        }
                    } catch (Exception e) {
                        e.getMessage();
                        msgPop("目前日期輸入為誤，請確認輸入日期");
                    }
                }
            });

            // These lookups come after the listeners are attached. That is fine because the
            // handlers read the fields only when clicked, and by then setup is done.
            fastingRecTxt = (TextView) view.findViewById(R.id.fastingRecTxt);
            fastingNowTxt = (TextView) view.findViewById(R.id.fastingNowTxt);
            yearTxt = (EditText) view.findViewById(R.id.yearTxt);
            monthTxt = (EditText) view.findViewById(R.id.monthTxt);
            dayTxt = (EditText) view.findViewById(R.id.dayTxt);

            weightTxt = (EditText) view.findViewById(R.id.weightTxt);
            fatTxt = (EditText) view.findViewById(R.id.fatTxt);
            muscleTxt = (EditText) view.findViewById(R.id.muscleTxt);

            // The fields start at the device's current date, and that day's record is loaded to
            // match.
            Date date = new Date();
            String year = formatY.format(date);
            String month = formatM.format(date);
            String day = formatD.format(date);
            yearTxt.setText(year);
            monthTxt.setText(month);
            dayTxt.setText(day);

            JSONObject jObject = ((MainActivity) getActivity()).getDayRec(formatDay.format(date));
            weightTxt.setText(jObject.get("Weight").toString());
            fatTxt.setText(jObject.get("Fat").toString());
            muscleTxt.setText(jObject.get("Muscle").toString());

            showFastingRecToday(jObject);

            ((MainActivity) getActivity()).bottomBar.changeSelectedItem(3);

            // Highlights the saved period. Any value other than 7, 15, 31 or 61 falls into
            // selectGoal's default branch.
            selectGoal(((MainActivity) getActivity()).ShowingDays);
            ((MainActivity) getActivity()).hideKeyboard();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Resets all four pills to normal, then marks the one whose day count matches g.
     */
    public void selectGoal(int g) {
        periodSet7Btn.setBackgroundResource(R.drawable.pill_normal_shape);
        periodSet15Btn.setBackgroundResource(R.drawable.pill_normal_shape);
        periodSet31Btn.setBackgroundResource(R.drawable.pill_normal_shape);
        periodSet61Btn.setBackgroundResource(R.drawable.pill_normal_shape);

        if (g == 7) {
            periodSet7Btn.setBackgroundResource(R.drawable.pill_selected_shape);
        } else if (g == 15) {
            periodSet15Btn.setBackgroundResource(R.drawable.pill_selected_shape);
        } else if (g == 31) {
            periodSet31Btn.setBackgroundResource(R.drawable.pill_selected_shape);
        } else if (g == 61) {
            periodSet61Btn.setBackgroundResource(R.drawable.pill_selected_shape);
        } else {
            // default
            ((MainActivity) getActivity()).ShowingDays = 31;
            // The click runs the 31-day listener, which saves "31" and calls selectGoal(31). That
            // call matches a branch, so this runs at most once per fallback.
            periodSet31Btn.performClick();
        }
    }

    /**
     * Shows content in a popup whose height leaves out adUiHeight and which sits that far down,
     * centered on main_frame. Any failure is swallowed, so the message is then not shown.
     */
    public void msgPop(String content) {
        try {
            if(view_pop == null) {
                LayoutInflater inflater = (LayoutInflater) contxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view_pop = inflater.inflate(R.layout.mypop, null);
            }
            // For example, a 1080x1920 display with a 150-pixel banner gives a 1080x1770 popup,
            // shifted down by 150.
            int main_bannerUI_height = ((MainActivity) getActivity()).adUiHeight;
            WindowManager wm = ((MainActivity) contxt).getWindowManager();
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x - 0;
            int height = size.y - main_bannerUI_height;
            if(popWindow==null) { popWindow = new PopupWindow(view_pop, width, height); }
            popWindow.setFocusable(true);
            popWindow.setContentView(view_pop);
            popWindow.update();
            popWindow.showAtLocation((View) ((MainActivity) contxt).findViewById(R.id.main_frame), Gravity.CENTER, 0, main_bannerUI_height);
            // The listener is attached only on the first call, because the button and popup
            // objects are reused.
            if(btn_ok==null) {
                btn_ok = (Button) view_pop.findViewById(R.id.btn_ok);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (popWindow != null) {
                                popWindow.dismiss();
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                });
            }
            if(popContent==null) {
                popContent = (TextView) view_pop.findViewById(R.id.popContent);
            }
            // The text is set after showAtLocation. Since the popup is already on screen, the new
            // text shows in place.
            popContent.setText(content);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Fills fastingRecTxt with each finished fasting period of the given record, and fastingNowTxt
     * with an in-progress fast if it started on or before the displayed day. It reads the date
     * fields, so they must already hold the day shown.
     */
    private void showFastingRecToday(JSONObject jObject) {
        try {
            // Default texts for a day with no entries. They stay if FastingList is missing or
            // empty.
            fastingRecTxt.setText("無已結束之斷食紀錄\n");
            fastingNowTxt.setText("");

            if((jObject.has("FastingList")) && (jObject.getJSONArray("FastingList")!=null) && (jObject.getJSONArray("FastingList").length() > 0)) {
                String echo = "";
                for(int i=0; i<jObject.getJSONArray("FastingList").length(); i++) {
                    // Entries that lack either StartT or EndT are skipped, so only completed
                    // periods are listed. If every entry lacks one, the text ends up empty rather
                    // than the default.
                    if((jObject.getJSONArray("FastingList").getJSONObject(i).has("StartT")) && (jObject.getJSONArray("FastingList").getJSONObject(i).has("EndT"))) {
                        try {
                            echo += jObject.getJSONArray("FastingList").getJSONObject(i).getString("StartT") + " ~ " + jObject.getJSONArray("FastingList").getJSONObject(i).getString("EndT") + "\n";
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                }
                fastingRecTxt.setText(echo);
            }

            if(((MainActivity) getActivity()).StartFastingTime != null) {
                Calendar calendar = Calendar.getInstance();
                // The last second of the displayed day, built with the same two-digit padding as
                // the other handlers.
                Date checkTodayEndtime = formatTime.parse(yearTxt.getText().toString() + "-" +
                        ("00".substring(monthTxt.getText().toString().length())) + monthTxt.getText().toString() + "-" +
                        ("00".substring(dayTxt.getText().toString().length())) + dayTxt.getText().toString() + "_23:59:59");

                calendar.setTime(((MainActivity) getActivity()).StartFastingTime);
                Date startI = calendar.getTime();
                long dif = (checkTodayEndtime.getTime() - startI.getTime());
                // A fast that started at 2024-05-10_20:00:00 shows for the day 2024-05-10 and for
                // every later day, because the end of those days is at or after the start. It does
                // not show for 2024-05-09.
                if(dif >= 0) {
                    String StartTime = formatTime.format(startI);
                    StartTime = StartTime.replace("_", "\n");
                    fastingNowTxt.setText("目前正在斷食...\n" + "起始時間:\n" + StartTime);
                }
            }
        } catch (Exception e) {
            // On any error, such as an unparsable date field, the list is blanked. fastingNowTxt
            // keeps whatever was set before the failure.
            e.getMessage();
            fastingRecTxt.setText("");
        }
    }

    /**
     * Opens the confirmation popup, sized and placed like msgPop. Its confirm button deletes the
     * typed day's fasting times, refreshes the view and closes the popup; its cancel button only
     * closes it.
     */
    public void deleteFastingTimeRecPop() {
        try {
            if(view_pop_deleteFTimeRec == null) {
                LayoutInflater inflater = (LayoutInflater) contxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view_pop_deleteFTimeRec = inflater.inflate(R.layout.delete_fasting_time_popup, null);
            }

            int main_bannerUI_height = ((MainActivity) getActivity()).adUiHeight;
            WindowManager wm = ((MainActivity) contxt).getWindowManager();
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x - 0;
            int height = size.y - main_bannerUI_height;
            if(popWindow_deleteFTimeRec==null) { popWindow_deleteFTimeRec = new PopupWindow(view_pop_deleteFTimeRec, width, height); }
            popWindow_deleteFTimeRec.setFocusable(true);
            popWindow_deleteFTimeRec.setContentView(view_pop_deleteFTimeRec);
            popWindow_deleteFTimeRec.update();
            popWindow_deleteFTimeRec.showAtLocation((View) ((MainActivity) contxt).findViewById(R.id.main_frame), Gravity.CENTER, 0, main_bannerUI_height);

            // Listeners are attached once, on the first call. They read the fragment's date fields
            // when clicked, so they always use the current input.
            if(btn_pop_delete_ok==null) {
                btn_pop_delete_ok = (Button) view_pop_deleteFTimeRec.findViewById(R.id.btn_confirm);
                btn_pop_delete_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            ((MainActivity) getActivity()).hideKeyboard();

                            String date;
                            try {
                                // The date is padded, parsed and re-formatted, as the save does, so
                                // a rolled-over day deletes the same day that the save wrote to.
                                date = yearTxt.getText() + "-" +
                                        ("00".substring(monthTxt.getText().toString().length())) + monthTxt.getText() + "-" +
                                        ("00".substring(dayTxt.getText().toString().length())) + dayTxt.getText();
                                date = formatDay.format(formatDay.parse(date));
                            } catch (Exception e) {
                                // The parse error stops the handler before anything is deleted.
                                msgPop("您輸入的時間有誤，請再次確認");
                                return;
                            }

                            ((MainActivity) getActivity()).delete1DayFastingRec(date);

                            // The record is reloaded after deleting so that the list reflects the
                            // stored state.
                            JSONObject jObject = ((MainActivity) getActivity()).getDayRec(date);
                            showFastingRecToday(jObject);

                            // The result popup is shown first. The confirmation popup is then
                            // closed about 100 ms later, off the click handler.
                            msgPop(date +"\n斷食時間紀錄已刪除!");

                            if (popWindow_deleteFTimeRec != null) {
                                // The worker thread only waits. The dismiss is posted to handler
                                // so that it runs on the UI thread that owns the popup.
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(100);
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    popWindow_deleteFTimeRec.dismiss();
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.getMessage();
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                }
                                            });
                                        }
                                    }
                                });
                                thread.start();
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                });
            }
            // Cancel only hides the keyboard and closes the popup. It makes no changes to the
            // data.
            if(btn_pop_delete_cancel==null) {
                btn_pop_delete_cancel = (Button) view_pop_deleteFTimeRec.findViewById(R.id.btn_cancel);
                btn_pop_delete_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            ((MainActivity) getActivity()).hideKeyboard();
                            if (popWindow_deleteFTimeRec != null) { popWindow_deleteFTimeRec.dismiss(); }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                });
            }

            // These are the popup's own date labels, looked up once in the inflated popup view,
            // separate from the fragment's fields of the same ids.
            if(yearNowTxt==null) {
                yearNowTxt = (TextView) view_pop_deleteFTimeRec.findViewById(R.id.yearTxt);
            }
            if(monthNowTxt==null) {
                monthNowTxt = (TextView) view_pop_deleteFTimeRec.findViewById(R.id.monthTxt);
            }
            if(dayNowTxt==null) {
                dayNowTxt = (TextView) view_pop_deleteFTimeRec.findViewById(R.id.dayTxt);
            }

            // The popup shows the raw field text, for example "5", while the confirm button pads
            // and normalizes the date before deleting.
            yearNowTxt.setText(yearTxt.getText().toString());
            monthNowTxt.setText(monthTxt.getText().toString());
            dayNowTxt.setText(dayTxt.getText().toString());
        } catch (Exception e) {
            e.getMessage();
        }
    }

}
