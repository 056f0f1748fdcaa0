/*
 * Hosts a KlikTV player inside the main activity: each time the fragment resumes it fetches TV
 * credentials from the server and logs the player in, and each pause shuts the player down.
 * Rotating to landscape hides the host's pager and rotating back shows it, which requires the host
 * to be a LinphoneActivity.
 */
package com.norrenix.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norrenix.R;
import com.norrenix.activities.LinphoneActivity;
import com.norrenix.models.TvAccount;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;

import rs.pink.kliktvlib.KlikTVErrorListener;
import rs.pink.kliktvlib.KlikTVView;

public class TvFragment extends BaseFragment {
	private KlikTVView kliktv;

	long[] times = new long[2];
    int position = 0;
	
	public static TvFragment newInstance() {
		return new TvFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("TOUCH2", "onCreate"+getActivity().getResources().getConfiguration().orientation);
		// Inflates a separate copy of the layout only to have a player before the view exists;
		// onViewCreated replaces it with the player in the displayed view, which is the one that
		// pause and login act on.
		kliktv = (KlikTVView) LayoutInflater.from(getActivity()).inflate(R.layout.klikpinkactivity, null).findViewById(R.id.kliktv);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("TOUCH2", "onCreateView"+getActivity().getResources().getConfiguration().orientation);
		return inflater.inflate(R.layout.klikpinkactivity, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.i("TOUCH2", "onViewCreated"+getActivity().getResources().getConfiguration().orientation);
		kliktv = (KlikTVView) view.findViewById(R.id.kliktv);
	}

	@Override
    public void onResume() {
        super.onResume();
        getTvData(); // signs in again: onPause shut the player down
    }

	@Override
	public void onPause() {
		super.onPause();
		// Every pause shuts the player down, so onResume must log in again before it can play.
		kliktv.shutDown();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape gives the player the whole screen by hiding the host's pager; portrait or any
		// other orientation shows the pager again.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			((LinphoneActivity) getActivity()).hidePager();
		} else{
			Log.d("VESA", "toPortrait33");
			((LinphoneActivity) getActivity()).showPager();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		com.activeandroid.util.Log.d("VESA", "onDestroy tv fragment");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Skips the request when the fragment is detached. A failed request and the player's
	 * networkError both show the same unreachable-network toast, while authenticationError shows a
	 * separate message.
	 */
	private void getTvData() {
		if (!isAdded()) return;
		Api.getInstance().getTVdata(new RequestListener<TvAccount>() {
			@Override
			public void onRequestFailure(VolleyErrorPlus error) {
				if (isAdded()) Toast.makeText(getActivity(), getResources().getText(R.string.error_network_unreachable), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onRequestSuccess(TvAccount t) {
				// Checked again because the response can arrive after the fragment has been
				// removed, when kliktv would belong to a view that is gone.
				if (getActivity() == null || !isAdded())
					return;
				final KlikTVErrorListener errorListener = new KlikTVErrorListener() {
					@Override
					public void networkError() {
						if (isAdded()) Toast.makeText(getActivity(), getResources().getText(R.string.error_network_unreachable), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void authenticationError() {
						if (isAdded()) Toast.makeText(getActivity(), getResources().getText(R.string.pink_user_pass), Toast.LENGTH_SHORT).show();
					}
				};
				// Logs in with the server-supplied user name and password; the player reports
				// network and authentication errors through the listener, and each toast is
				// guarded by isAdded.
				kliktv.login(t.user_name, t.password, errorListener);
			}
		});
	}
}
