/*
 * Lets the user correct the stored start of the current fast. onStart fills six EditTexts, year
 * through second, from MainActivity.StartFastingTime. The confirm button pads the parts to two
 * digits, joins them in the yyyy-MM-dd_HH:mm:ss form and parses the result strictly. It refuses
 * times later than now, then passes the string to MainActivity.saveStartFastingRec and calls
 * itemClicked(1L); cancel makes only the itemClicked(1L) call. Validation failures go through
 * messagePop, which shows a single reused full-screen popup.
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
import java.util.Date;

public class EditStartTimeFragment extends Fragment {

    View view = null;
    Context contxt;
    Handler handler = null;
    EditText yearTxt, monthTxt, dayTxt, hourTxt, minuteTxt, secTxt;
    /**
     * The confirm handler uses this to parse and onStart uses it to split the saved time; the
     * substring offsets in onStart depend on the fixed widths of this pattern.
     */
    SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");

    Button btn_confirm_editStTime, btn_cancel_editStTime;

    /**
     * The popup, its inflated view, its OK button and its text view are created on the first
     * messagePop call and reused on later calls.
     */
    PopupWindow popWindowOfOk;
    View ok_view_pop;
    Button btn_ok_ForOkPop;
    TextView popContentOfOk;

    public EditStartTimeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_edit_start_time, container, false);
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

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Runs after onCreateView, so getView() returns the inflated layout, and the listeners and
     * field values are set again on every start. Any exception, including a host that is not
     * MainActivity, ends setup silently.
     */
    @Override
    public void onStart() {
        try {
            super.onStart();
            handler = new Handler();
            // Strict, so a day or month outside the calendar fails instead of rolling over.
            formatTime.setLenient(false);
            view = getView();

            yearTxt = (EditText) view.findViewById(R.id.yearTxt);
            monthTxt = (EditText) view.findViewById(R.id.monthTxt);
            dayTxt = (EditText) view.findViewById(R.id.dayTxt);
            hourTxt = (EditText) view.findViewById(R.id.hourTxt);
            minuteTxt = (EditText) view.findViewById(R.id.minuteTxt);
            secTxt = (EditText) view.findViewById(R.id.secTxt);

            btn_confirm_editStTime = (Button) view.findViewById(R.id.btn_confirm);
            btn_confirm_editStTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        ((MainActivity) getActivity()).hideKeyboard();
                        String StartFast_time_st = null;
                        try
                        {
                            // Each box is left-padded to two characters before parsing: "7"
                            // becomes "07" = 7 and an empty box becomes "00" = 0. Three or more
                            // characters make substring throw, and non-digits make valueOf throw;
                            // the catch below turns both into the error popup.
                            int hr = Integer.valueOf("00".substring(hourTxt.getText().toString().length()) +"" +hourTxt.getText());
                            int min = Integer.valueOf("00".substring(minuteTxt.getText().toString().length()) +"" +minuteTxt.getText());
                            int sec = Integer.valueOf("00".substring(secTxt.getText().toString().length()) +"" +secTxt.getText());
                            // Only the time of day is range-checked here; year, month and day are
                            // left to the strict parser.
                            if(hr < 0 || hr > 23 || min < 0 || min > 59 || sec < 0 || sec > 59)
                            {
                                messagePop("您輸入的時間有誤，請再次確認");
                                return;
                            }

                            // The year is used as typed, while month through second get the same
                            // two-character padding, so month 3, day 5 and hour 7 come out as 03,
                            // 05 and 07 between the literal separators of formatTime.
                            StartFast_time_st = ""+yearTxt.getText()  // yyyy-MM-dd_HH:mm:ss
                                    +"-"
                                    + "00".substring(monthTxt.getText().toString().length()) + "" + monthTxt.getText()
                                    +"-"
                                    + "00".substring(dayTxt.getText().toString().length()) + "" + dayTxt.getText()
                                    +"_"
                                    + "00".substring(hourTxt.getText().toString().length()) + "" + hourTxt.getText()
                                    +":"
                                    + "00".substring(minuteTxt.getText().toString().length()) + "" + minuteTxt.getText()
                                    +":"
                                    + "00".substring(secTxt.getText().toString().length()) + "" + secTxt.getText()
                            ;

                            // Because parsing is strict, a month of 13 or a day past the month's
                            // end throws ParseException, which the catch below handles.
                            Date StartTimeDD = formatTime.parse(StartFast_time_st);
                            Date NowTimeDD = new java.util.Date();
                            // Zero or positive when the start is at or before now; a negative
                            // value means a future start, which is refused.
                            long diffInMS = NowTimeDD.getTime() - StartTimeDD.getTime();
                            if(diffInMS < 0)
                            {
                                messagePop("開始時間不可比現在時間還晚，請再次確認");
                                return;
                            }
                        }
                        catch (Exception E)
                        {
                            // Any parse or number failure, including a box that overflows the
                            // padding, shows the same input-error message and skips saving.
                            messagePop("您輸入的時間有誤，請再次確認");
                            return;
                        }

                        ((MainActivity) getActivity()).saveStartFastingRec(StartFast_time_st);

                        ((MainActivity) getActivity()).itemClicked(1L);
                    }
                    catch (Exception E)
                    {
                        // Failures while hiding the keyboard, saving or navigating end the click
                        // here; the message is read but not shown.
                        String ErrorMsg = E.getMessage();
                    }

                }
            });

            // Cancel leaves the stored start untouched and navigates with the same itemClicked(1L)
            // call that confirm uses.
            btn_cancel_editStTime = (Button) view.findViewById(R.id.btn_cancel);
            btn_cancel_editStTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        ((MainActivity) getActivity()).hideKeyboard();
                        ((MainActivity) getActivity()).itemClicked(1L);
                    }
                    catch (Exception E)
                    {
                        String ErrorMsg = E.getMessage();
                    }

                }
            });


            ((MainActivity) getActivity()).bottomBar.changeSelectedItem(-1);
            // With no saved start there is nothing to edit, so control goes straight to
            // itemClicked(1L).
            if(((MainActivity) getActivity()).StartFastingTime != null)
            {
                // Formatting with the same pattern gives fixed offsets: year at 0–3, month 5–6,
                // day 8–9, hour 11–12, minute 14–15 and second 17–18, with separators at 4, 7, 10,
                // 13 and 16.
                String StartFasting = formatTime.format(((MainActivity) getActivity()).StartFastingTime);

                yearTxt.setText(StartFasting.substring(0, 4));
                monthTxt.setText(StartFasting.substring(5, 7));
                dayTxt.setText(StartFasting.substring(8, 10));
                hourTxt.setText(StartFasting.substring(11, 13));
                minuteTxt.setText(StartFasting.substring(14, 16));
                secTxt.setText(StartFasting.substring(17, 19));

            }
            else
            {
                ((MainActivity) getActivity()).itemClicked(1L);
            }
            ((MainActivity) getActivity()).hideKeyboard();
        }
        catch (Exception E)
        {
            String s = E.getMessage();
        }
    }

    /**
     * Shows Message in a popup the size of the whole display, centered over R.id.main_frame. The
     * context saved in onAttach must be a MainActivity; otherwise the cast throws and nothing is
     * shown. The popup is focusable, so it takes input until its OK button dismisses it.
     */
    public void messagePop(String Message)
    {
        try
        {
            if(ok_view_pop == null)
            {
                LayoutInflater layoutInflater = (LayoutInflater) contxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                ok_view_pop = layoutInflater.inflate(R.layout.ok_popup, null);
            }
            Display display = ((MainActivity) contxt).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x - 0;
            int height = size.y - 0;
            // Created once with the display size seen on the first call; later calls keep that
            // size and only swap in the content view.
            if(popWindowOfOk == null)
                popWindowOfOk = new PopupWindow(ok_view_pop, width, height);
            popWindowOfOk.setFocusable(true);
            popWindowOfOk.setContentView(ok_view_pop);
            popWindowOfOk.update();
            popWindowOfOk.showAtLocation((View) ((MainActivity) contxt).findViewById(R.id.main_frame), Gravity.CENTER, 0, 0);

            // The null check means the dismiss listener is attached to the reused button only
            // once.
            if(btn_ok_ForOkPop == null)
            {
                btn_ok_ForOkPop = (Button) ok_view_pop.findViewById(R.id.btn_ok);
                btn_ok_ForOkPop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            if(popWindowOfOk != null)
                                popWindowOfOk.dismiss();
                        }
                        catch (Exception E)
                        {
                            String ErrorMsg = E.getMessage();
                        }
                    }
                });
            }
            if(popContentOfOk == null)
                popContentOfOk = (TextView) ok_view_pop.findViewById(R.id.popContent);
            // The text is set after showAtLocation; because the view is already attached, the new
            // text still appears.
            popContentOfOk.setText(Message);
            ((MainActivity) getActivity()).hideKeyboard();
        }
        catch (Exception E)
        {
            String MessageError = E.getMessage();
        }
    }



}
