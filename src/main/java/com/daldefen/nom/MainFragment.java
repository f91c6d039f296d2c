/*
 * Inflates the game layout, drawn fully opaque, and holds a listener that offers a back action.
 * onClick has only a default case, so clicks do nothing.
 */
package com.daldefen.nom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A simple {@link Fragment} subclass.
 */
public class MainFragment extends Fragment implements View.OnClickListener {

    public interface Listener {
        public void onBack();
    }

    /**
     * Stays null until setListener is called.
     */
    Listener mListener = null;
	/**
	 * Not read.
	 */
	boolean mShowSignIn = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.game, container, false);
        // Forces full opacity in case the layout sets some other alpha.
        rootView.setAlpha(1f);
        return rootView;
    }

    /**
     * Sets the listener.
     * @param l The listener
     */
    public void setListener(Listener l) {
        mListener = l;
    }
	
    @Override
    public void onStart() {
        super.onStart();
    }

	@Override
	public void onClick(View v) {
        // There are no id cases, so every click falls through to default.
        switch (v.getId()) {
        default:
            break;
        }
	}
}
