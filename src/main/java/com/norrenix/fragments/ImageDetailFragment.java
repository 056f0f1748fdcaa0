/*
 * Shows the image attached to one chat message in a pinch-zoomable view. onCreate takes the
 * message from the fragment arguments and keeps its file field as the image URL. onViewCreated
 * sets up the zoom view, and onActivityCreated asks the host BaseActivity's image loader for that
 * URL. The loader's callback puts the bitmap into the view and reveals the content. A single tap
 * toggles full screen, but only when the host is a GalleryActivity.
 */
package com.norrenix.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.cache.plus.ImageLoader;
import com.android.volley.error.VolleyError;
import com.norrenix.R;
import com.norrenix.activities.BaseActivity;
import com.norrenix.activities.GalleryActivity;
import com.norrenix.messaging.GroupChatMessage;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class ImageDetailFragment extends BaseFragment  {
	private GroupChatMessage message;
	private String imageUrl;
	private ImageViewTouch attachment_image;

	/**
	 * The bundle must hold a GroupChatMessage under the key "message", because onCreate reads it
	 * and uses its file field with no null check.
	 */
	public static ImageDetailFragment newInstance(Bundle arg) {
		final ImageDetailFragment f = new ImageDetailFragment();
		f.setArguments(arg);
		return f;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.message = getArguments().getParcelable("message");
		imageUrl = message.message_file;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_image_detail, container, false);
	}

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        attachment_image = v.findViewById(R.id.attachment_image);
        attachment_image.setDisplayType(ImageViewTouchBase.DisplayType.NONE);
        attachment_image.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                // With any other host activity the tap does nothing.
                if (getActivity() instanceof GalleryActivity) {
                    ((GalleryActivity) getActivity()).toggleFullScreen();
                }
            }
        });

    }

    @Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// No request is made when the message has no file URL or the host is not a BaseActivity,
		// so the content is never shown in those cases.
		if (imageUrl != null && getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {
						@Override
						public void onErrorResponse(final VolleyError error) {
						}

						@Override
						public void onResponse(final ImageLoader.ImageContainer imageContainer, final boolean arg1) {
							// The response can arrive after the fragment has been removed, and the
							// view must not be touched then.
							if (!isAdded()) {
								return;
							}
							// A response with no bitmap at any level is ignored, so the content is
							// shown only once a real bitmap has arrived.
							if (imageContainer != null && imageContainer.getBitmap() != null && imageContainer.getBitmap().getBitmap() != null) {
								// Passes no initial matrix, a minimum zoom of -1 that leaves the
								// library default in place, and a maximum zoom of 8x.
								attachment_image.setImageBitmap(imageContainer.getBitmap().getBitmap(), null, -1, 8f);
								showContent(true);
							}
						}
					}
			);
			Log.i("VSIM", "LOAD IMAGE " + imageUrl);
		}


	}


}
