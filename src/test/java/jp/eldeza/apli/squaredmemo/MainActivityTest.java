/*
 * Robolectric tests that drive MainView through its activity with synthetic touches at fixed pixel
 * positions and with menu item ids. They then check rendered pixels, toasts, dialogs, the files in
 * the memo folder and the stored preferences. Each test starts from a fresh activity built by
 * start(). Helpers draw the view into a bitmap and idle the main looper after menu and dialog
 * clicks, so posted work is finished before any assertion.
 */
package jp.eldeza.apli.squaredmemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// The screen is 320 x 470 px; MainView, below the action bar, is 320 x 414.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * These are the item ids the tests expect for clear, load, save and set, counted up from
	 * Menu.FIRST; FIRST + 4 and + 5 open the web pages.
	 */
	private static final int CLEAR = Menu.FIRST, LOAD = Menu.FIRST + 1, SAVE = Menu.FIRST + 2, SET = Menu.FIRST + 3;
	private static final int WHITE = Color.WHITE;

	private MainActivity activity;
	private MainView view;

	@Before
	public void start() {
		// setup() runs create, start and resume, so the view is laid out and its onResume has
		// already run.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// setContentView made MainView the content frame's first child.
		view = (MainView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void touch(int action, float x, float y) {
		// The event goes through dispatchTouchEvent, so the view handles it as it would a real
		// touch.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void stroke(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		// A stroke has a single MOVE at its midpoint: for (50,105) to (250,105), the move is at
		// (150,105).
		touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	// Pen slots: black 30, red 94, blue 158, yellow 222, eraser 290.
	private void pen(float x) {
		// y = 20 lies in the palette band, which samePage leaves out.
		tap(x, 20);
	}

	// What the memo screen shows, after a palette tap drops the last stroke's path.
	private Bitmap page() {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	// Below the palette, which each draw paints again over its own antialiased edge.
	private static boolean samePage(Bitmap a, Bitmap b) {
		// Both bitmaps are cropped to the rows from 48 down; for the 414 px view that is 366 rows
		// compared.
		return Bitmap.createBitmap(a, 0, 48, a.getWidth(), a.getHeight() - 48).sameAs(Bitmap.createBitmap(b, 0, 48, b.getWidth(), b.getHeight() - 48));
	}

	private static boolean reddish(int pixel) {
		// The margin of 60 lets pixels from a decoded saved file pass even when their colour has
		// drifted; pure red (255,0,0) passes easily.
		return Color.red(pixel) - Color.green(pixel) > 60 && Color.red(pixel) - Color.blue(pixel) > 60;
	}

	private static boolean bluish(int pixel) {
		return Color.blue(pixel) - Color.green(pixel) > 60 && Color.blue(pixel) - Color.red(pixel) > 60;
	}

	private boolean menu(int id) {
		boolean done = activity.onOptionsItemSelected(new RoboMenuItem(id));
		// Idling runs the posted tasks, so dialogs and toasts exist before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return done;
	}

	private void dialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean onMemoScreen() {
		// The tests use this as a screen marker: it returns true on the memo screen and false on
		// the file list and settings screens.
		return activity.onPrepareOptionsMenu(new RoboMenu());
	}

	private File folder() {
		return new File(activity.getExternalFilesDir(null), activity.getString(R.string.app_name));
	}

	private void seed(String... names) throws Exception {
		for (String name : names) {
			try (FileOutputStream out = new FileOutputStream(new File(folder(), name))) {
				// The file holds its own name as bytes rather than image data, so decoding it
				// fails.
				out.write(name.getBytes());
			}
		}
	}

	@Test
	public void startsOnBlankTwentyPixelGridUnderPalette() {
		Bitmap page = page();
		// Grid lines at y 70 and 90 with white at 80 show 20 px spacing.
		assertTrue(page.getPixel(25, 70) != WHITE && page.getPixel(25, 90) != WHITE);
		assertEquals(WHITE, page.getPixel(25, 80));
		assertEquals(Color.BLACK, page.getPixel(29, 23));		// the chosen black pen
		assertEquals(Color.RED, page.getPixel(64, 10));		// the red slot's border
		assertTrue(onMemoScreen());
	}

	@Test
	public void penStrokeIsDrawnInChosenColourAndKept() {
		pen(94);
		stroke(50, 105, 250, 105);
		pen(30);
		Bitmap page = page();
		assertEquals(Color.RED, page.getPixel(150, 105));
		// The pixel 10 px below the stroke stays white, so the line is thin.
		assertEquals(WHITE, page.getPixel(150, 115));
	}

	@Test
	public void highlighterMarksTranslucentYellowSquare() {
		pen(222);
		tap(105, 205);
		int mark = page().getPixel(105, 205);
		assertEquals(255, Color.red(mark));
		assertEquals(255, Color.green(mark));
		// Blue between 100 and 200 means translucent yellow over white; opaque yellow would have
		// blue 0.
		assertTrue(Color.blue(mark) > 100 && Color.blue(mark) < 200);
		// The pixel 12 px below the tap is untouched, so the square is smaller than that.
		assertEquals(WHITE, page().getPixel(105, 217));
	}

	@Test
	public void eraserRestoresBlankPageUnderTouch() {
		Bitmap blank = page();
		stroke(50, 105, 250, 105);
		pen(290);
		tap(150, 105);
		Bitmap page = page();
		// 13 px on each side of the tap, x 137 to 162, match the blank page again, while the
		// stroke at x = 100 survives.
		for (int x = 137; x < 163; x++) assertEquals(blank.getPixel(x, 105), page.getPixel(x, 105));
		assertEquals(Color.BLACK, page.getPixel(100, 105));

		pen(30);
		stroke(50, 405, 250, 405);
		pen(290);
		tap(150, 410);												// near the bottom edge
		touch(MotionEvent.ACTION_DOWN, 60, 405);
		// Dragging to x = -20 must not throw, and it still erases along the way from x = 60.
		touch(MotionEvent.ACTION_MOVE, -20, 405);					// dragged off the left edge
		touch(MotionEvent.ACTION_UP, -20, 405);
		page = page();
		assertEquals(blank.getPixel(150, 405), page.getPixel(150, 405));
		assertEquals(blank.getPixel(60, 405), page.getPixel(60, 405));
	}

	@Test
	public void allClearReturnsBlankGridOnlyAfterFirstTouch() {
		// Clear reports false while nothing has been touched yet.
		assertFalse(menu(CLEAR));
		Bitmap blank = page();
		stroke(50, 105, 250, 105);
		assertTrue(menu(CLEAR));
		assertTrue(samePage(blank, page()));
	}

	@Test
	public void saveNewThenOverwriteKeepsName() {
		// A blank page is refused with a toast, and no file is written.
		assertTrue(menu(SAVE) == false && "未入力なので保存できません".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, folder().list().length);

		pen(94);
		stroke(50, 105, 250, 105);
		menu(SAVE);
		dialog(AlertDialog.BUTTON_POSITIVE);
		String[] names = folder().list();
		assertEquals(1, names.length);
		// The name is "Memo_", eight digits, then three dash-separated two-digit groups.
		assertTrue(names[0].matches("Memo_\\d{8}-\\d\\d-\\d\\d-\\d\\d\\.jpg"));
		assertEquals(names[0] + "\nに保存しました", ShadowToast.getTextOfLatestToast());
		Bitmap saved = BitmapFactory.decodeFile(new File(folder(), names[0]).getPath());
		assertTrue(reddish(saved.getPixel(150, 105)));

		pen(158);
		stroke(50, 305, 250, 305);
		menu(SAVE);
		// NEUTRAL rewrites the same file, which now holds the blue line and still the red one.
		dialog(AlertDialog.BUTTON_NEUTRAL);
		assertArrayEquals(names, folder().list());
		saved = BitmapFactory.decodeFile(new File(folder(), names[0]).getPath());
		assertTrue(bluish(saved.getPixel(150, 305)) && reddish(saved.getPixel(150, 105)));

		menu(SAVE);
		// NEGATIVE writes nothing.
		dialog(AlertDialog.BUTTON_NEGATIVE);
		assertArrayEquals(names, folder().list());
	}

	@Test
	public void loadBringsSavedPageBackAndRefusesUnreadableFile() throws Exception {
		pen(94);
		stroke(50, 105, 250, 105);
		menu(SAVE);
		dialog(AlertDialog.BUTTON_POSITIVE);
		String name = folder().list()[0];
		menu(CLEAR);
		// "Zbroken.jpg" sorts after "Memo_…", so it becomes No.2.
		seed("Zbroken.jpg");

		menu(LOAD);
		assertFalse(onMemoScreen());
		// List rows are 60 px apart: No.1 at y 240, No.2 at y 300.
		tap(150, 240);												// No.1
		assertTrue(onMemoScreen());
		assertEquals(name + "を読み込みました", ShadowToast.getTextOfLatestToast());
		Bitmap loaded = page();
		assertTrue(reddish(loaded.getPixel(150, 105)));

		menu(LOAD);
		tap(150, 300);												// No.2
		assertEquals("ファイルの読み込みに失敗しました", ShadowToast.getTextOfLatestToast());
		// A failed load leaves the current page as it was.
		assertTrue(samePage(loaded, page()));

		menu(LOAD);
		tap(200, 50);												// 戻る
		assertTrue(onMemoScreen());
	}

	@Test
	public void fileListChecksSelectAllCancelAllAndDeletes() throws Exception {
		seed("a.jpg", "b.jpg", "c.jpg");
		menu(LOAD);
		// x = 30 is the check box column; the sorted list puts b.jpg at No.2.
		tap(30, 300);												// No.2's check box
		tap(80, 50);												// 削除
		assertEquals("ファイルを削除しました", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(folder(), "b.jpg").exists());
		assertEquals(2, folder().list().length);

		tap(100, 120);												// ALL SELECT
		// Cancel-all clears the checks that select-all set, so the next delete removes nothing.
		tap(200, 120);												// ALL CANSEL
		tap(80, 50);
		assertEquals(2, folder().list().length);

		tap(100, 120);
		tap(80, 50);
		assertEquals(0, folder().list().length);
	}

	@Test
	public void fileListPagesByTen() throws Exception {
		// These create m01.jpg to m12.jpg: ten on the first page and two on the second.
		for (int i = 1; i <= 12; i++) seed(String.format("m%02d.jpg", i));
		menu(LOAD);
		tap(25, 125);												// no page before the first
		tap(300, 125);												// >>
		tap(300, 125);												// no third page
		tap(25, 125);												// <<
		tap(30, 240);												// No.1's check box
		tap(300, 125);
		// On the second page, rows y 240 and 300 hold No.11 and No.12.
		tap(30, 240);												// No.11
		tap(30, 300);												// No.12
		tap(150, 360);												// no No.13 row
		assertFalse(onMemoScreen());
		tap(80, 50);												// 削除 empties the second page
		// 12 - 3 = 9, because the check on No.1 survived the page change.
		assertEquals(9, folder().list().length);
		assertFalse(new File(folder(), "m01.jpg").exists() || new File(folder(), "m11.jpg").exists());

		tap(30, 240);												// No.1 on the first page again
		tap(80, 50);
		// With m01 gone, the first row is now m02.jpg.
		assertFalse(new File(folder(), "m02.jpg").exists());
	}

	@Test
	public void setMovesLineWithinFiveToFiftyAndNewPageUsesIt() {
		assertTrue(menu(SET));
		assertFalse(onMemoScreen());
		tap(140, 250);												// tap left of centre + 5: 5 px
		tap(20, 250);												// left triangle: stays 5 px
		tap(90, 250);												// right triangle: 6 px
		tap(90, 250);
		tap(20, 250);												// left triangle: 6 px
		touch(MotionEvent.ACTION_UP, 250, 250);						// OK
		assertTrue(onMemoScreen());
		// The stored 166 for 6 px, like 210 for 50 px below, equals 160 plus the spacing.
		assertEquals(166, activity.getSharedPreferences("squaredmemo", 0).getFloat("setX", 0), 0);

		menu(SET);
		tap(210, 250);												// 50 px
		// The right triangle leaves the value at 50, the upper limit.
		tap(90, 250);
		touch(MotionEvent.ACTION_UP, 250, 250);
		assertEquals(210, activity.getSharedPreferences("squaredmemo", 0).getFloat("setX", 0), 0);
		Bitmap page = page();
		assertTrue(page.getPixel(25, 100) != WHITE);
		// With 50 px spacing, a line falls at y 100 and none at y 70.
		assertEquals(WHITE, page.getPixel(25, 70));

		start();													// a restart keeps it
		// The rebuilt activity reads setX from preferences, so the 50 px grid is back: a line at y
		// 150 and white at y 90.
		assertTrue(page().getPixel(25, 150) != WHITE);
		assertEquals(WHITE, page().getPixel(25, 90));
	}

	@Test
	public void webPagesReplaceContentJavaScriptOnlyOnHomePage() {
		menu(Menu.FIRST + 4);
		WebView web = (WebView) activity.findViewById(R.id.webview);
		assertEquals("https://apps.example/android_appli/ex/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
		// The privacy page loads with JavaScript off.
		assertFalse(web.getSettings().getJavaScriptEnabled());

		// A fresh activity is needed here because the first web page replaced the memo view.
		start();
		menu(Menu.FIRST + 5);
		web = (WebView) activity.findViewById(R.id.webview);
		assertEquals("https://apps.example/home/", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}
}
