/*
 * A single page that shows an image, title and message taken from its arguments, with a close
 * button and a camera icon. newInstance packs those values into the argument bundle and
 * onCreateView reads them back by the same keys, so the page must be created through newInstance.
 * The button fades in over two seconds and finishes the host activity when tapped. The camera icon
 * builds an image picker.
 */
package com.norrenix.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norrenix.R;

import net.alhazmy13.mediapicker.Image.ImagePicker;

public class MasterFragmentRegister extends Fragment {
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    public static final String INT_PAGE = "INT_PAGE";
    SharedPreferences SP = null;
    SharedPreferences.Editor SPE = null;
    public static final String IS_ACTIVE="IS_ACTIVE";

    /**
     * The 3 given to Bundle is only an initial capacity. The four entries stored here still fit
     * because the bundle grows as needed.
     */
    public static final MasterFragmentRegister newInstance(int image, String title, String message, int page) {
        MasterFragmentRegister f = new MasterFragmentRegister();
        Bundle bdl = new Bundle(3);
        bdl.putInt("image", image);
        bdl.putString(EXTRA_TITLE, title);
        bdl.putString(EXTRA_MESSAGE, message);
        bdl.putInt(INT_PAGE, page);
        f.setArguments(bdl);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This opens the app-private "KeyPair" preferences file and an editor for it. It goes
        // through getActivity(), so it relies on the fragment being attached when the view is
        // created.
        SP = getActivity().getSharedPreferences("KeyPair", Activity.MODE_PRIVATE);
        SPE = SP.edit();


        String message = getArguments().getString(EXTRA_MESSAGE);
        String title = getArguments().getString(EXTRA_TITLE);
        int page = getArguments().getInt(INT_PAGE);
        int imageResource = getArguments().getInt("image");

        View v = inflater.inflate(R.layout.masterfragment_register_layout, container, false);
        TextView messageTextView = (TextView) v.findViewById(R.id.textView);
        TextView titleTextView = (TextView) v.findViewById(R.id.textViewHead);
        Button bttn=(Button)v.findViewById(R.id.master_info_button);
        // The button starts fully transparent and animates to opaque over 2000 ms, so it fades in
        // rather than appearing at once.
        bttn.setAlpha(0f);
        bttn.animate().alpha(1f).setDuration(2000).start();
        ImageView im = (ImageView) v.findViewById(R.id.fragment_image);
        im.setImageResource(imageResource);
        final ImageView cameraIcon=(ImageView)v.findViewById(R.id.fragment_image_camera);
        cameraIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This configures a single-image camera capture, stored as a medium-compressed JPG
                // in the library's default directory, with the library's debugging mode switched
                // on.
                new ImagePicker.Builder(getActivity())
                        .mode(ImagePicker.Mode.CAMERA)
                        .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
                        .directory(ImagePicker.Directory.DEFAULT)
                        .extension(ImagePicker.Extension.JPG)
                        .allowMultipleImages(false)
                        .enableDebuggingMode(true)
                        .build();

            }
        });
        bttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This closes the whole host activity, not just this page.
                getActivity().finish();

            }
        });

        titleTextView.setText(title);
        messageTextView.setText(message);
        return v;
    }
}
