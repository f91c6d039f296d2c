/*
 * Builds the main menu screen from a layout, sizes its bars, avatar frame, stat cells and share
 * button as fractions of the W and H given to the constructor, and forwards each button click to a
 * Listener. onStart either hands control to the listener's onBootSeq while the activity is
 * booting, or reads a stored avatar index, picks gender and avatar, refreshes the sign-in bars and
 * stats, and once shows a notice if no avatar was chosen. The social flag switches between a view
 * without the score row and a congratulation view that shows it. syncData stores level, score and
 * best, and setStats renders them with a rank title from rankArr. setListener must be called
 * before the fragment starts, and onCreateView must run before setRankAndAvatar, which needs v,
 * d1, d2 and avatarsArr.
 */
package com.daldefen.nom;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MainMenuFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
    // Listener (our Activity) that we notify of events of interest
    Listener mListener = null;

    /**
     * Root of the inflated layout; its drawing cache is the image shared by sharebtn.
     */
    private View v = null;   //holder

    /**
     * Host used for resources, the onBoot flag, dialogs and sharing.
     */
    private MainActivity act=null;

    /**
     * Every size set in onCreateView is a fraction of these.
     */
    private int W = 0, H = 0;    // args
    /**
     * Index given to the first setRankAndAvatar call in onCreateView.
     */
    protected int curAv = 0;     // current avatar index for UI
    /**
     * Ten ids: male avatars at 0 to 4, female ones at index + 5.
     */
    private int[] avatarsArr;
    /**
     * d1 and d2 are the avatar frame height and width.
     */
    private int imgIdx = 0, d1, d2;
    /**
     * 21 titles; setStats maps two levels to each and appends digits after the last.
     */
    protected static final String[] rankArr = {"THINKER I",
    	"THINKER II","THINKER III", "THINKER IV",
           "PROFESSIONAL THINKER I", "PROFESSIONAL THINKER II", "PROFESSIONAL THINKER III", "PROFESSIONAL THINKER IV",
           "EXPERT THINKER I", "EXPERT THINKER II", "EXPERT THINKER III", "EXPERT THINKER IV",
           "GREAT THINKER I", "GREAT THINKER II", "GREAT THINKER III", "GREAT THINKER IV",
           "ASTONISHING THINKER I", "ASTONISHING THINKER II", "ASTONISHING THINKER III", "ASTONISHING THINKER IV", "ALIEN THINKER"};    
    private String rankStr;
    private boolean rankGenMale;
    private int rank;
    private AlertDialog.Builder notSetAvatar;

    /**
     * True hides the score row and shows the taken-numbers header.
     */
    protected boolean social = true;
    private int score = 0, level = 1, best = 0;
    private boolean alert = false;
    /**
     * Limits the avatar notice to one showing per fragment instance.
     */
    private boolean neverAskedYet = true;

    public MainMenuFragment(MainActivity act, int w, int h) {
        super();
        W = w;
        H = h;
        this.act = act;  // call back
    }
    
    protected boolean isSignedInShown() {
       return mShowSignIn;	
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	return false;   // policy: if this handler does not consume the event, other handlers in the dispatch chain - in particular, the View's onTouchEvent() method - will still get a chance to handle the event as well!
        }
        return false;
   }
    
    // All the main UI
    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState) {
      
        v = inflater.inflate(R.layout.fragment_mainmenu,container, false);
        
        // Setup click listeners
        int[] clickables = new int[] {
            R.id.avatar, R.id.avataredit, R.id.show_achievements_button, R.id.show_leaderboards_button, R.id.sign_in_button,
            R.id.sign_out_button, R.id.startnew, R.id.startmulti, R.id.sharebtn
        };
        // findViewById returns null for an id missing from the layout, which would throw here.
        for (int clickable : clickables) {
            v.findViewById(clickable).setOnClickListener(this);
        }
        
        avatarsArr = new int[]{R.drawable.av01, R.drawable.av02, R.drawable.av03, R.drawable.av04, 
   		     R.drawable.av05, R.drawable.av11, R.drawable.av12, R.drawable.av13, 
   		     R.drawable.av14, R.drawable.av15}; 
        
        // sizes depend on the screen size
        int padDp = W/8;
        int aBar = H/16;
        int aStat = H/18;
        
        LinearLayout llV = (LinearLayout)v.findViewById(R.id.ll_show_am);
        ViewGroup.LayoutParams layoutParam;
        llV.setPadding(padDp, 0, padDp, 0);    
        layoutParam=llV.getLayoutParams();
        layoutParam.height = aBar;
        
        llV = (LinearLayout)v.findViewById(R.id.ll_show_ld);
        llV.setPadding(padDp, 0, padDp, 0);    
        layoutParam=llV.getLayoutParams();
        layoutParam.height = aBar;

        d1 = H/6;
        // With H = 1280, d1 = 213 and d2 = 213 - 42 = 171; the edit icon below is 28 tall and 34
        // wide.
        d2 = d1 - d1/5;  // user ui image
        llV = (LinearLayout)v.findViewById(R.id.ll_avatar);
        layoutParam=llV.getLayoutParams();
        layoutParam.height = d1;
        layoutParam.width = d2;
        
        llV = (LinearLayout)v.findViewById(R.id.ll_avataredit);
        layoutParam=llV.getLayoutParams();
        layoutParam.height = d2/6;
        layoutParam.width = d2/5;  // user ui image
        // Draws the edit icon above the avatar it overlaps.
        llV.bringToFront();
        
        // (W - 2*padDp)/3 is integer division before the 0.9 factor: with W = 720, 540/3 = 180, so
        // cl1 = 162 and cl2 = 324.
        int cl1 = (int)((W-2*padDp)/3 * 0.9), cl2 = 2*cl1;  // cells
        // same as <LinearLayout id="@+id/ll_stat_level_c1"
        llV = (LinearLayout)v.findViewById(R.id.ll_stat_level_c1);
        layoutParam=llV.getLayoutParams();
        layoutParam.height = aStat;
        layoutParam.width = cl1;
        llV = (LinearLayout)v.findViewById(R.id.ll_stat_level_c2);
        layoutParam=llV.getLayoutParams();
        layoutParam.height = aStat;
        layoutParam.width = cl2;
        //
        llV = (LinearLayout)v.findViewById(R.id.ll_stat_score_c1);
        layoutParam=llV.getLayoutParams();
        layoutParam.height = aStat;
        layoutParam.width = cl1;
        llV = (LinearLayout)v.findViewById(R.id.ll_stat_score_c2);
        layoutParam=llV.getLayoutParams();
        layoutParam.height = aStat;
        layoutParam.width = cl2;
        //
        llV = (LinearLayout)v.findViewById(R.id.ll_stat_best_c1);
        layoutParam=llV.getLayoutParams();
        layoutParam.height = aStat;
        layoutParam.width = cl1;
        llV = (LinearLayout)v.findViewById(R.id.ll_stat_best_c2);
        layoutParam=llV.getLayoutParams();
        layoutParam.height = aStat;
        layoutParam.width = cl2;
        
        llV = (LinearLayout)v.findViewById(R.id.ll_start);
        llV.setPadding(padDp, 0, padDp, 0);    
        layoutParam=llV.getLayoutParams();
        layoutParam.height = aBar;
        llV = (LinearLayout)v.findViewById(R.id.ll_multi);
        llV.setPadding(padDp, 0, padDp, 0);    
        layoutParam=llV.getLayoutParams();
        layoutParam.height = aBar;
                
        llV = (LinearLayout)v.findViewById(R.id.ll_share);
        layoutParam=llV.getLayoutParams();
        layoutParam.width = W/6;
        // With W = 720 the share box is 120 wide and 66 tall.
        layoutParam.height = (int)(layoutParam.width*0.55);
        
        layoutParam=((LinearLayout)v.findViewById(R.id.sign_in_bar)).getLayoutParams();
        layoutParam.height = H/12;
        layoutParam=((LinearLayout)v.findViewById(R.id.sign_out_bar)).getLayoutParams();
        layoutParam.height = H/12;
        
        // screen dependent text scale
        float scalehw = 0.85f*(H/800.0f);
        if (scalehw > 1.0f) {
	        TextView z4 = (TextView)v.findViewById(R.id.sign_in_textview);
	        z4.setTextSize(8*scalehw);
	        z4 = (TextView)v.findViewById(R.id.sign_out_textview);
	        z4.setTextSize(10*scalehw);
	        Button z5 = (Button)v.findViewById(R.id.sign_out_button);
	        z5.setTextSize(6*scalehw);
	        z5 = (Button)v.findViewById(R.id.startnew);
	        z5.setTextSize(12*scalehw);
	        z5 = (Button)v.findViewById(R.id.startmulti);
	        z5.setTextSize(13*scalehw);
        }
        
        float scaleS = W/H;
        float fs = 12;
        // Stat text is 12 on phone configurations and 18 otherwise.
        if (!MainActivity.phoneConfig)
        	fs *= 1.5f;
        Button z6 = (Button)v.findViewById(R.id.stat_best_c1);
        z6.setTextSize(fs);
        z6 = (Button)v.findViewById(R.id.stat_best_c2);
        z6.setTextSize(fs);
        z6 = (Button)v.findViewById(R.id.stat_score_c1);
        z6.setTextSize(fs);
        z6 = (Button)v.findViewById(R.id.stat_score_c2);
        z6.setTextSize(fs);
        z6 = (Button)v.findViewById(R.id.stat_level_c1);
        z6.setTextSize(fs);
        z6 = (Button)v.findViewById(R.id.stat_level_c2);
        z6.setTextSize(fs);
           
        // 
        drawableArr = new Drawable[5];
        drawableArr1 = new Drawable[5];
        // Needs d1, d2 and avatarsArr from above, so it must stay after them.
        setRankAndAvatar(true, curAv);
        
        // The rank label starts at the first title; setStats replaces it later.
        rankStr = new String("THINKER I");
        ((TextView)v.findViewById(R.id.ranking)).setText(rankStr);
        v.setAlpha(1f);
        // Needed so the share click can take a bitmap of the whole menu.
        v.setDrawingCacheEnabled(true);
        
        // shown from onStart when needed
        notSetAvatar = MainActivity.myDialog(act, "INFO", getString(R.string.CA));
        
        return v;
    }
    
    private static int[] avatars;
    private static int[] avatars1;
    private Drawable[] drawableArr;
    private Drawable[] drawableArr1;
    
    // set the avatar by gender and index (0..4)
    protected void setRankAndAvatar(boolean gender, int curIndex) {
    	// Indexes above 4 are ignored and the current avatar stays.
    	if (curIndex > 4) {
           return;
        }
    	rankGenMale = gender;
    	
    	Drawable bgDrawable = null;
    	if (gender)   // male
         bgDrawable=act.getResources().getDrawable(avatarsArr[curIndex]);
    	else
    		bgDrawable=act.getResources().getDrawable(avatarsArr[curIndex+5]);
        BnMap.mGetBmp(bgDrawable, d2, d1);
        View mainview = v;
        // If setting the background on v throws, the same id is looked up in the host activity's
        // views instead.
        try {
           mainview.findViewById(R.id.avatar).setBackgroundDrawable(bgDrawable);
        }
        catch(Exception e) {
           getActivity().findViewById(R.id.avatar).setBackgroundDrawable(bgDrawable);	
        }
    }
    
    /**
     * Each clickable view maps to one method; onBootSeq is called from onStart while the activity
     * boots.
     */
    public static interface Listener {
        public void onStartNewGame();
        public void onStartMultiGame();
        public void onShowAchievementsRequested();
        public void onShowLeaderboardsRequested();
        public void onSignInButtonClicked();
        public void onSignOutButtonClicked();
        public void onChangeAvatar();
        public void onBootSeq();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }  

    // startup actions: read from db, refresh UI
    @Override
    public void onStart() {
    	super.onStart();
    	// While booting, the listener does all startup work and nothing else in onStart runs.
    	if (act.onBoot)  // rank reading index and UI refresh
    		mListener.onBootSeq();   // start Bn-BootUp
    	else {
           // Field 2 of the row is the avatar index as text; a non-numeric value makes parseInt
           // throw.
           ArrayList<Object> rec = MainActivity.bnMapView.sNoDb.getRowAsArray(Finals.SDB_R1);
           if (rec.size() != 0) {
              String rkStr = (String)rec.get(2);  // includes gender
              imgIdx = Integer.parseInt(rkStr);
              boolean isMale = true;
              // Example: AVATAR_INIT_VAL gives male avatar 0 and arms the notice; 3 gives male
              // avatar 3; 7 gives female, 7 % 6 = 1, so avatarsArr[6].
              if (imgIdx == Finals.AVATAR_INIT_VAL) {   // avatar not set yet
            	  alert = true;
            	  imgIdx = 0;
            	  isMale = true;
              }
              else if (imgIdx <= 5)
            	  isMale = true;
              else
            	  isMale = false;   // female
              setRankAndAvatar(isMale, imgIdx%6);
           } else {
        	  // An empty row only shows a toast; the bars and stats are still refreshed.
        	  MainActivity.myToast(act, "Unknown error, please try again.");
           }
           updateUi();
           setUIType();
           // Shown at most once per instance, even if onStart runs again with the index still
           // unset.
           if (neverAskedYet && alert) {
        	   neverAskedYet = false;
        	   alert = false;
               notSetAvatar.show();
           }
    	}
    }
    
    protected void setUIAsSocial() {
      social = true;
    }  
    
    protected void setUIAsCongratulate() {
       social = false;	
    }  
    
    protected void setStats() {
       // Example: levels 1 and 2 map to THINKER I, level 3 to THINKER II, 41 to ALIEN THINKER, and
       // 43 to index 21, giving ALIEN THINKER2.
       int level1 = (level-1)/2;  // level idx
       String rankSuffix = "";
       if (level1 > rankArr.length - 1) {    // beyond the last rank
          int level2 = level1 - (rankArr.length - 2);
          rankSuffix = Integer.toString(level2);
          level1 = rankArr.length - 1;    // last, with digits appended
       }
       String rankS = rankArr[level1] + rankSuffix;
       TextView tv = ((TextView)getActivity().findViewById(R.id.ranking));
       tv.setText(rankS);    // update main menu

       Button tv2 = ((Button)getActivity().findViewById(R.id.stat_level_c2));
       tv2.setText(Integer.toString(level));
       
       // The score is written only when the score row is visible.
       if (!social) {
          tv2 = ((Button)getActivity().findViewById(R.id.stat_score_c2));
          tv2.setText(Integer.toString(score));
       }
       
       tv2 = ((Button)getActivity().findViewById(R.id.stat_best_c2));
       tv2.setText(Integer.toString(best));
    }
    
    protected void syncData(int levelX, int scoreY, int bestBrickZ) {
        // Only stores the values; setStats or setUIType displays them.
        level = levelX; score = scoreY; best = bestBrickZ;
    }  
    
    protected void setUIType() {
        if (social) {   
           getActivity().findViewById(R.id.ll_stat_score).setVisibility(View.GONE);
           TextView tv1 = (TextView)getActivity().findViewById(R.id.menu_avatar_header);
           tv1.setText("TAKEN Numbers");
        }
        else {
           getActivity().findViewById(R.id.ll_stat_score).setVisibility(View.VISIBLE);
           TextView tv1 = (TextView)getActivity().findViewById(R.id.menu_avatar_header);
           tv1.setText("CONGRATULATIONS!");
        }
        // Runs after the row visibility is chosen, so the score shows only in the congratulation
        // view.
        setStats();
    }
    
    String mGreeting = "Hello, anonymous user (not signed in)";

    public void setGreeting(String greeting) {
        mGreeting = greeting;
        updateUi();
    }

    void updateUi() {
        // Before attach or after detach the activity is null and no view changes are made.
        if (getActivity() != null) {
               getActivity().findViewById(R.id.sign_in_bar).setVisibility(
                mShowSignIn ? View.VISIBLE : View.GONE);
               getActivity().findViewById(R.id.sign_out_bar).setVisibility(
                !mShowSignIn ? View.VISIBLE : View.GONE);
        }
    }

    // Are we showing the sign-in button (alternative is to show sign-out)
    boolean mShowSignIn = true;
    
    // button clicks, forwarded to the listener
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.avatar: 
        case R.id.avataredit:
        	mListener.onChangeAvatar();
           break;
        case R.id.show_achievements_button: 
            mListener.onShowAchievementsRequested();
           break;
        case R.id.show_leaderboards_button:
            mListener.onShowLeaderboardsRequested();
            break;
        case R.id.startnew:
        	mListener.onStartNewGame();
        	break;
        case R.id.startmulti:
        	mListener.onStartMultiGame();
            break;
        case R.id.sharebtn:
        	// Uses the cache enabled in onCreateView; act.shareHs receives the rendered menu.
        	Bitmap bmp = v.getDrawingCache(); 
        	act.shareHs(bmp);
        	break;
        case R.id.sign_in_button:
        	mListener.onSignInButtonClicked();
            break;
        case R.id.sign_out_button:
        	mListener.onSignOutButtonClicked();
            break;
        }
    }

    public void setShowSignInButton(boolean show) {
        mShowSignIn = show;
        updateUi();
    }

    public void setShowSignOutButton(boolean show) {
    	// Changes only the sign-out bar and leaves mShowSignIn unchanged, so the next updateUi can
    	// override it.
    	if (getActivity() != null) 
    		getActivity().findViewById(R.id.sign_out_bar).setVisibility(
                show ? View.VISIBLE : View.GONE);
    }
}
