/*
 * Shows a grid of avatar buttons, sized from the screen height passed in, so the player can pick
 * an avatar. onCreateView inflates the layout, makes this fragment the click listener and sizes
 * the spacers, the male, female and done rows, and the twelve avatar containers. Clicking an
 * avatar maps it to an index, writes that index with sNoDb.updateRow and reports through
 * Listener.onSelectAvatarDone; the done button reports without writing. setListener must come
 * first, because onClick, and onStart when act.onBoot is set, call mListener directly.
 */
package com.daldefen.nom;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class SelectAvatarFragment extends Fragment implements View.OnClickListener, View.OnTouchListener
{ 
	private int[] CLICKABLES;
	private int[] btArr;
	private int[] btLLArr;
	
	protected View v;   
	private Button maleBtn;
	private Button femaleBtn;
	private int W=0, H=0;
	
	
	protected int[] avatarsArr;
	protected int[] avatarsArr1;
	protected int curAv=0;
	/**
	 * Avatar button height (d1) and width (d2), set in onCreateView from H; d2 is four fifths of
	 * d1, up to rounding.
	 */
	protected int d1, d2; 
	/**
	 * Ensures the second image set is loaded into the buttons only on the first switch away from
	 * the male set.
	 */
	private boolean loadedFemaleImages = false;
	    
    protected boolean currentDisplay;
	private MainActivity act;
	Listener mListener = null;
    boolean mShowSignIn = true; 
 
	/**
	 * Keeps W, H and act for sizing and resource access in later callbacks; no views are touched
	 * here, since they exist only after onCreateView.
	 */
	public SelectAvatarFragment(MainActivity act, int W, int H) {
		super();
		this.W = W;
		this.H = H;
		this.act = act;
	}
	
	@Override 
	   public View onCreateView(LayoutInflater inflater, ViewGroup container,
	           Bundle savedInstanceState) {
		v = (inflater.inflate(R.layout.fragment_select_avatar, container, false));
	 
	     CLICKABLES = new int[] {R.id.btn_av1, R.id.btn_av2, R.id.btn_av3, R.id.btn_av4, R.id.btn_av5, 
	    		 R.id.btn_av6, R.id.btn_av1a, R.id.btn_av2a, R.id.btn_av3a, R.id.btn_av4a, R.id.btn_av5a,
	    		 R.id.btn_av6a, R.id.btn_male, R.id.btn_female, R.id.btn_done};
	     for (int cl : CLICKABLES) {
	       v.findViewById(cl).setOnClickListener(this);
	     } 
	     
	     LinearLayout ll;
	     int[] gapxArr = new int[] {R.id.ll_gapx1, R.id.ll_gapx2, R.id.ll_gapx3, R.id.ll_gapx4
	    		 ,R.id.ll_gapx1a, R.id.ll_gapx2a, R.id.ll_gapx3a, R.id.ll_gapx4a};
	     int[] gapyArr = new int[] {R.id.ll_gapy, R.id.ll_gapy2a, R.id.ll_gapy1, R.id.ll_gapy2, 
	    		 R.id.ll_gapy3, R.id.ll_gapy4};
	     
	     // Sizes come from the screen height: with H = 1600, s = 26, d1 = 200 and d2 = 160.
	     int s = H/60; 
	     d1 = H/8;
	     d2 = d1 - d1/5;
	     for (int i=0; i<gapxArr.length; i++) {
		     ll = (LinearLayout) v.findViewById(gapxArr[i]);
			 ViewGroup.LayoutParams layoutParams = ll.getLayoutParams();
			 layoutParams.height = s; 
			 layoutParams.width = s;
	     } 	     
	     for (int i=0; i<gapyArr.length; i++) {
		     ll = (LinearLayout) v.findViewById(gapyArr[i]);
			 ViewGroup.LayoutParams layoutParams = ll.getLayoutParams();
			 layoutParams.height = s; 
			 layoutParams.width = s;
	     } 
	     
	     maleBtn = (Button) v.findViewById(R.id.btn_male);
	     femaleBtn = (Button) v.findViewById(R.id.btn_female);   
	     maleBtn.setTextColor(Color.GRAY);
	     femaleBtn.setTextColor(Color.GRAY);
	     
	     
	     btArr = new int[] {R.id.btn_av1, R.id.btn_av2, R.id.btn_av3, R.id.btn_av4, 
	    		 R.id.btn_av5, R.id.btn_av6};   
	     btLLArr = new int[] {R.id.ll_av1, R.id.ll_av2, R.id.ll_av3, R.id.ll_av4, R.id.ll_av5, R.id.ll_av6
	    		 , R.id.ll_av1a, R.id.ll_av2a, R.id.ll_av3a, R.id.ll_av4a, R.id.ll_av5a, R.id.ll_av6a};

	     // Each option row is as wide as three avatar buttons plus one gap, 3*160 + 26 = 506 with
	     // H = 1600, and H/16 = 100 tall.
	     int wll = d2 *3 + s ; 
	     int hll= H / 16;
	     ll = (LinearLayout) v.findViewById(R.id.ll_male);
		 ViewGroup.LayoutParams layoutParams = ll.getLayoutParams();
		 layoutParams.height = hll; 
		 layoutParams.width = wll;
	     ll = (LinearLayout) v.findViewById(R.id.ll_female);
		 layoutParams = ll.getLayoutParams();
		 layoutParams.height = hll; 
		 layoutParams.width = wll;
	     ll = (LinearLayout) v.findViewById(R.id.ll_done);
		 layoutParams = ll.getLayoutParams();
		 layoutParams.height = hll; 
		 layoutParams.width = wll;

	     // Drawables by avatar index, twelve for the first set and six for the second; some
	     // drawables repeat.
	     avatarsArr = new int[] {R.drawable.av01, R.drawable.av02, R.drawable.av03, R.drawable.av04, 
	    		 R.drawable.av05, R.drawable.av05, R.drawable.av01, 
	    		 R.drawable.av12, R.drawable.av03, R.drawable.av04, R.drawable.av05, R.drawable.av05};
	     avatarsArr1 = new int[] {R.drawable.av11, R.drawable.av12, R.drawable.av13, R.drawable.av14, 
	    		 R.drawable.av15, R.drawable.av15}; 
	     
	     // Each avatar container gets the button size, d2 wide by d1 tall, the same size later
	     // passed to BnMap.mGetBmp.
	     for (int i=0; i<btLLArr.length; i++) {
			 ll = (LinearLayout) v.findViewById(btLLArr[i]);
			 layoutParams = ll.getLayoutParams();
			 layoutParams.height = d1; 
			 layoutParams.width = d2;
		 }
	     v.setAlpha(1);	     
	     return v;
	 }
	
	
	/**
	 * Applies avatarsArr entries to buttons by matching index.
	 */
	private void setMaleImages(){
		for (int i=0; i<12; i++) { 
			setRankAndAvatar(true, i, i);
		}
	}
	
	private void setFemaleImages(){
		for (int i=0; i<6; i++) { 
			setRankAndAvatar1(false, i, i);
		}
	}
	

	/**
	 * Loads drawable av, passes it to BnMap.mGetBmp with the button size and sets it as the button
	 * background. The button is looked up in the fragment's view first and in the activity's
	 * hierarchy if that throws, for example when v is still null.
	 */
	protected void setRankAndAvatar(boolean isMale, int idx, int av) {
		if (av <= 11)
		{
			Drawable drawable = act.getResources().getDrawable(avatarsArr[av]);
			BnMap.mGetBmp(drawable, d2, d1);
			try {
				((Button) v.findViewById(btArr[idx])).setBackgroundDrawable(drawable);
			} catch (Exception e) { 
				((Button) getActivity().findViewById(btArr[idx])).setBackgroundDrawable(drawable);  
			}
		}
	}
	
	/**
	 * Works like setRankAndAvatar but reads from avatarsArr1, the second image set.
	 */
	protected void setRankAndAvatar1(boolean isMale, int idx, int av) {
		if (av <= 11)
		{
			Drawable drawable = act.getResources().getDrawable(avatarsArr1[av]);
			BnMap.mGetBmp(drawable, d2, d1);
			try {
				((Button) v.findViewById(btArr[idx])).setBackgroundDrawable(drawable);
			} catch (Exception e) { 
				((Button) getActivity().findViewById(btArr[idx])).setBackgroundDrawable(drawable);    
			}
		}
	} 
	
	public void setListener (Listener listener) {
        mListener = listener;
    }
    @Override
    public void onStart() {
    	// On the boot path the listener gets onBootSeq1 as soon as the fragment starts.
    	if (act.onBoot) {
    		mListener.onBootSeq1();
    	}
    	currentDisplay = true; 
        super.onStart();
    }
    
    public interface Listener { 
        void onBootSeq1();
        
        void onSelectAvatar();
        
        /** Called when the avatar selection is finished. */
        void  onSelectAvatarDone();  

    }	  
 
	/**
	 * Shows one button set and hides the other: isMale decides whether VISIBLE goes to vis1 or
	 * vis2. The first call with isMale false also loads the second image set, once.
	 */
	private void setMaleVisible(boolean isMale) {
		btArr = new int[] {R.id.btn_av1, R.id.btn_av2, R.id.btn_av3, R.id.btn_av4, 
				R.id.btn_av5, R.id.btn_av6};
		int vis1 = View.VISIBLE;
		int vis2 = View.GONE;
		if (!isMale) {
			vis1 = View.GONE;
			vis2 = View.VISIBLE;
			
			if (!loadedFemaleImages) {
				loadedFemaleImages = true;
				setFemaleImages(); 
			}
		}
		for (int i=0; i<btArr.length; i++) {
			// Indexes above 5 take vis2; the rest take vis1.
			int vis = i > 5 ? vis2 : vis1;
			try {
				v.findViewById(btArr[i]).setVisibility(vis);
			} catch (Exception e) {
				getActivity().findViewById(btArr[i]).setVisibility(vis);
			}
		}
	}
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so normal click handling still runs.
		return false;
	} 
	@Override
	public void onClick(View v) {
		int src = v.getId();
		  
		// -1 means nothing to store; only avatar buttons set a real index.
		int av = -1;
		switch (src)
		{	
		case R.id.btn_male:
			break;
		case R.id.btn_female:
			break;
		case R.id.btn_av1: 
			av = 0;
			break;
		case R.id.btn_av2: 
			av = 1;
			break;
		case R.id.btn_av3: 
			av = 2;
			break;
		case R.id.btn_av4: 
			av = 3;
			break;
		case R.id.btn_av5: 
			av = 4;
			break;
		// The sixth button of each set shows a toast and leaves av at -1, so nothing is stored and
		// no callback fires. Indexes therefore run 0–4 and 6–10, with 5 unused.
		case R.id.btn_av6:
		case R.id.btn_av6a:
			MainActivity.myToast(getActivity(), "We'll add more in future releases");
			break;
		case R.id.btn_av1a:
			av = 6;
			break;
		case R.id.btn_av2a:
			av = 7;
			break;
		case R.id.btn_av3a:
			av = 8;
			break;
		case R.id.btn_av4a:
			av = 9;
			break;
		case R.id.btn_av5a:
			av = 10;
			break;
		case R.id.btn_done:
			// Finishes without storing an avatar.
			mListener.onSelectAvatarDone(); 
			break;
		}
		// Stores the index as a decimal string in row Finals.SDB_R1 (btn_av3a writes "8"), and
		// only then reports completion.
		if (av != -1) {
			MainActivity.bnMapView.sNoDb.updateRow(Finals.SDB_R1, null, Integer.toString(av)); 
			mListener.onSelectAvatarDone(); 
		}
	}
	 
}
