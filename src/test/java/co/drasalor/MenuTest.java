/*
 * Checks the main menu and its side paths: the buttons, the share chooser, the exit prompt, the
 * rate prompt, an ad after a result and a load-failure toast.
 */
package co.drasalor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Button;

import java.lang.reflect.Field;

import com.chartboost.sdk.Model.CBError;
import com.es.ads.AdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTest {
	@Test
	public void launchShowsMenuWithSevenButtons() {
		assertEquals(R.layout.main_menu, activity.screenId);
		// The loop relies on the button ids from btn_vs_computer to btn_share being numbered in a
		// row.
		for (int id = R.id.btn_vs_computer; id <= R.id.btn_share; id++) {
			assertTrue(activity.findViewById(id) instanceof Button);
		}
	}

	@Test
	public void shareStartsChooserWithStoreLink() {
		activity.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the store's web link built from the package name.
		assertEquals("http://play.google.com/store/apps/details?id=co.drasalor", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void backThenYesFinishes() {
		activity.onBackPressed();
		// Confirming the exit prompt finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ratePromptOnSeventhLaunchUntilNoThanks() {
		SharedPreferences prefs = activity.getSharedPreferences("apprater", 0);
		// Six earlier launches and a first launch 4 * 86400000 ms, four days, ago, so the next
		// launch shows the prompt.
		prefs.edit().putLong("launch_count", 6).putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 86400000L).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		// The child at index 3 is the button that stores dontshowrateagain.
		ViewGroup content = (ViewGroup) prompt.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(3).performClick();
		assertTrue(prefs.getBoolean("dontshowrateagain", false));
		Robolectric.buildActivity(MainActivity.class).setup();
		// A later launch opens no new dialog and launch_count stays at 7, so once the flag is set
		// launches are no longer counted.
		assertSame(prompt, ShadowDialog.getLatestDialog());
		assertEquals(7, prefs.getLong("launch_count", 0));
	}

	@Test
	public void resultLeadsToInterstitialThroughChartboostFallback() throws Exception {
		int mate = savedMateInOne();
		enter(R.id.btn_vs_computer);
		// The launch's own ad was 30 s ago.
		Field lastAdTime = MainActivity.class.getDeclaredField("lastAdTime");
		lastAdTime.setAccessible(true);
		// lastAdTime is private, so reflection moves it 30 s back; zeroing the counter means any
		// request comes from the result.
		lastAdTime.setLong(activity, System.currentTimeMillis() - 30000);
		AdsManager.interstitialRequests = 0;
		move(mate);
		idle(1500);
		assertTrue(AdsManager.interstitialRequests > 0);
	}

	@Test
	public void moreAppsLoadFailureShowsToast() {
		new ChartboostListener(activity).didFailToLoadMoreApps("Home", CBError.CBImpressionError.NO_AD_FOUND);
		// The toast names the error that the failure callback received.
		assertEquals("MORE APPS REQUEST FAILED - NO_AD_FOUND", ShadowToast.getTextOfLatestToast());
	}
}
