/*
 * Runs a board game's screens from one activity: showScreen swaps between the main menu, game and
 * exit layouts. The menu buttons set the static GameState.mode, show the loading dialog and post
 * message 1 to uiHandler. Game data lives in static GameState and Puzzles arrays shared with
 * GameView. loadStageData fills them from private files for the current mode, and saveProgress
 * writes them back, guarding the solved flags of puzzles 108 and up with a checksum. Lifecycle
 * callbacks save on pause and restart the game loop on resume, and refreshAdTimer paces
 * interstitial ads.
 */
package co.drasalor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.drasalor.data.LevelTable;

import com.chartboost.sdk.Chartboost;
import com.es.ESActivity;
import com.es.ads.AdsManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class MainActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Values of GameState.mode. loadStageData picks a save file and a start position for each
	 * value; PLAY_VSCOM and any unlisted value share one file.
	 */
	public final static int PLAY_VSCOM=1;
	public final static int PLAY_LAN=2;
	public final static int SOLITAIRE=3;
	private final static int ONLINE_GAME = 4;
	final static int VISOL = 5;
	
	/**
	 * Display density times 15, set in onCreate; a density of 2 gives 30.
	 */
	static float dipScale;
	public static TextView statusText;
	/**
	 * Set in onCreate; the Chartboost failure callback reaches the activity through it.
	 */
	public static MainActivity instance;
	/**
	 * Static, so hideLoading works without an activity. It is created in onCreate and is null
	 * before that, so showLoading and hideLoading both check it.
	 */
	private static ProgressDialog loadingDialog;
	
	/**
	 * showScreen makes this activity the click listener of each of these ids that exists in the
	 * layout just set; absent ids are skipped.
	 */
	private static int[] buttonIds={
		R.id.btn_vs_computer,
		R.id.btn_two_players,
		R.id.btn_puzzles,
		R.id.btn_solutions,
		R.id.btn_more_games,
		R.id.btn_rate,
		R.id.btn_share,
		R.id.btn_list,
		R.id.btn_back,
		R.id.btn_next,
		R.id.btn_hint,
		};
	
	/**
	 * Only these ids are passed to setContentView by showScreen. Any other id still updates
	 * screenId without changing the view.
	 */
	private static int[] layoutIds = new int[] {
		R.layout.main_menu,
		R.layout.game,
		R.layout.exit,
		};
	
	/**
	 * Once true, showResult stops adding to the counters, so repeated result calls for one game
	 * count once.
	 */
	static boolean statsRecorded=false;
	/**
	 * Set by markLoadingCanceled and cleared by showLoading and hideLoading. While it is set,
	 * leaving the game screen with Back skips saveProgress.
	 */
	static boolean loadingCanceled = false;
	/**
	 * True from onPause until onResume; showBusy does nothing while it is set.
	 */
	public static boolean inBackground=false;
	/**
	 * One icon per theme, indexed by GameState.theme. Its length sets where the next-theme icon
	 * wraps in onPrepareOptionsMenu.
	 */
	public static int[] menuIcons ={R.drawable.theme1,R.drawable.theme2,R.drawable.theme3,R.drawable.theme4,R.drawable.theme5,R.drawable.theme6,R.drawable.theme7}; 
	
	int stageCount;
	AlertDialog.Builder builderList;
	AlertDialog listDialog;
	// Shown while waiting for the game to react.
	ProgressDialog busyDialog;
	private AlertDialog nextLevelDialog;
	// Whether the first touch of the hint button is pending for reaction.
	boolean hintPending;
	private AlertDialog exitDialog;
	public View bannerAdView;
	int nextLevel;
	protected boolean needsReset;
	GameView gameView;
	 // The id of the current screen.
	int screenId;
	private TouchHandler touchListener;
	private KeyHandler keyListener;
	// Dialog showing the game result image.
	Dialog imageDialog;
	
	final Handler uiHandler = new Handler(new MessageCallback(this)); 

	private boolean onExitScreen=false;
	/**
	 * Updated only by showResult.
	 */
	int winCount = 0, lossCount = 0, onlineWinCount = 0, onlineDrawCount = 0, onlineLossCount = 0;
	int topLevelWinStreak=0,onlineWinStreak=0;
	private long lastLaunchTime=0l;
	/**
	 * Throttle state for refreshAdTimer; onCreate resets both.
	 */
	private long lastAdTime=0l;
	private int adShowCount=0;
	// Back from the game screen is ignored within 3s of this time.
	long lastExitTime=0;
	/**
	 * Set by showUnlockPrompt to the puzzle it asks about. When its scan finds nothing, the
	 * earlier value stays.
	 */
	int nextUnsolved=0;

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Levels up to 5 get 300 ms per level. Higher levels get 2000 ms per level less 10000. Any
	 * result under 1000 is raised to 500. So level 3 gives 900 and then 500, level 4 gives 1200,
	 * level 6 gives 2000 and level 10 gives 10000.
	 */
	public static int delayFor(int level) {
		int delay;
		if (level <= 5) {
			delay = level * 300;
		} else {
			delay = level * 2000 - 10000;
		}
		return delay < 1000 ? 500 : delay;
	}

	/**
	 * Ends the busy state and shows the result image. Message 10 is the busy timeout that showBusy
	 * arms, so it is removed once a result arrives. Result 8 counts as a win and 9 as a loss. In
	 * online play 50 counts as a draw. Any result other than 8 or 9 shows the draw image.
	 */
	static void showResult(MainActivity activity) {
		activity.busyDialog.dismiss();
		activity.uiHandler.removeMessages(10);
		// Results are counted once per game.
		if (!statsRecorded) {
			if (GameState.result == 8) {
				activity.winCount++;
			} else if (GameState.result == 9) {
				activity.lossCount++;
			}
			if (GameState.mode == ONLINE_GAME) {
				if (GameState.result == 8) {
					activity.onlineWinCount++;
					activity.onlineWinStreak++;
				} else if (GameState.result == 50) {
					activity.onlineDrawCount++;
					activity.onlineWinStreak = 0;
				} else if (GameState.result == 9) {
					activity.onlineLossCount++;
					activity.onlineWinStreak = 0;
				}
			} else if (GameState.mode == PLAY_VSCOM && GameState.level == 10) {
				if (GameState.result == 8) {
					activity.topLevelWinStreak++;
				} else {
					activity.topLevelWinStreak = 0;
				}
			}
		}
		statsRecorded = true;
		// The dialog is only rebuilt when it is not already on screen, so a second call leaves the
		// current image alone.
		if (!activity.imageDialog.isShowing()) {
			activity.imageDialog.setContentView(R.layout.result);
			ImageView view = (ImageView) activity.imageDialog.findViewById(R.id.result_image);
			if ("vi".equals(Locale.getDefault().getLanguage())) {
				if (GameState.result == 8) {
					view.setImageResource(R.drawable.result_win_vi);
				} else if (GameState.result == 9) {
					view.setImageResource(R.drawable.result_loss_vi);
				} else {
					view.setImageResource(R.drawable.result_draw_vi);
				}
			} else if (GameState.result == 8) {
				view.setImageResource(R.drawable.result_win);
			} else if (GameState.result == 9) {
				view.setImageResource(R.drawable.result_loss);
			} else {
				view.setImageResource(R.drawable.result_draw);
			}
			view.setOnTouchListener(new ResultTouchListener(activity));
			activity.imageDialog.setCancelable(true);
			activity.imageDialog.setCanceledOnTouchOutside(true);
			activity.imageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			// Any pending message 5 is dropped first, so only the one sent here, 1 s later,
			// remains.
			activity.uiHandler.removeMessages(5);
			activity.uiHandler.sendEmptyMessageDelayed(5, 1000L);
			activity.imageDialog.show();
		}
	}

	static void clearHintPending(MainActivity activity) {
		activity.hintPending = false;
	}

	static void markLoadingCanceled() {
		loadingCanceled = true;
	}

	/**
	 * Makes one read call into data, so bytes past what that call returns keep their old values. A
	 * missing file throws before anything is read, which leaves data as it was.
	 */
	private void readFile(byte[] data,String file) throws IOException{
		FileInputStream fis= openFileInput(file);
		fis.read(data);
		fis.close();
	}
	
	/**
	 * The cancel flag is cleared even when no dialog is showing.
	 */
	public static void hideLoading(){
		loadingCanceled=false;
		if(loadingDialog!=null&&loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}

	/**
	 * Searches forward from the current puzzle with wrap-around and skips the current one. The
	 * first pass looks for a puzzle that is neither solved nor locked; the second takes any
	 * unsolved one. With 200 positions and current 198, the order is 199, 0, 1 … 197. If neither
	 * pass finds one, nothing changes and nothing is saved.
	 */
	static void advanceToNextPuzzle(MainActivity activity) {
		int length = Puzzles.positions.length;
		boolean found = false;
		// Prefer the next puzzle that is neither solved nor locked.
		for (int offset = 1; offset < length; offset++) {
			int index = (Puzzles.current + offset) % length;
			if (Puzzles.solved[index] != 1 && !activity.isLocked(index)) {
				Puzzles.current = index;
				found = true;
				break;
			}
		}
		if (!found) {
			for (int offset = 1; offset < length; offset++) {
				int index = (Puzzles.current + offset) % length;
				if (Puzzles.solved[index] != 1) {
					Puzzles.current = index;
					found = true;
					break;
				}
			}
		}
		// On a match, the new position goes into GameState, the game view restarts and progress is
		// saved at once.
		if (found) {
			activity.gameView.sendEvent(1);
			GameState.position = Puzzles.positions[Puzzles.current];
			if (activity.imageDialog.isShowing()) {
				activity.imageDialog.dismiss();
			}
			activity.gameView.restart(false);
			activity.saveProgress();
		}
	}

	static void showGameScreen(MainActivity activity) {
		activity.showScreen(R.layout.game);
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE, so the file is replaced, not appended to. The stream closes
	 * even when the write throws.
	 */
	private void writeFile(byte[] data,String file) throws IOException{
		FileOutputStream fos= openFileOutput(file, 0);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
	}

	/**
	 * Uses the same wrap-around scan as advanceToNextPuzzle, but ignores locks and never changes
	 * current. The current puzzle itself is not checked.
	 */
	public static boolean hasOtherUnsolved() {
		int length = Puzzles.positions.length;
		for (int offset = 1; offset < length; offset++) {
			int index = (Puzzles.current + offset) % length;
			if (Puzzles.solved[index] != 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Moving off the game screen to any other id first hides the loading dialog. Listeners are set
	 * again on every call because setContentView creates new button views.
	 */
	final void showScreen(int id) {
		if(screenId==R.layout.game&&id!=screenId){
			hideLoading();
		}
		for (int layoutId : layoutIds) {
			if (id == layoutId) setContentView(id);
		}
		for(int buttonId:buttonIds){
			if(findViewById(buttonId)!=null)findViewById(buttonId).setOnClickListener(this);
		}
		// The exit layout does not replace screenId, so screenId keeps the previous screen's id,
		// and onBackPressed tells the exit screen apart through onExitScreen.
		if (id != R.layout.exit) {
			screenId = id;
			onExitScreen=false;
			// Be sure to hide exit dialog if user pressed BACK key outside of
			// the game.
			if (exitDialog != null && exitDialog.isShowing()) exitDialog.cancel();
		}else{
			onExitScreen=true;
			if (findViewById(R.id.title_text) != null) {
				((TextView) findViewById(R.id.title_text)).setText("");
				((TextView) findViewById(R.id.title_text)).setVisibility(View.VISIBLE);
			}
			if(findViewById(R.id.title_image)!=null){				
				((ImageView) findViewById(R.id.title_image)).setImageResource(Locale.getDefault().getLanguage().equals("vi")?com.google.android.gms.R.drawable.common_google_signin_btn_text_light_normal:com.google.android.gms.R.drawable.common_google_signin_btn_text_light_focused);				
			}
		}
		switch (id) {
		case R.layout.game:
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Views left in the old banner's parent are cleared before a new banner view is made,
			// so the frame holds a single banner.
			LinearLayout adsFrame = (LinearLayout) findViewById(R.id.banner);			
			if (adsFrame != null) {
				if(bannerAdView!=null&&bannerAdView.getParent()!=null&&bannerAdView.getParent() instanceof LinearLayout){
					((LinearLayout)bannerAdView.getParent()).removeAllViews();
				}
				adsFrame.removeAllViews();
				bannerAdView=AdsManager.createBannerView();
				adsFrame.addView(bannerAdView);
			}
			gameView = (GameView) findViewById(R.id.game_view);
			
			if(GameState.mode == VISOL) {
				findViewById(R.id.puzzle_panel).setVisibility(View.VISIBLE);
			}
			else {
				findViewById(R.id.puzzle_panel).setVisibility(View.GONE);
			}
			statusText = (TextView) findViewById(R.id.status);
			if(statusText!=null)statusText.setVisibility(View.GONE);
			if (gameView != null) {
				gameView.setFocusable(true);
				gameView.setFocusableInTouchMode(true);
				// The touch and key handlers are made once per activity and reused on each new
				// game layout.
				if (touchListener == null)
					touchListener = new TouchHandler(this);

				if (keyListener == null)
					keyListener = new KeyHandler(this);

				gameView.setTouchHandler(touchListener);
				gameView.setKeyHandler(keyListener);
			}
			// screenId has just been set to the game layout, so loading depends only on gameView
			// being found. Both modes mark the view unloaded, reload the files, lock input behind
			// the loading dialog and start the tick 20 ms later.
			if(GameState.mode == VISOL) {
				if (screenId == R.layout.game && gameView != null) {
					if (imageDialog.isShowing()) imageDialog.dismiss();
					gameView.stopped=false;
					gameView.loaded=false;
					loadStageData();
					showLoading();
					scheduleTick(3);
				}
			}else{
				if (screenId == R.layout.game && gameView != null) {
					if (imageDialog.isShowing()) imageDialog.dismiss();
					gameView.stopped=false;
					gameView.loaded=false;
					loadStageData();
					showLoading();
					scheduleTick(3);
				}
			}
			break;
		case R.layout.main_menu:
			if (findViewById(R.id.title_text) != null) {
				((TextView) findViewById(R.id.title_text)).setText("");
				((TextView) findViewById(R.id.title_text)).setVisibility(View.VISIBLE);
			}
			if(findViewById(R.id.title_image)!=null){				
				((ImageView) findViewById(R.id.title_image)).setImageResource(Locale.getDefault().getLanguage().equals("vi")?com.google.android.gms.R.drawable.common_google_signin_btn_text_light_normal:com.google.android.gms.R.drawable.common_google_signin_btn_text_light_focused);				
			}
			break;
		default:
			break;
		}
	}
		
	/**
	 * Only ids 111 and up prompt. It looks from 110 up to id−1 for the first puzzle that is
	 * neither solved nor locked, the same rule canAdvance blocks on, and names that puzzle
	 * 1-based. For id 115 with 112 as the first such puzzle, the dialog names puzzle 113.
	 */
	final void showUnlockPrompt(int id){
		if(id<111) return;
		
		for(int index=110;index<id;index++){
			if(Puzzles.solved[index]!=1&&!isLocked(index)){
				nextUnsolved=index;
				break;
			}
		}
		new AlertDialog.Builder(this).setTitle(getString(R.string.unlock_title)+" "+String.valueOf(nextUnsolved+1))
		  .setMessage(getString(R.string.unlock_message)+" "+String.valueOf(nextUnsolved+1)+" ?")
		  .setPositiveButton(getString(R.string.ok), new UnlockConfirmListener(this))
		  .setNegativeButton(getString(R.string.cancel), new UnlockCancelListener(this))
		  .show();
	}

	/**
	 * Runs at most once per 30 s and at most 500 times after each onCreate. lastAdTime starts at
	 * 0, so the first call from onCreate always passes. Each pass starts a 2 s countdown with 1 s
	 * ticks.
	 */
	final void refreshAdTimer(){
		if(System.currentTimeMillis()-lastAdTime<30000l||adShowCount>=500) return;
		
		lastAdTime=System.currentTimeMillis();
		adShowCount++;
		new InterstitialCountdown(this, 2000, 1000).start();
	}

	/**
	 * A puzzle in 0..199 is locked when its hint row holds fewer than three values or its first
	 * three values are all zero. Ids outside that range are never locked.
	 */
	final boolean isLocked(int id) {
		if (id < 200 && id >= 0) {
			byte[][] hints = getLevelData(id);
			if(hints[toLevelIndex(id)].length<3)return true;
			if(hints[toLevelIndex(id)][0]==0&&hints[toLevelIndex(id)][1]==0&&hints[toLevelIndex(id)][2]==0)return true;
		}
		return false;
	}

	final boolean isReady() {
		return true;
	}

	/**
	 * Puzzles 0..107 read Puzzles.hints and later ids read ExtraPuzzles.hints. toLevelIndex gives
	 * the row, so puzzle 150 is row 42 of the extra table.
	 */
	static byte[][] getLevelData(int n) {
		if (n < 108) return Puzzles.hints;
		else return ExtraPuzzles.hints;
	}

	static int toLevelIndex(int n) {
		if (n < 108) return n;
		else return n - 108;
	}

	/**
	 * Game input is disabled before the dialog shows. The dialog is only shown if onCreate has
	 * built it and it is not already up.
	 */
	final void showLoading(){
		if (gameView != null) {
			gameView.inputEnabled = false;
		}
		loadingCanceled = false;
		if(loadingDialog!=null&&!loadingDialog.isShowing()){
			loadingDialog.show();
		}
	}

	static boolean showInterstitialAd(MainActivity activity) {
		AdsManager.showInterstitial();
		return true;
	}

	/**
	 * Precondition: gameView is set, because the last step marks it loaded. Each mode has its own
	 * save file. The two puzzle modes reset an out-of-range Puzzles.current to 0 before taking its
	 * position.
	 */
	private void loadStageData() {
		if(GameState.mode==ONLINE_GAME){
			GameState.saveFile = "gmsonline";
			GameState.position= LevelTable.positions[0];
		}else if(GameState.mode == PLAY_LAN){
			GameState.saveFile = "gmvshu";
			GameState.position= LevelTable.positions[0];
		}else if(GameState.mode == SOLITAIRE){
			GameState.saveFile = "gmslvm";
			if(Puzzles.current<0||Puzzles.current>=Puzzles.positions.length){
				Puzzles.current = 0;
			}
			GameState.position= Puzzles.positions[Puzzles.current];
		}else if(GameState.mode == VISOL){
			GameState.saveFile = "gmsvisol";
			if(Puzzles.current<0||Puzzles.current>=Puzzles.positions.length){
				Puzzles.current = 0;
			}
			GameState.position= Puzzles.positions[Puzzles.current];
		}else{
			GameState.saveFile = "gmvscom";
			GameState.position= LevelTable.positions[0];
		}
		
		// Zeroing first makes a missing checksum file read as a stored value of 0, not the
		// previous one.
		for (int i = 0; i < GameState.checksum.length; i++) {
			GameState.checksum[i] = 0;
		}

		// Each read has its own try, so a missing file leaves only its own array as it was.
		try {
			readFile(GameState.boardData, GameState.saveFile);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		try {
			readFile(Puzzles.solved,"gmsolved");
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		try {
			readFile(GameState.checksum,"gmvschk");
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
		// needsReset stores the current puzzle in two board bytes, as hundreds and remainder, so
		// puzzle 153 becomes 1 and 53. The flag is cleared either way.
		if(needsReset){
			GameState.boardData[2]=(byte)(Puzzles.current/100);
			GameState.boardData[8]=(byte)(Puzzles.current%100);
		}
		needsReset = false;
		// Rebuilds the int that saveProgress split into base-100 digits: bytes 1, 23, 45, 67, 89
		// give 123456789. It is compared with the hash of the solved flags from 108 on,
		// concatenated as text.
		int stored=100000000*GameState.checksum[0]+1000000*GameState.checksum[1]+10000*GameState.checksum[2]+100*GameState.checksum[3]+GameState.checksum[4];
		String flags="";
		for(int index=108;index<Puzzles.solved.length;index++)
			flags+=String.valueOf(Puzzles.solved[index]);
		// The solved flags of the extra puzzles are reset when their checksum does not match.
		if(flags.hashCode()+234561!=stored){
			for(int index=108;index<Puzzles.solved.length;index++)
				Puzzles.solved[index]=0;
		}
		
		gameView.loaded=true;
	}
	
	/**
	 * The Handler binds to the calling thread's looper, so TickRunnable runs there 20 ms later
	 * with the start time and the tick count.
	 */
	private void scheduleTick(int tick) {
		Handler timer = new Handler();
		// Schedule a timer.
		timer.postDelayed(new TickRunnable(this, System.currentTimeMillis(), tick,
				timer), 20L);
	}

	/**
	 * Clears the pending hint and restores the hint button's idle background.
	 */
	final void resetHintButton() {
		hintPending = false;
		if (findViewById(R.id.btn_hint) != null) {
			((Button) findViewById(R.id.btn_hint)).setBackgroundResource(com.mopub.mobileads.R.drawable.exo_controls_previous);
		}
	}

	/**
	 * Each call pushes timeout message 10 back to 2.5 s from now, and showResult removes it. While
	 * the app is in the background, it returns false without showing anything.
	 */
	static boolean showBusy(MainActivity activity) {
		if (!inBackground && activity.isReady()) {
			if (!activity.busyDialog.isShowing()) {
				activity.busyDialog.show();
			}
			activity.uiHandler.removeMessages(10);
			activity.uiHandler.sendEmptyMessageDelayed(10, 2500L);
			return true;
		}
		return false;
	}
	
	/**
	 * Lists a fixed 200 puzzles, 1-based, so Puzzles.solved needs at least 200 entries. In the
	 * label, solved wins over locked, and locked puzzles show question marks. The current puzzle
	 * is preselected, and a new dialog is made from the shared builder on each call.
	 */
	private void showLevelList() {
		String[] items=new String[200];
		String item="";
		for(int i=0;i<items.length;i++){
			item=getString(R.string.puzzle)+" "+String.valueOf(i+1);
			if(Puzzles.solved[i]==1){
				item+=" - "+getString(R.string.solved);
				items[i]=item;
			}else if(isLocked(i)){
				item+="  ???";
				items[i]=item;
			}else{
				items[i]=item;
			}
		}
		
		builderList.setTitle(getString(R.string.puzzle_list));
		builderList.setSingleChoiceItems(items, Puzzles.current, new LevelSelectListener(this));
		listDialog=builderList.create();
		
		listDialog.show();
	}
	
	/**
	 * The dialog is built once and shown again on later calls.
	 */
	private void showExitDialog() {
		if (exitDialog != null) {
			if (!exitDialog.isShowing()) exitDialog.show();
		} else {
			exitDialog = new AlertDialog.Builder(this).setTitle(
					R.string.exit_title).setMessage(R.string.exit_message)
					.setPositiveButton(getString(R.string.ok), new ExitConfirmListener(this))
					.setNegativeButton(getString(R.string.cancel), new ExitDismissListener(this)).show();
		}
	}
	
	/**
	 * A won puzzle in SOLITAIRE mode dispatches key 11 to the key handler. Only play against the
	 * computer goes on to the level dialog. Any dialog still open is dismissed first, so only one
	 * is up.
	 */
	protected final void showNextDialog() {
		if(GameState.mode==SOLITAIRE&&GameState.result==8)keyListener.dispatch(11);
		if(GameState.mode != PLAY_VSCOM)return;
		if (nextLevelDialog != null&&nextLevelDialog.isShowing()) {
			nextLevelDialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		nextLevel=GameState.level;		
		builder.setTitle(getString(R.string.next_title));
		// nextLevel is the level proposed. A win moves up to at most 10, a loss moves down to
		// at least 1, and any other result keeps the level, so a win at level 4 proposes 5.
		if(GameState.result==8)
			if(GameState.level<10){
				builder.setMessage(getString(R.string.won_next));
				nextLevel=GameState.level+1;
			}else{
				builder.setMessage(getString(R.string.won_top));
				nextLevel=GameState.level;
			}
		else if(GameState.result==9)
			if(GameState.level>1){
				builder.setMessage(getString(R.string.lost_down));
				nextLevel=GameState.level-1;	
			}else{
				builder.setMessage(getString(R.string.lost_first));
				nextLevel=GameState.level;	
			}
		else{
			builder.setMessage(getString(R.string.draw));
			nextLevel=GameState.level;
		}
		builder.setNegativeButton(getString(R.string.no), new HintNoListener(this));
		builder.setPositiveButton(getString(R.string.yes), new HintYesListener(this));
		builder.setOnCancelListener(new HintCancelListener(this));
		builder.create();
		nextLevelDialog = builder.show();
	}

	/**
	 * Puzzle 0 and every id below 111, negatives included, are open. Ids 111..199 are open only
	 * when each puzzle from 110 to id−1 is solved or locked. Ids of 200 and up never are. For id
	 * 112 with 111 unsolved and unlocked, it returns false.
	 */
	protected final boolean canAdvance(int id){
		if (id == 0) return true;

		if (id < 200) {
			if (id < 111) return true;

			for (int index = 110; index < id; index++) {
				if ((Puzzles.solved[index] != 1) && (!isLocked(index)))
					return false;
			}
			return true;
		}

		return false;
	}
	
	 /**
	  * Only event 3 acts, and only on the game screen.
	  */
	 protected final void onGameEvent(int event) {
         switch (event) {
             case 3:
             	if (gameView != null&&screenId==R.layout.game) gameView.refresh();
                 break;
             default:
                 break;
         }
     }

	/**
	 * Settings are written on every call. Board, solved flags and checksum are written only on the
	 * game screen and never for online play.
	 */
	public final void saveProgress(){
		try {
			writeFile(GameState.settings,"gmsetti");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (screenId == R.layout.game && gameView != null) {
			try {
				if(GameState.mode!=ONLINE_GAME){
					writeFile(GameState.boardData, GameState.saveFile);
					
					// The checksum covers only the flags from 108 on, the same span loadStageData
					// checks, so a change to that range must be made in both places.
					String data = "";
					for(int i=108;i<Puzzles.solved.length;i++)
						data+=String.valueOf(Puzzles.solved[i]);
					// Checksum of the extra puzzles' solved flags, stored as base-100 digits.
					int c = 234561 + data.hashCode();
					// Splits c into base-100 digits, highest first: 123456789 gives 1, 23, 45, 67,
					// 89. A negative hash gives negative digits under the same split, and the sum
					// in loadStageData rebuilds c either way.
					GameState.checksum[0] = (byte)(c / 100000000);
					c %= 100000000;
					GameState.checksum[1] = (byte)(c / 1000000);
					c %= 1000000;
					GameState.checksum[2] = (byte)(c / 10000);
					c %= 10000;
					GameState.checksum[3] = (byte)(c / 100);
					GameState.checksum[4] = (byte)(c % 100);
					
					// All writes share one try, so if one fails the later files are not written,
					// and the stored checksum can lag behind the flags.
					writeFile(Puzzles.solved,"gmsolved");
					writeFile(GameState.checksum,"gmvschk");
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * Shows P<puzzle>: <moves>/<stages>, where stages is the hint row length over 3 and moves is
	 * moveCount−1. Puzzle index 11 with 21 hint values and moveCount 4 shows P12: 3/7. Zero stages
	 * show the no-solution text. Outside 0..199, stageCount keeps its last value.
	 */
	protected final void updateLevelLabel(){
		if (screenId != R.layout.game || gameView == null) return;
		byte[][] hints = getLevelData(Puzzles.current);
		int row = toLevelIndex(Puzzles.current);
		int l = GameView.moveCount()-1;
		if ((Puzzles.current >= 0) && (Puzzles.current < 200)) {
			stageCount = (hints[row].length / 3);
			if ((stageCount > 0) && ((hints[row][0] == 0) && (hints[row][1] == 0) && (hints[row][2] == 0))) {
				stageCount = 0;
			}
		}
		String text;
		if (stageCount == 0 ) {
			text = "P" + String.valueOf(Puzzles.current + 1) + ": "+getString(R.string.no_solution);
		}  else {
			text = "P" + String.valueOf(Puzzles.current + 1) + ": " + String.valueOf(l) + "/"
				+ String.valueOf(stageCount);
		}
		((TextView)this.findViewById(R.id.puzzle_label)).setText(text); 
	}

	@Override
	public void onBackPressed(){
		// On the exit layout, Back reopens the exit dialog.
		if(onExitScreen){
			showExitDialog();
		}else{
			switch(screenId){
			case R.layout.game:
				// Do not exit the game view too quickly. Maybe the user has 
				// misoperation.
				if (System.currentTimeMillis() > lastExitTime + 3000) {
					resetHintButton();
					SoundPlayer.stop();
					if (gameView != null) gameView.stop();
					if (!loadingCanceled) saveProgress();
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					showScreen(R.layout.main_menu);
				} else if (System.currentTimeMillis() < lastExitTime) {
					lastExitTime=System.currentTimeMillis();
				}
				break;
			case R.layout.main_menu:
				// Message 1 is the one the menu buttons post 200 ms after choosing a mode;
				// removing it drops a start still pending when Back is pressed.
				uiHandler.removeMessages(1);
				showExitDialog();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_list: // level list
			if(gameView.inputEnabled){
				resetHintButton();
				showLevelList();
			}
			break;
		case R.id.btn_back: // one move back
			if(gameView.inputEnabled){
				resetHintButton();
				// The label is set before stepBack to the count after one move is undone, shown as
				// moveCount−2.
				if (GameView.moveCount() >= 2) {
					TextView label = (TextView) findViewById(R.id.puzzle_label);
					label.setText("P" + String.valueOf(Puzzles.current + 1) + ": "
							+ String.valueOf(GameView.moveCount() - 2) + "/" + String.valueOf(stageCount));
				}
				gameView.stepBack();
			}
			break;
		case R.id.btn_hint: // hint
			if(gameView.inputEnabled){
				// Hint and next are refused for a puzzle that canAdvance blocks; the unlock prompt
				// shows instead.
				if(!canAdvance(Puzzles.current)){
					showUnlockPrompt(Puzzles.current);
					break;
				}
				// A second tap while a hint is pending cancels it. The first tap lights the
				// button, sets the flag, refreshes the view and posts HintResetRunnable for 2 s
				// later.
				if(hintPending){
					resetHintButton();
					break;
				}
				if(findViewById(R.id.btn_hint)!=null){
					((Button)findViewById(R.id.btn_hint)).setBackgroundResource(com.mopub.mobileads.R.drawable.exo_controls_play);
				}
				if(!hintPending){
					hintPending=true;
					gameView.refresh();
					Handler hintTimer = new Handler();
					hintTimer.postDelayed(new HintResetRunnable(this), 2000L);
				}
			}
			break;
		case R.id.btn_next: // play the next move of the solution
			if(gameView.inputEnabled){
				if(!canAdvance(Puzzles.current)){
					showUnlockPrompt(Puzzles.current);
					break;
				}
				resetHintButton();
				if (!gameView.busy) {
					// Each solution step is three hint bytes combined as a·1000+b·100+c, so 3, 4,
					// 5 becomes 3405. The step is moveCount−1. When its triple lies past the row
					// end, move stays 0 and nothing plays. A played move is passed step+2, and the
					// label shows step+1 moves done.
					byte[][] hints = getLevelData(Puzzles.current);
					int row = toLevelIndex(Puzzles.current);
					int step = GameView.moveCount() - 1;
					int move;
					if (Puzzles.current >= 0 && Puzzles.current < 200 && step * 3 >= 0 && step * 3 + 2 < hints[row].length) {
						move = hints[row][step * 3] * 1000 + hints[row][step * 3 + 1] * 100 + hints[row][step * 3 + 2];
						stageCount = hints[row].length / 3;
						if (stageCount > 0 && hints[row][0] == 0 && hints[row][1] == 0 && hints[row][2] == 0) {
							stageCount = 0;
						}
					} else {
						move = 0;
					}
					if (move > 0 && gameView.playMove(move, step + 2)) {
						String text = stageCount == 0 ? "P" + String.valueOf(Puzzles.current + 1) + ": " + getString(R.string.no_solution)
								: "P" + String.valueOf(Puzzles.current + 1) + ": " + String.valueOf(step + 1) + "/"
								+ String.valueOf(stageCount);
						((TextView) findViewById(R.id.puzzle_label)).setText(text);
					}
				}
			}
			break;
		case R.id.btn_vs_computer:
			// Each mode button shows loading, sets lastExitTime so Back waits about 1 s, marks the
			// game not ready and posts message 1 after 200 ms.
			showLoading();
			lastExitTime=System.currentTimeMillis()-2000;
			GameState.ready = false;// The game is not ready.
			GameState.mode = PLAY_VSCOM;			
			uiHandler.sendEmptyMessageDelayed(1,200);
			break;
		case R.id.btn_two_players:
			showLoading();
			lastExitTime=System.currentTimeMillis()-2000;
			GameState.ready = false;// The game is not ready.
			GameState.mode = PLAY_LAN;
			uiHandler.sendEmptyMessageDelayed(1,200);
			break;
		case R.id.btn_puzzles:
			showLoading();
			lastExitTime=System.currentTimeMillis()-2000;
			GameState.ready = false;// The game is not ready.
			GameState.mode = SOLITAIRE;
			uiHandler.sendEmptyMessageDelayed(1,200);
			break;
		case R.id.btn_solutions:
			showLoading();
			lastExitTime=System.currentTimeMillis()-2000;
			GameState.ready = false;// The game is not ready.
			GameState.mode = VISOL;
			uiHandler.sendEmptyMessageDelayed(1,200);
			break;
		case R.id.btn_rate: // rate this app
			// Opens the store app and falls back to the store web page when no app handles the
			// market scheme; the more-games button does the same.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id="+getPackageName())));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="+getPackageName())));
			}
			break;
		case R.id.btn_more_games: // more games
			try {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://search?q=pub:sampledev")));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/search?q=pub:sampledev")));
			}
			break;
		case R.id.btn_share: // share
			Intent shareIntent=new Intent(Intent.ACTION_SEND);	
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT,"http://play.google.com/store/apps/details?id="+getPackageName());
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
			startActivity(Intent.createChooser(shareIntent,getString(R.string.share_title)));
			break;
		default:
			break;
		}
	}
	
	/**
	 * requestWindowFeature must run before any content is set, which is why it comes ahead of
	 * super.onCreate and showScreen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		/*
		 * Request the descendant of Activity not to show title bar.
		 */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
		ESActivity.onCreate(this);
		
		getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		AppConfig.init(this);
		showScreen(R.layout.main_menu);
		try {
			// Settings byte 0 is sound, byte 2 the ghost option and byte 3 the theme. If the file
			// cannot be read, they fall back to sound on, ghost off and theme 0.
			readFile(GameState.settings,"gmsetti");
			GameState.soundOn=GameState.settings[0]==1;
			GameState.showGhost=GameState.settings[2]==1;
			GameState.theme=GameState.settings[3];
		} catch (IOException e) {
			GameState.settings[0]=1;
			GameState.soundOn=true;
			GameState.settings[2]=0;
			GameState.showGhost=false;
			GameState.theme=0;
			GameState.settings[3]=0;
			e.printStackTrace();
		}
	
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		dipScale=metrics.density*15;		
		// The dialogs are built after showScreen, whose main menu path uses none of them.
		imageDialog = new Dialog(this);
		imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		imageDialog.setOnCancelListener(new ResultDialogCancelListener(this));
		loadingDialog=new ProgressDialog(this);
		loadingDialog.setTitle(AppConfig.loadingTitle);
		loadingDialog.setMessage(AppConfig.loadingMessage);
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnCancelListener(new LoadingCancelListener());		
		busyDialog=new ProgressDialog(this);		
		busyDialog.setMessage(AppConfig.loadingMessage);
		busyDialog.setIndeterminate(true);
		busyDialog.setCancelable(false);
		busyDialog.setCanceledOnTouchOutside(false);
		
		builderList = new AlertDialog.Builder(this);
		builderList.setTitle(getString(R.string.puzzle_list));
		listDialog=builderList.create();
		
		inBackground=false;
		lastAdTime = 0l;
		lastLaunchTime=System.currentTimeMillis();
		lastLaunchTime-=180000;
		adShowCount=0;
		// instance and the delegate are set before refreshAdTimer starts the first countdown,
		// because a failed show request falls back through instance.
		instance=this;
		Chartboost.setDelegate(new ChartboostListener(this));
		refreshAdTimer();
		SharedPreferences prefs = getSharedPreferences("apprater", 0);
		// Once the never flag is set, the launch counter stops counting too.
		if (prefs.getBoolean("dontshowrateagain", false)) { return ; }

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);
		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait at least 7 launches and 3 days before opening
		if (launch_count >= 7) {
			if (System.currentTimeMillis() >= date_firstLaunch + (3*24 * 60 * 60 * 1000l)) {
				
				Dialog dialog = new Dialog(this);
				dialog.setTitle(getString(R.string.rate) + getString(R.string.app_name)+" Game?");
				LinearLayout ll = new LinearLayout(this);
				ll.setOrientation(LinearLayout.VERTICAL);

				TextView tv = new TextView(this);
				tv.setText(getString(R.string.rate_before)+getString(R.string.app_name)+getString(R.string.rate_after));
				tv.setWidth(240);
				tv.setPadding(4,0,4,10);
				ll.addView(tv);

				Button b1 = new Button(this);
				b1.setText(getString(R.string.rate) + getString(R.string.app_name));
				b1.setOnClickListener(new RateClickListener(this, editor, dialog));
				ll.addView(b1);
		
				Button b2 = new Button(this);
				b2.setText(getString(R.string.later));
				b2.setOnClickListener(new RateLaterListener(dialog));
				ll.addView(b2);

				Button b3 = new Button(this);
				b3.setText(getString(R.string.no_thanks));
				b3.setOnClickListener(new RateNeverListener(editor, dialog));
				ll.addView(b3);

				dialog.setContentView(ll);
				dialog.show();
			}
		}

		// The counter and the first-launch time are committed here, after the dialog is built.
		editor.commit();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// There is no menu outside the game screen. The mode switch item is only offered in the
		// two puzzle modes.
		if (screenId == R.layout.game) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.game, menu);
			MenuItem item = menu.findItem(R.id.menu_sound);
			if(item!=null){
				item.setIcon(GameState.soundOn?com.google.android.gms.R.drawable.common_google_signin_btn_text_disabled:com.google.android.gms.R.drawable.common_google_signin_btn_text_dark_normal_background);
			}
			MenuItem item1=menu.findItem(R.id.menu_mode);
			if(item1!=null){
				if(GameState.mode==VISOL||GameState.mode==SOLITAIRE){
					item1.setEnabled(true);
					item1.setVisible(true);
				}else{
					item1.setEnabled(false);
					item1.setVisible(false);
				}
			}
			
			return true;
		} else
			return false;
	}
	
	@Override
	protected void onDestroy() {
		// The game thread is stopped first. System.exit then ends the process, so no static state
		// outlives this activity.
		if (GameView.thread != null) {
			GameView.thread.quit();
			GameView.thread = null;
		}
		super.onDestroy();
		ESActivity.onDestroy(this);
		System.exit(0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (screenId != R.layout.game||item==null) return false;
		
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_theme:
			gameView.nextTheme();
			break;
		case R.id.menu_replay:
			// When replay is not possible, a toast shows and GameState.restartBlocked is set; the
			// item still counts as handled.
			if(!gameView.canReplay()){
				Toast.makeText(this, R.string.replay_busy,
					    Toast.LENGTH_SHORT).show();
				GameState.restartBlocked=true;
				return true;
			}
			gameView.replay();
			gameView.postInvalidate();
			break;
		case R.id.menu_sound:
			// The new sound state is stored in settings byte 0, which the next saveProgress or
			// onPause writes.
			GameState.soundOn=!GameState.soundOn;
			if(!GameState.soundOn)SoundPlayer.stop();
			GameState.settings[0]=GameState.soundOn?(byte)1:0;
			item.setIcon(GameState.soundOn?com.google.android.gms.R.drawable.common_google_signin_btn_text_disabled:com.google.android.gms.R.drawable.common_google_signin_btn_text_dark_normal_background);
			if(gameView!=null)gameView.sendEvent(5);
			break;
		case R.id.menu_mode: {
			if ((GameState.mode != VISOL)&&(GameState.mode != SOLITAIRE)) {
				break;
			}
			// Progress is saved under the old mode's file before the mode flips. showScreen then
			// reloads from the other mode's file.
			hintPending=false;
			if(gameView!=null)gameView.stop();
			// Force to save the game state.
			saveProgress();
			
			if(listDialog!=null&&listDialog.isShowing())listDialog.dismiss();
			this.showLoading();			
			needsReset = false;
			GameState.ready = false;// The game is not ready.
			if (GameState.mode == VISOL) {
				GameState.mode = SOLITAIRE;				
			}
			else if (GameState.mode == SOLITAIRE) {
				GameState.mode = VISOL;
			}
			showScreen(R.layout.game);
		}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onPause() {
		// inBackground is set first, so showBusy does nothing during the pause. Setting
		// lastExitTime to now makes Back wait 3 s after returning.
		inBackground=true;
		super.onPause();
		lastExitTime=System.currentTimeMillis();
		resetHintButton();
		try {
			writeFile(GameState.settings,"gmsetti");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On the game screen, it saves, stops the loop and drops the busy dialog along with its
		// pending timeout.
		if(screenId==R.layout.game&&gameView!=null){	
			SoundPlayer.stop();
			saveProgress();
			// Stop the game loop.
			if(gameView!=null)gameView.stop();
			busyDialog.dismiss();				
			uiHandler.removeMessages(10);
		}
		ESActivity.onPause(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (screenId != R.layout.game) return false;
		MenuItem item = menu.findItem(R.id.menu_sound);
		if(item!=null){
			item.setIcon(GameState.soundOn?com.google.android.gms.R.drawable.common_google_signin_btn_text_disabled:com.google.android.gms.R.drawable.common_google_signin_btn_text_dark_normal_background);
			item.setTitle(GameState.soundOn?R.string.sound_off:R.string.sound_on);
		}
		MenuItem item1=menu.findItem(R.id.menu_theme);
		if(item1!=null){
			// The icon shows the theme that comes next.
			int next=(GameState.theme+1)%menuIcons.length;
			item1.setIcon(menuIcons[next]);
			// The title shows the current theme 1-based. At theme 6 of 7 the title reads 7, while
			// the icon wraps to theme 0's.
			item1.setTitle(getString(R.string.theme)+" "+String.valueOf(GameState.theme+1));
		}
		MenuItem item2=menu.findItem(R.id.menu_replay);
		if(item2!=null){
			if(GameState.showGhost){
				item2.setIcon(com.google.android.gms.R.drawable.common_google_signin_btn_icon_dark_normal);
			}else{
				item2.setIcon(R.drawable.ic_replay);
			}
		}
		MenuItem item3=menu.findItem(R.id.menu_mode);
		if(item3!=null){
			if(GameState.mode!=VISOL&&GameState.mode!=SOLITAIRE){
				item3.setEnabled(false);
				item3.setVisible(false);
			}else{
				item3.setEnabled(true);
				item3.setVisible(true);
				if(GameState.mode==VISOL){
					item3.setTitle(R.string.to_solving);
				}else{
					item3.setTitle(R.string.to_solutions);
				}
			}
		}
		return true;
	}

	@Override
	protected void onResume()
	{
		inBackground=false;
		
		super.onResume();

		// Online games are not restarted here. Other modes keep loaded true, which skips the file
		// reload that showScreen does, and restart through the loading dialog and a tick.
		if(GameState.mode!=ONLINE_GAME&&screenId==R.layout.game&&gameView!=null){
			gameView.stopped=false;
			gameView.loaded=true;
			showLoading();
			scheduleTick(3);
		}
		ESActivity.onResume(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Fallback for a failed SDK interstitial; this ad goes through AdsManager instead.
	 */
	public void showInterstitial() {
		showInterstitialAd(this);
	}
}
