/*
 * Shows the loading layout and calls the listener's onLoadSeq 1.5 s after each start, through a
 * Handler message. Stopping removes that message, so the callback only fires while the fragment is
 * started. setListener must be called before the delay runs out, or handleMessage hits a null
 * listener.
 */
package com.daldefen.nom;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LoadingFragment extends Fragment {
	
	public interface Listener {
		public void onLoadSeq();
	}
	
	private int W=0;
	private int H=0;
	private MainActivity act;
	Listener mListener = null;
	private Handler handler;

	public LoadingFragment(MainActivity act, int w, int h) {
		super();
		W=w; H=h;
		this.act = act;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.loading_fragment, container, false);
		rootView.setAlpha(1f);
		
		// Created here because onStart posts to it, and the fragment lifecycle creates the view
		// before starting.
		handler= new LoadHandler();
		return rootView;
	}

	public void setListener(Listener l) {
		mListener = l;
	}
	
    @Override
    public void onStart() {
        // notify the listener after a short delay
        handler.sendEmptyMessageDelayed(0, 1500);
        super.onStart();
    }

    /**
     * Removing message 0 stops a stopped fragment from calling onLoadSeq.
     */
    @Override
    public void onStop() {
        // onStart sends it again
        handler.removeMessages(0);
        super.onStop();
    }
    
	/**
	 * Message 0 is the only one handled; any other code is ignored.
	 */
	class LoadHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				mListener.onLoadSeq();
				break;
			default:
				  break;
			}
		}
	}
	
	

}
