/*
 * Runs the bottom navigation bar with four tabs: timer, input, record and settings. onStart looks
 * up the views and gives each tab frame a click listener. A click first highlights that tab
 * through changeSelectedItem with an index from 0 to 3, then tells MainActivity through
 * itemClicked, which is passed that index plus one. changeSelectedItem may also be called from
 * outside to highlight a tab or hide the bar.
 */
package com.draritix.intermittentfasting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class BottomBarFragment extends Fragment {
    View view;
    Context contxt;
    /**
     * Created in onStart.
     */
    Handler handler = null;

    /* * * * * MEMBERS IN THE LAYOUT * * * * */
    LinearLayout barLayout, timerFrame, inputFrame, recordFrame, settingsFrame;
    /**
     * These fields stay null until onStart finds them, so changeSelectedItem must not run before
     * onStart.
     */
    TextView timerIco, timerStr, inputIco, inputStr, recordIco, recordStr, settingsIco, settingsStr;

    /* * * * * LIFE CYCLE FUNCTION * * * * */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is stored on attach; the click listeners reach MainActivity through
        // getActivity instead.
        contxt = context;
    }
    @Override
    public void onDetach(){
        super.onDetach();
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState){
        //Inflate a layout which should be shown as fragment
        return layoutInflater.inflate(R.layout.fragment_bottom_bar, container, false);
    }
    @Override
    public void onStart(){
        // The whole setup is wrapped in one try, so if a lookup fails, the listeners after it are
        // not attached.
        try {
        super.onStart(); //set object
        view = getView();
        handler = new Handler();

        barLayout=(LinearLayout)view.findViewById(R.id.barLayout);
        timerIco=(TextView)view.findViewById(R.id.timerIco);
        timerStr=(TextView)view.findViewById(R.id.timerStr);
        inputIco=(TextView)view.findViewById(R.id.inputIco);
        inputStr=(TextView)view.findViewById(R.id.inputStr);
        recordIco=(TextView)view.findViewById(R.id.recordIco);
        recordStr=(TextView)view.findViewById(R.id.recordStr);
        settingsIco=(TextView)view.findViewById(R.id.settingsIco);
        settingsStr=(TextView)view.findViewById(R.id.settingsStr);

        timerFrame=(LinearLayout)view.findViewById(R.id.timerFrame);
        timerFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The highlight index is zero-based, while itemClicked is given the tab number
                    // starting at 1.
                    changeSelectedItem(0);
                    ((MainActivity) getActivity()).itemClicked(1);
                }catch (Exception ex){ex.getMessage();}
            }
        });

        inputFrame=(LinearLayout)view.findViewById(R.id.inputFrame);
        inputFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    changeSelectedItem(1);
                    ((MainActivity) getActivity()).itemClicked(2);
                }catch (Exception ex){ex.getMessage();}
            }
        });

        recordFrame=(LinearLayout)view.findViewById(R.id.recordFrame);
        recordFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    changeSelectedItem(2);
                    ((MainActivity) getActivity()).itemClicked(3);
                }catch (Exception ex){ex.getMessage();}
            }
        });

        settingsFrame=(LinearLayout)view.findViewById(R.id.settingsFrame);
        settingsFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    changeSelectedItem(3);
                    ((MainActivity) getActivity()).itemClicked(4);
                }catch (Exception ex){ex.getMessage();}
            }
        });

    }catch (Exception ex) {ex.getMessage();}}

    /* * * * * FUNCTIONS IN LISTENERS * * * * */

    public void changeSelectedItem(int i){
        // Every tab is first reset to its grey icon and text, and the bar is made visible, so
        // exactly one tab ends up highlighted.
        timerIco.setBackgroundResource(R.mipmap.timer_gray);
        timerStr.setTextColor(getResources().getColor(R.color.colorGray));
        inputIco.setBackgroundResource(R.mipmap.input_icon_gray);
        inputStr.setTextColor(getResources().getColor(R.color.colorGray));
        recordIco.setBackgroundResource(R.mipmap.history_record_gray);
        recordStr.setTextColor(getResources().getColor(R.color.colorGray));
        settingsIco.setBackgroundResource(R.mipmap.settings_gears);
        settingsStr.setTextColor(getResources().getColor(R.color.colorGray));
        barLayout.setVisibility(View.VISIBLE);
        if(i==0){
            timerIco.setBackgroundResource(R.mipmap.timer_clicked);
            timerStr.setTextColor(getResources().getColor(R.color.colorBrightYellow));
        }else if(i==1){
            inputIco.setBackgroundResource(R.mipmap.input_icon_clicked);
            inputStr.setTextColor(getResources().getColor(R.color.colorBrightYellow));
        }else if(i==2){
            recordIco.setBackgroundResource(R.mipmap.history_record_clicked);
            recordStr.setTextColor(getResources().getColor(R.color.colorBrightYellow));
        }else if(i==3){
            settingsIco.setBackgroundResource(R.mipmap.settings_gears_clicked);
            settingsStr.setTextColor(getResources().getColor(R.color.colorBrightYellow));
        }else if(i==-1){
            barLayout.setVisibility(View.GONE);
        }else{
            // Any other index falls back to highlighting the timer tab.
            timerIco.setBackgroundResource(R.mipmap.timer_clicked);
            timerStr.setTextColor(getResources().getColor(R.color.colorBrightYellow));
        }

    }


}
