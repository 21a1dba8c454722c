/*
 * Fragment for a recommend screen. It inflates its layout and, in onStart, binds an image that
 * asks the host MainActivity to show item 1. It also binds a button that copies a fixed sharing
 * message to the clipboard and shows a toast. The keyboard is hidden on each start, and the host
 * activity must be a MainActivity.
 */
package com.draritix.intermittentfasting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

public class RecommandFragment extends Fragment {
    View view;
    Context contxt;

    Handler handler = null;

    ImageView goPreviPic; Button copyAddressBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout; listeners are bound in onStart once getView returns this view.
        return inflater.inflate(R.layout.fragment_recommand, container, false);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the clipboard service lookup in the copy button's listener.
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
    public void onStop() {
        super.onStop();
    }


    /**
     * Views are looked up and listeners attached on every start. Any exception, including a failed
     * cast when the host is not a MainActivity, is discarded, which leaves the rest of the setup
     * undone.
     */
    @Override
    public void onStart() {
        try {
            super.onStart();

            handler =new Handler();

            view = getView();

            goPreviPic = view.findViewById(R.id.goPreviPic);
            goPreviPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ( (MainActivity) getActivity()).itemClicked(1L);
                    } catch ( Exception e ){ e.getMessage(); }
                }
            });

            copyAddressBtn = view.findViewById(R.id.copyAddressBtn);
            copyAddressBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Replaces the clipboard's primary clip with the fixed text, then confirms
                        // with a toast through MainActivity.
                        ClipboardManager clipboard = (ClipboardManager) contxt.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("","https://play.example/store/apps/details?id=app.example.tracker\n\nhttps://apps.example/app/tracker/id1000000000");
                        clipboard.setPrimaryClip(clip);

                        ( (MainActivity) getActivity()).showToast("連結複製完成!");
                    } catch (Exception e){ e.getMessage(); }
                }
            });

            (( MainActivity) getActivity()).hideKeyboard();
        } catch ( Exception e ) { e.getMessage(); }
    }


}
