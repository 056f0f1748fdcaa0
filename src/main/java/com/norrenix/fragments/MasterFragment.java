/*
 * Builds one page from its argument bundle. The title and message go into two text views, the
 * image name is resolved at runtime to a drawable id, and the close button is shown only on page
 * LAST_PAGE. The bundle keys are written only in newInstance, so pages must be created through it
 * for onCreateView to find them.
 */
package com.norrenix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norrenix.R;

/**
 * A page of the card info pager (MasterInfoActivity): image, title and text; the last page ({@link #LAST_PAGE})
 * has a button that closes the pager.
 */
public class MasterFragment extends Fragment {
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    public static final String INT_PAGE = "INT_PAGE";
    /** MasterInfoActivity has pages 1 to 4. */
    private static final int LAST_PAGE = 4;

    /** @param image a drawable's name, also written as "R.drawable.name" */
    public static MasterFragment newInstance(String image, String title, String message, int page) {
        MasterFragment f = new MasterFragment();
        // The capacity of 4 matches the four entries put below.
        Bundle bdl = new Bundle(4);
        bdl.putString("image", image);
        bdl.putString(EXTRA_TITLE, title);
        bdl.putString(EXTRA_MESSAGE, message);
        bdl.putInt(INT_PAGE, page);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.masterfragment_info_showcase_layout, container, false);
        ((TextView) v.findViewById(R.id.textViewHead)).setText(getArguments().getString(EXTRA_TITLE));
        ((TextView) v.findViewById(R.id.textView)).setText(getArguments().getString(EXTRA_MESSAGE));

        String image = getArguments().getString("image");
        // Keeps only the text after the last dot, so "R.drawable.card" becomes "card". A name
        // without a dot gives lastIndexOf -1, and -1 + 1 = 0 keeps the whole string.
        image = image.substring(image.lastIndexOf('.') + 1);
        // getIdentifier returns 0 when no drawable has that name; the image view then keeps
        // whatever the layout gives it.
        int imageResource = getResources().getIdentifier(image, "drawable", requireContext().getPackageName());
        if (imageResource != 0) {
            ((ImageView) v.findViewById(R.id.fragment_image)).setImageResource(imageResource);
        }

        Button bttn = (Button) v.findViewById(R.id.master_info_button);
        // On other pages the button keeps the visibility set in the layout.
        if (getArguments().getInt(INT_PAGE) == LAST_PAGE) {
            bttn.setVisibility(View.VISIBLE);
            bttn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finishing the host activity closes the whole pager, not just this page.
                    requireActivity().finish();
                }
            });
        }
        return v;
    }
}
