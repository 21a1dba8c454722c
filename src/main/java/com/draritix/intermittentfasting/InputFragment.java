/*
 * A form for one day's weight, fat and muscle values. onStart fills the date boxes with today and
 * loads that day's record from MainActivity.getWFMRec. The previous and next arrows parse the
 * boxes, step one day, rewrite the boxes and reload the record. The save button writes the three
 * values through MainActivity.saveWFMRec under the normalized yyyy-MM-dd key. Errors and
 * confirmations appear in one full-screen popup that msgPop builds on first use.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class InputFragment extends Fragment {

    View view = null, view_pop = null;
    Context contxt;
    Handler handler = null;

    EditText yearTxt, monthTxt, dayTxt, weightTxt, fatTxt, muscleTxt;
    Button btn_ok, btn_save;
    TextView toNextDay, toPreviDay;
    PopupWindow popWindow;
    TextView popContent;
    /**
     * formatDay builds and parses the record key, while formatY, formatM and formatD split a Date
     * back into the three boxes: a four-digit year, and a two-digit month and day. These
     * formatters keep the default lenient parsing, so out-of-range parts roll over instead of
     * failing.
     */
    SimpleDateFormat formatDay = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat formatY = new SimpleDateFormat("yyyy");
    SimpleDateFormat formatM = new SimpleDateFormat("MM");
    SimpleDateFormat formatD = new SimpleDateFormat("dd");

    public InputFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_input, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        contxt = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The click handlers below read the EditText fields only when clicked, and by then the
     * assignments further down have run. Any exception during setup, such as a record missing one
     * of its keys, silently stops the remaining steps.
     */
    @Override
    public void onStart() {
        try {
            super.onStart();
            handler = new Handler();
            view = getView();

            toPreviDay = (TextView) view.findViewById(R.id.toPreviDay);
            toPreviDay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        Calendar cal = Calendar.getInstance();
                        // Month and day are left-padded to two characters, so "3" becomes "03". An
                        // empty box pads to "00", and lenient parsing then treats month 0 as
                        // December of the prior year and day 0 as the last day of the previous
                        // month.
                        cal.setTime(formatDay.parse(yearTxt.getText().toString() + "-" + "00".substring(monthTxt.getText().toString().length()) + "" + monthTxt.getText().toString() + "-" + "00".substring(dayTxt.getText().toString().length()) + dayTxt.getText().toString()));
                        // Steps back one calendar day from the parsed date.
                        cal.add(Calendar.DATE, -1);
                        Date date = cal.getTime();
                        yearTxt.setText(formatY.format(date));
                        monthTxt.setText(formatM.format(date));
                        dayTxt.setText(formatD.format(date));

                        // The record is loaded after the boxes are rewritten, so its values match
                        // the date shown. A record lacking one of the three keys makes get throw
                        // JSONException, which lands in the catch below.
                        JSONObject wfmRec = ((MainActivity) getActivity()).getWFMRec(formatDay.format(date));
                        weightTxt.setText(wfmRec.get("Weight").toString());
                        fatTxt.setText(wfmRec.get("Fat").toString());
                        muscleTxt.setText(wfmRec.get("Muscle").toString());
                    }
                    catch (Exception E)
                    {
                        String msg = E.getMessage();
                        // A parse failure leaves the boxes as they were, but a failure while
                        // loading the record happens after they were rewritten. Three characters
                        // in the month or day box overflow the padding and also end up here.
                        msgPop("目前日期輸入為誤，請確認輸入日期");
                    }

                }
            });
            toNextDay = (TextView) view.findViewById(R.id.toNextDay);
            toNextDay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(formatDay.parse(yearTxt.getText().toString() + "-" + "00".substring(monthTxt.getText().toString().length()) + "" + monthTxt.getText().toString() + "-" + "00".substring(dayTxt.getText().toString().length()) + dayTxt.getText().toString()));
                        // Lenient rollover applies before the step, so day 32 of a 31-day month
                        // parses as the 1st of the next month and the boxes end on the 2nd.
                        cal.add(Calendar.DATE, 1);
                        Date date = cal.getTime();
                        yearTxt.setText(formatY.format(date));
                        monthTxt.setText(formatM.format(date));
                        dayTxt.setText(formatD.format(date));

                        JSONObject wfmRec = ((MainActivity) getActivity()).getWFMRec(formatDay.format(date));
                        weightTxt.setText(wfmRec.get("Weight").toString());
                        fatTxt.setText(wfmRec.get("Fat").toString());
                        muscleTxt.setText(wfmRec.get("Muscle").toString());
                    }
                    catch (Exception E)
                    {
                        String msg = E.getMessage();
                        msgPop("目前日期輸入為誤，請確認輸入日期");
                    }
                }
            });

            btn_save = (Button) view.findViewById(R.id.btn_save);
            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        // Only the date boxes are required; blank weight, fat or muscle boxes are
                        // passed to saveWFMRec as empty strings.
                        if(yearTxt.getText().toString().isEmpty() || monthTxt.getText().toString().isEmpty() || dayTxt.getText().toString().isEmpty())
                        {
                            msgPop("未輸入完整日期，請確認輸入日期");
                            return;
                        }
                        Date date = formatDay.parse(yearTxt.getText().toString() + "-" + "00".substring(monthTxt.getText().toString().length()) + "" + monthTxt.getText().toString() + "-" + "00".substring(dayTxt.getText().toString().length()) + dayTxt.getText().toString());
                        // Formatting the parsed date normalizes the key: month "3" and day "5"
                        // become "03" and "05", and a rolled-over day is saved under the real date
                        // it resolved to.
                        String theDay = formatDay.format(date);
                        ((MainActivity) getActivity()).saveWFMRec(theDay, weightTxt.getText().toString(), fatTxt.getText().toString(), muscleTxt.getText().toString());
                        ((MainActivity) getActivity()).hideKeyboard();
                        // Shown only after the save and keyboard calls return without throwing.
                        msgPop("資料存入成功!");
                    }
                    catch (Exception E)
                    {
                        String msg = E.getMessage();
                        msgPop("目前日期輸入為誤，請確認輸入日期");
                    }
                }
            });

            yearTxt = (EditText) view.findViewById(R.id.yearTxt);
            monthTxt = (EditText) view.findViewById(R.id.monthTxt);
            dayTxt = (EditText) view.findViewById(R.id.dayTxt);
            weightTxt = (EditText) view.findViewById(R.id.weightTxt);
            fatTxt = (EditText) view.findViewById(R.id.fatTxt);
            muscleTxt = (EditText) view.findViewById(R.id.muscleTxt);

            // Today's date, in the device's default time zone, seeds the boxes and selects which
            // record is loaded.
            Date d = new Date();
            String year = formatY.format(d);
            String month = formatM.format(d);
            String day = formatD.format(d);
            yearTxt.setText(year);
            monthTxt.setText(month);
            dayTxt.setText(day);

            JSONObject wfmRec = ((MainActivity) getActivity()).getWFMRec(formatDay.format(d));
            weightTxt.setText(wfmRec.get("Weight").toString());
            fatTxt.setText(wfmRec.get("Fat").toString());
            muscleTxt.setText(wfmRec.get("Muscle").toString());

            ((MainActivity) getActivity()).bottomBar.changeSelectedItem(1);
            ((MainActivity) getActivity()).hideKeyboard();
        }
        catch (Exception E)
        {
            String s = E.getMessage();
        }
    }

    /**
     * Shows Message in a focusable popup the size of the display, centered over R.id.main_frame.
     * The view, window, OK button listener and text view are each created on the first call and
     * reused after that. The attached context must be a MainActivity, or the cast throws and
     * nothing is shown. This method does not hide the keyboard.
     */
    public void msgPop(String Message)
    {
        try
        {
            if(view_pop == null)
            {
                LayoutInflater layoutInflater = (LayoutInflater) contxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view_pop = layoutInflater.inflate(R.layout.mypop, null);
            }
            Display display = ((MainActivity) contxt).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x - 0;
            int height = size.y - 0;
            // The window size stays fixed at the display size seen on the first call.
            if(popWindow == null)
                popWindow = new PopupWindow(view_pop, width, height);
            popWindow.setFocusable(true);
            popWindow.setContentView(view_pop);
            popWindow.update();
            popWindow.showAtLocation((View) ((MainActivity) contxt).findViewById(R.id.main_frame), Gravity.CENTER, 0, 0);

            // The null check keeps the dismiss listener from being attached more than once.
            if(btn_ok == null)
            {
                btn_ok = (Button) view_pop.findViewById(R.id.btn_ok);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            if(popWindow != null)
                                popWindow.dismiss();
                        }
                        catch (Exception E)
                        {
                        }
                    }
                });
            }
            if(popContent == null)
                popContent = (TextView) view_pop.findViewById(R.id.popContent);
            popContent.setText(Message);
        }
        catch (Exception E)
        {
            String MessageError = E.getMessage();
        }
    }
}
