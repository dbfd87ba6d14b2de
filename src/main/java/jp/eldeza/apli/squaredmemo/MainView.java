/*
 * A full-screen squared memo pad with three screens chosen by scrn: drawing on a grid, picking
 * saved memos, and setting the grid spacing. onTouchEvent and onDraw both branch on scrn, and the
 * menu handlers switch between screens. On the memo screen, finished strokes are made permanent by
 * rendering the whole view through getDrawingCache into bitmap, which onDraw then paints first on
 * every later frame. bitmapInit holds the blank grid and serves ALL CLEAR and the eraser. The
 * spacing setX is kept in the "squaredmemo" preferences, and memos are stored as JPEG files
 * through AccessSDCard.
 */
package jp.eldeza.apli.squaredmemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A custom View that handles its own touches and drawing. The options-menu methods below take the
 * same arguments as the Activity callbacks and are not View overrides.
 */
public class MainView extends View {
	private final SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyyMMdd-HH-mm-ss" );

	private static final int SCRN_MEMO = 0;
	private static final int SCRN_LOAD = 1;
	private static final int SCRN_SET = 2;

	private static final float CENTIMETER = 50;


	/**
	 * Current screen: SCRN_MEMO, SCRN_LOAD or SCRN_SET. It selects the branch in onTouchEvent and
	 * onDraw, and onPrepareOptionsMenu shows the menu only on SCRN_MEMO.
	 */
	private int scrn = SCRN_MEMO;
	/**
	 * Committed memo image. While it is null, onDraw draws the blank grid instead. After the first
	 * capture it is replaced by a new render each time a stroke finishes.
	 */
	private Bitmap bitmap = null;
	/**
	 * Snapshot of the blank grid page, taken once. ALL CLEAR copies it, and the eraser copies
	 * squares out of it.
	 */
	private Bitmap bitmapInit = null;
	private Bitmap bmpEraser = null;
	/**
	 * Stroke in progress for the black, red and blue pens. It is drawn over bitmap and set to null
	 * when the palette is touched or the screen changes.
	 */
	private Path path = null;

	private final static int PEN_BLACK = 0;
	private final static int PEN_RED = 1;
	private final static int PEN_BLUE = 2;
	private final static int PEN_YELLOW = 3;
	private final static int PEN_ERASER = 4;

	private int pen = PEN_BLACK;
	/**
	 * Set by an eraser touch and cleared by onDraw after it restores one square. The touch
	 * handlers capture a new render only when the flag is already clear.
	 */
	private boolean eraserFlg = false;
	/**
	 * Tells onDraw to paint one highlighter square at posX/posY. onDraw clears it as soon as it
	 * paints.
	 */
	private boolean keikouFlg = false;
	/**
	 * Set by onCreateOptionsMenu. onPrepareOptionsMenu then skips its blank-page capture.
	 */
	private boolean initMenuFlg = false;

	private int SCREEN_WIDTH = 0;
	private int SCREEN_HEIGHT = 0;
	private int CENTER_X = 0;

	private float posX = 0;
	private float posY = 0;

	private Activity context;

	/**
	 * Name used by the "overwrite" save. It is set by the first save or by loading a file, so
	 * overwriting writes back to the memo last loaded or saved.
	 */
	private String selFileName = null;

	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;

	private AccessSDCard SDCard = null;

	/**
	 * Grid spacing in pixels, always setX minus half the screen width. onDraw uses it only while
	 * bitmap is null.
	 */
	private float centimeter = 0;
	/**
	 * X position of the yellow marker line on the setting screen. Its distance from the centre
	 * line is the spacing.
	 */
	private float setX = -1;

	/**
	 * filenames and filecheck are parallel lists. filecheck.get(i) is "on" or "off" for
	 * filenames.get(i), and both are rebuilt together on LOAD and after a delete.
	 */
	private ArrayList<String> filenames = null;
	private ArrayList<String> filecheck = null;

	/**
	 * 1-based number of the first file shown on the load screen. It moves in steps of 10, so it is
	 * always 1, 11, 21 and so on.
	 */
	private int ori = 1;

	public MainView(Activity context) {
		super(context);
		this.context = context;
		setFocusable(true);

		Display display = ( (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE) ).getDefaultDisplay();
		SCREEN_WIDTH = display.getWidth();
		SCREEN_HEIGHT = display.getHeight();
		CENTER_X = SCREEN_WIDTH / 2;

		preferences = this.context.getSharedPreferences("squaredmemo", Activity.MODE_PRIVATE);
		editor = this.preferences.edit();

		SDCard = new AccessSDCard(
				this.context.getString(R.string.app_name),
				context
				);
		// The default spacing is 20px. For example, on a 480px-wide screen setX defaults to 260
		// and centimeter becomes 260 - 240 = 20.
		setX = preferences.getFloat("setX", SCREEN_WIDTH/2 + 20);
		centimeter = setX-SCREEN_WIDTH/2;

	}

	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
			if ( this.scrn == SCRN_MEMO ) {
				// bitmap is still null at the first touch, so this render goes through the grid
				// branch of onDraw. The result is the blank page plus the palette strip. bitmap
				// starts as a mutable copy of it.
				if ( this.bitmapInit == null ) {
					setDrawingCacheEnabled(true);
					this.bitmapInit = Bitmap.createBitmap(getDrawingCache());
					setDrawingCacheEnabled(false);

					this.bitmap = this.bitmapInit.copy(Bitmap.Config.ARGB_8888, true);
				}

				// The top 47px is the palette of five cells, each a fifth of the width with 5px
				// gaps. On a 480px screen the cells are black 0–91, red 96–187, blue 192–283,
				// yellow 288–379 and eraser 382–479. A touch in a gap leaves pen unchanged.
				if ( event.getY() < 47 ) {
					if ( event.getX() > 0 && event.getX() < this.SCREEN_WIDTH/5-5 ) {
						this.pen = PEN_BLACK;
					} else if ( event.getX() > this.SCREEN_WIDTH/5 && event.getX() < this.SCREEN_WIDTH*2/5-5 ) {
						this.pen = PEN_RED;
					} else if ( event.getX() > this.SCREEN_WIDTH*2/5 && event.getX() < this.SCREEN_WIDTH*3/5-5 ) {
						this.pen = PEN_BLUE;
					} else if ( event.getX() > this.SCREEN_WIDTH*3/5 && event.getX() < this.SCREEN_WIDTH*4/5-5 ) {
						this.pen = PEN_YELLOW;
					} else if ( event.getX() > this.SCREEN_WIDTH*4/5-2 && event.getX() < this.SCREEN_WIDTH*5/5-1 ) {
						this.pen = PEN_ERASER;
					}
					// Dropping the path keeps a stroke that started on the palette from being
					// drawn later.
					path = null;
					invalidate();
				} else {
					switch ( this.pen ) {
					case PEN_BLACK:
					case PEN_RED:
					case PEN_BLUE:
						path = new Path();
						path.moveTo(event.getX(), event.getY());
						path.lineTo(event.getX()+1, event.getY());								// 点を書く為
						break;

					// A highlighter touch paints straight into the picture. onDraw sets the
					// square's pixels, and the render captured right after becomes the new bitmap.
					case PEN_YELLOW:
						posX = event.getX();
						posY = event.getY();
						keikouFlg = true;
						invalidate();

						setDrawingCacheEnabled(true);
						this.bitmap = Bitmap.createBitmap(getDrawingCache());
						setDrawingCacheEnabled(false);
						break;

					case PEN_ERASER:
						// onDraw clears eraserFlg during the render below. So in practice every
						// eraser touch restores one square and captures it.
						if ( this.eraserFlg == false ) {
							posX = event.getX();
							posY = event.getY();
							this.eraserFlg = true;
							invalidate();

							setDrawingCacheEnabled(true);
							this.bitmap = Bitmap.createBitmap(getDrawingCache());
							setDrawingCacheEnabled(false);
						}
						break;
					}
				}
			} else if ( this.scrn == SCRN_SET ) {
				// The setting controls lie in a 50px band starting at half the screen height. The
				// x ranges below match the triangles drawn by dispSetScrn.
				if ( event.getY() >= SCREEN_HEIGHT/2 && event.getY() <= SCREEN_HEIGHT/2+50 ) {
					// 左の三角: 間隔を1px狭める
					if ( event.getX() >= SCREEN_WIDTH/2-25-140 && event.getX() <= SCREEN_WIDTH/2-25-90 ) {
						// Lowers the spacing only while setX is more than 5px right of centre,
						// which keeps spacing near a 5px floor. The right triangle caps it at
						// 50px.
						if ( setX > SCREEN_WIDTH/2+5 ) setX = setX - 1;
						invalidate();
						return true;
					}

					// 右の三角: 間隔を1px広げる
					if ( event.getX() >= SCREEN_WIDTH/2-25-70 && event.getX() <= SCREEN_WIDTH/2-25-20 ) {
						if ( setX < SCREEN_WIDTH/2+50 ) setX = setX + 1;
						invalidate();
						return true;
					}

					// 線の付近タッチ時はその位置へ移動(最小5px)
					if ( event.getX() >= SCREEN_WIDTH/2-25+1 && event.getX() <= SCREEN_WIDTH/2+50 ) {
						// A touch near the lines moves the marker there, but never closer than
						// 5px. On a 480px screen, a tap at x=230 gives setX 245 (spacing 5), and a
						// tap at x=270 gives spacing 30.
						setX = Math.max( event.getX(), SCREEN_WIDTH/2+5 );
						invalidate();
					}
				}
			}
		} else if ( event.getAction() == MotionEvent.ACTION_MOVE ) {
			if ( this.scrn == SCRN_MEMO ) {
				if ( event.getY() < 47 ) {
				} else {
					switch ( this.pen ) {
					case PEN_BLACK:
					case PEN_RED:
					case PEN_BLUE:
						// A drag that begins with path null, such as right after touching the
						// palette, starts a new stroke with a 1px dot.
						if ( path == null ) {
							path = new Path();
							path.moveTo(event.getX(), event.getY());
							path.lineTo(event.getX()+1, event.getY());								// 点を書く為
						} else {
							path.lineTo(event.getX(), event.getY());
						}

						invalidate();
						break;

					case PEN_YELLOW:
						posX = event.getX();
						posY = event.getY();
						keikouFlg = true;
						invalidate();

						setDrawingCacheEnabled(true);
						this.bitmap = Bitmap.createBitmap(getDrawingCache());
						setDrawingCacheEnabled(false);
						break;

					case PEN_ERASER:
						if ( eraserFlg == false ) {
							posX = event.getX();
							posY = event.getY();
							eraserFlg = true;
							invalidate();

							setDrawingCacheEnabled(true);
							this.bitmap = Bitmap.createBitmap(getDrawingCache());
							setDrawingCacheEnabled(false);
						}
						break;
					}
				}
			}
		} else if ( event.getAction() == MotionEvent.ACTION_UP ) {
			switch ( this.scrn ) {
			case SCRN_MEMO:
				if ( event.getY() < 47 ) {
				} else {
					switch ( this.pen ) {
					case PEN_BLACK:
					case PEN_RED:
					case PEN_BLUE:
						// The stroke finishes at the lift point. The render captured next includes
						// this path, so the stroke becomes part of bitmap.
						path.lineTo(event.getX(), event.getY());
						invalidate();

						// getDrawingCache renders the view through onDraw into a bitmap.
						// createBitmap keeps a copy after the cache is disabled.
						setDrawingCacheEnabled(true);
						this.bitmap = Bitmap.createBitmap(getDrawingCache());
						setDrawingCacheEnabled(false);
						break;

					case PEN_YELLOW:
						invalidate();

						setDrawingCacheEnabled(true);
						this.bitmap = Bitmap.createBitmap(getDrawingCache());
						setDrawingCacheEnabled(false);
						break;

					case PEN_ERASER:
						if ( eraserFlg == false ) {
							invalidate();

							setDrawingCacheEnabled(true);
							this.bitmap = Bitmap.createBitmap(getDrawingCache());
							setDrawingCacheEnabled(false);
						}
						break;
					}
				}
				break;
			case SCRN_LOAD:
				onTouchLoadScrn(event);
				return true;
			case SCRN_SET:
				// OKボタン押下
				if ( event.getY() >= SCREEN_HEIGHT/2 && event.getY() <= SCREEN_HEIGHT/2+50 && event.getX() >= SCREEN_WIDTH/2+50+20 && event.getX() <= SCREEN_WIDTH/2+50+60 ) {
					this.scrn = SCRN_MEMO;

					editor.putFloat("setX", setX);
					centimeter = setX-SCREEN_WIDTH/2;

					editor.commit();

					invalidate();
				}
				break;
			}
		}

		return true;
	}

	// メニューボタン押下時の処理
	public boolean onCreateOptionsMenu ( Menu menu ) {
		menu.add ( Menu.NONE, Menu.FIRST, Menu.NONE, "ALL CLEAR" );
		menu.add ( Menu.NONE, Menu.FIRST + 1, Menu.NONE, "LOAD" );
		menu.add ( Menu.NONE, Menu.FIRST + 2, Menu.NONE, "SAVE" );
		menu.add ( Menu.NONE, Menu.FIRST + 3, Menu.NONE, "SET" );
		menu.add ( Menu.NONE, Menu.FIRST + 4, Menu.NONE, "プライバシーポリシー" );
		menu.add ( Menu.NONE, Menu.FIRST + 5, Menu.NONE, "Sample Apps Home Page" );

		// Any later menu opening sees this flag set and skips the capture in onPrepareOptionsMenu.
		this.initMenuFlg = true;

		return true;
	}

	// メニューが表示される直前に呼び出される
	public boolean onPrepareOptionsMenu ( Menu menu ) {
		// メモ画面以外ではメニュー表示しない対応
		if ( this.scrn != SCRN_MEMO ) return false;

		// Takes the blank snapshot if the menu is prepared before any touch and before
		// onCreateOptionsMenu has run.
		if ( this.bitmapInit == null && this.initMenuFlg == false ) {
			setDrawingCacheEnabled(true);
			this.bitmapInit = Bitmap.createBitmap(getDrawingCache());
			setDrawingCacheEnabled(false);

			this.bitmap = this.bitmapInit.copy(Bitmap.Config.ARGB_8888, true);
		}

		return true;
	}

	// メニュー選択時の処理
	public boolean onOptionsItemSelected ( MenuItem item ) {
		switch ( item.getItemId() ) {
		case Menu.FIRST: // ALL_CLEAR

			// Without a blank snapshot there is nothing to reset to, so the item reports not
			// handled.
			if ( this.bitmapInit == null ) return false;

			if ( this.bitmap != null ) {
				this.bitmap.recycle();
				this.bitmap = null;
			}
			// Recycling first frees the old pixels. The fresh mutable copy of the blank grid
			// becomes the picture.
			this.bitmap = this.bitmapInit.copy(Bitmap.Config.ARGB_8888, true);

			path = null;
			invalidate();

			return true;

		case Menu.FIRST + 1: // LOAD
			filenames = SDCard.getFileList();
			// Every file starts unchecked. The list indexes line up with filenames.
			filecheck = new ArrayList<String>();
			for ( int i=0; i<filenames.size(); i++ ) {
				filecheck.add("off");
			}

			this.scrn = SCRN_LOAD;

			path = null;
			invalidate();
			return true;

		case Menu.FIRST + 2: // SAVE
			path = null;

			// bitmap is null only before the first touch or capture, so an untouched page cannot
			// be saved.
			if ( this.bitmap == null ) {
				Toast.makeText(this.context, "未入力なので保存できません", Toast.LENGTH_SHORT).show();
				return false;
			}

			new AlertDialog.Builder(this.context)
			.setTitle ( "メモの保存" )
			.setMessage ( "保存方法を選択してください" )
			.setPositiveButton ( "新規", new DialogInterface.OnClickListener() {
				@Override
				public void onClick ( DialogInterface dialog, int which ) {
					// "New" always builds a fresh timestamped name of the form
					// Memo_yyyyMMdd-HH-mm-ss.jpg. The picture is written as a JPEG at quality 90.
					selFileName = "Memo_" + dateFormat.format ( new Date() ) + ".jpg";
					ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
					bitmap.compress ( Bitmap.CompressFormat.JPEG, 90, jpegStream );

					SDCard.writeBytesToSD ( jpegStream.toByteArray(), selFileName, false );
					Toast.makeText(context, selFileName + "\nに保存しました", Toast.LENGTH_SHORT).show();
					invalidate();
				}
			} )
			.setNeutralButton ( "上書き", new DialogInterface.OnClickListener() {
				@Override
				public void onClick ( DialogInterface dialog, int which ) {
					// "Overwrite" reuses the last saved or loaded name. It falls back to a new
					// timestamped name when there is none.
					if ( selFileName == null ) {
						selFileName = "Memo_" + dateFormat.format ( new Date() ) + ".jpg";
					}
					ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
					bitmap.compress ( Bitmap.CompressFormat.JPEG, 90, jpegStream );

					SDCard.writeBytesToSD ( jpegStream.toByteArray(), selFileName, false );
					Toast.makeText(context, selFileName + "\nに保存しました", Toast.LENGTH_SHORT).show();
					invalidate();
				}
			} )
			.setNegativeButton ( "キャンセル", new DialogInterface.OnClickListener() {
				@Override
				public void onClick ( DialogInterface dialog, int which ) {
				}
			} )
			.show();

			return true;

		case Menu.FIRST + 3: // SET
			this.scrn = SCRN_SET;
			invalidate();
			return true;

		case Menu.FIRST + 4: // プライバシーポリシー
			// Both web items replace the activity's whole content with the main layout and a
			// WebView, so this view stops being shown. Only the second enables JavaScript.
			this.context.setContentView(R.layout.main);
			WebView webView = this.context.findViewById(R.id.webview);
			webView.loadUrl("https://apps.example/android_appli/ex/privacy_policy.html");

			return true;

		case Menu.FIRST + 5: // ホームページ
			this.context.setContentView(R.layout.main);
			WebView webview = this.context.findViewById(R.id.webview);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.loadUrl( "https://apps.example/home/" );

			return true;
		}

		return false;
	}

	@Override
	public void onDraw( Canvas canvas ) { // 描画処理
		super.onDraw(canvas);

		Paint whiteFill = new Paint();
		whiteFill.setColor(Color.WHITE);

		Paint lightGrayLine = new Paint();							// 線描画の設定
		lightGrayLine.setColor(Color.LTGRAY);

		Paint blackLine = new Paint();
		blackLine.setAntiAlias( true );
		blackLine.setColor( Color.BLACK );
		blackLine.setStyle( Paint.Style.STROKE );
		blackLine.setStrokeWidth( 2 );
		blackLine.setStrokeCap( Paint.Cap.ROUND );
		blackLine.setStrokeJoin( Paint.Join.ROUND );

		Paint blueLine = new Paint();
		blueLine.setAntiAlias( true );
		blueLine.setColor( Color.BLUE );
		blueLine.setStyle( Paint.Style.STROKE );
		blueLine.setStrokeWidth( 2 );
		blueLine.setStrokeCap( Paint.Cap.ROUND );
		blueLine.setStrokeJoin( Paint.Join.ROUND );

		Paint redLine = new Paint();
		redLine.setAntiAlias( true );
		redLine.setColor( Color.RED );
		redLine.setStyle( Paint.Style.STROKE );
		redLine.setStrokeWidth( 2 );
		redLine.setStrokeCap( Paint.Cap.ROUND );
		redLine.setStrokeJoin( Paint.Join.ROUND );

		Paint yellowLine = new Paint();
		yellowLine.setAntiAlias( true );
		yellowLine.setColor( Color.YELLOW );
		yellowLine.setStyle( Paint.Style.STROKE );
		yellowLine.setStrokeWidth( 6 );
		yellowLine.setStrokeCap( Paint.Cap.ROUND );
		yellowLine.setStrokeJoin( Paint.Join.ROUND );

		Paint blackBorder = new Paint();
		blackBorder.setAntiAlias( true );
		blackBorder.setColor( Color.BLACK );
		blackBorder.setStyle( Paint.Style.STROKE );
		blackBorder.setStrokeWidth( 5 );
		blackBorder.setStrokeCap( Paint.Cap.ROUND );
		blackBorder.setStrokeJoin( Paint.Join.ROUND );

		Paint blueBorder = new Paint();
		blueBorder.setAntiAlias( true );
		blueBorder.setColor( Color.BLUE );
		blueBorder.setStyle( Paint.Style.STROKE );
		blueBorder.setStrokeWidth( 5 );
		blueBorder.setStrokeCap( Paint.Cap.ROUND );
		blueBorder.setStrokeJoin( Paint.Join.ROUND );

		Paint redBorder = new Paint();
		redBorder.setAntiAlias( true );
		redBorder.setColor( Color.RED );
		redBorder.setStyle( Paint.Style.STROKE );
		redBorder.setStrokeWidth( 5 );
		redBorder.setStrokeCap( Paint.Cap.ROUND );
		redBorder.setStrokeJoin( Paint.Join.ROUND );

		Paint yellowBorder = new Paint();
		yellowBorder.setAntiAlias( true );
		yellowBorder.setColor( Color.YELLOW );
		yellowBorder.setStyle( Paint.Style.STROKE );
		yellowBorder.setStrokeWidth( 5 );
		yellowBorder.setStrokeCap( Paint.Cap.ROUND );
		yellowBorder.setStrokeJoin( Paint.Join.ROUND );

		Paint lgrayBorder = new Paint();
		lgrayBorder.setAntiAlias( true );
		lgrayBorder.setColor( Color.LTGRAY );
		lgrayBorder.setStyle( Paint.Style.STROKE );
		lgrayBorder.setStrokeWidth( 1 );
		lgrayBorder.setStrokeCap( Paint.Cap.ROUND );
		lgrayBorder.setStrokeJoin( Paint.Join.ROUND );

		Paint blackFill = new Paint();
		blackFill.setAntiAlias( true );
		blackFill.setColor( Color.BLACK );

		Paint blueFill = new Paint();
		blueFill.setAntiAlias( true );
		blueFill.setColor( Color.BLUE );

		Paint redFill = new Paint();
		redFill.setAntiAlias( true );
		redFill.setColor( Color.RED );

		Paint yellowFill = new Paint();
		yellowFill.setAntiAlias( true );
		yellowFill.setColor( Color.YELLOW );

		Paint lgrayFill = new Paint();
		lgrayFill.setAntiAlias( true );
		lgrayFill.setColor( Color.LTGRAY );

		float keikouPosX1 = posX - 10;
		float keikouPosY1 = posY - 10;
		float keikouPosX2 = posX + 10;
		float keikouPosY2 = posY + 10;

		float eraserPosX1 = posX - 15;
		float eraserPosY1 = posY - 15;
		float eraserPosX2 = posX + 15;
		float eraserPosY2 = posY + 15;

		switch ( this.scrn ) {
		case SCRN_MEMO:
			// Once any capture exists, the committed bitmap is drawn as-is. Changing the spacing
			// therefore changes the grid only while bitmap is null.
			if ( this.bitmap != null ) {				// ビットマップ未作成の時は正方形を書く対策
				canvas.drawBitmap( this.bitmap, 0, 0, null );
			} else {
				canvas.drawRect( 0, 0, this.SCREEN_WIDTH, this.SCREEN_HEIGHT, whiteFill );

				int width = this.SCREEN_WIDTH;
				int height = this.SCREEN_HEIGHT;

				// centimeter must be at least 1 here, because the % below divides by its integer
				// value. The remainders centre the grid by trimming the leftover width and height.
				int mod_h = width % ( (int) this.centimeter );
				int mod_v = height % ( (int) this.centimeter );

				width = width - width % ( (int) this.centimeter );

				boolean horizontal = true;
				boolean vertical = true;

				int d = 0;
				// Lines repeat until both directions run past the screen. For example, with width
				// 480, height 800 and spacing 25: mod_h is 5 and width is trimmed to 475.
				// Horizontal lines go from y=50 to 775 and span x 5..475. Vertical lines go from
				// x=0 to 475 and span y 0..800. The loop ends at d=30.
				do {
					if ( d * (int) this.centimeter + 50 < this.SCREEN_HEIGHT ) {
						canvas.drawLine( mod_h, d * (int) this.centimeter + 50, width, d * (int) this.centimeter + 50, lightGrayLine );	// 方眼用の線(横)
					} else {
						horizontal = false;
					}

					if ( d * (int) this.centimeter < this.SCREEN_WIDTH ) {
						canvas.drawLine( d * (int) this.centimeter, mod_v, d * (int) this.centimeter, height, lightGrayLine );				// 方眼用の線(縦)
					} else {
						vertical = false;
					}

					d = d + 1;
				} while ( horizontal == true || vertical == true );
				path = null;

				this.context.openOptionsMenu();
				this.context.closeOptionsMenu();
			}

			// Only the black, red and blue pens build a path. Highlighter and eraser work through
			// posX/posY and their flags.
			if ( path != null ) {
				switch ( pen ) {
				case PEN_BLACK:
					canvas.drawPath( path, blackLine );
					break;
				case PEN_RED:
					canvas.drawPath( path, redLine );
					break;
				case PEN_BLUE:
					canvas.drawPath( path, blueLine );
					break;
				}
			}

			switch ( pen ) {
			case PEN_YELLOW:
				if ( keikouFlg == true ) {

					// The 20×20 square around the touch is clamped to the screen. A touch at (5,
					// 300) covers x 0..15 and y 290..310. setPixel replaces each pixel with the
					// translucent yellow value rather than blending.
					if ( keikouPosX1 < 0 ) keikouPosX1 = 0;
					if ( keikouPosY1 < 0 ) keikouPosY1 = 0;
					if ( keikouPosX2 >= this.SCREEN_WIDTH ) keikouPosX2 = this.SCREEN_WIDTH-1;
					if ( keikouPosY2 >= this.SCREEN_HEIGHT ) keikouPosY2 = this.SCREEN_HEIGHT-1;

					keikouFlg = false;

					for ( int i = (int) keikouPosX1; i < keikouPosX2; i ++ ) {
						for ( int j = (int) keikouPosY1; j < keikouPosY2; j ++ ) {
							if ( this.bitmap.getWidth() > i && this.bitmap.getHeight() > j ) {
								this.bitmap.setPixel(i, j, Color.argb(100, 255, 255, 0));
							}
						}
					}

					canvas.drawBitmap( this.bitmap, 0, 0, null );
				}

			// The yellow case falls through into this label. The pen == PEN_ERASER test keeps the
			// fall-through from doing anything.
			case PEN_ERASER:
				if ( pen == PEN_ERASER ) {
					if ( this.eraserFlg == true ) {
						if ( eraserPosX1 < 0 ) eraserPosX1 = 0;
						if ( eraserPosY1 < 0 ) eraserPosY1 = 0;
						if ( eraserPosX2 >= bitmapInit.getWidth() ) eraserPosX2 = bitmapInit.getWidth()-1;
						if ( eraserPosY2 >= bitmapInit.getHeight() ) eraserPosY2 = bitmapInit.getHeight()-1;

						Matrix matrix = new Matrix ();
						matrix.postScale(1.0f, 1.0f);
						// The eraser copies a 30×30 square of the blank page over the touch point.
						// A touch at (100, 200) restores x 85..115 and y 185..215, clipped to the
						// blank page. A touch dragged off the page leaves no square to restore.
						// The scale of 1 leaves the pixels unchanged.
						if ( (int) ( eraserPosX2 - eraserPosX1 ) > 0 && (int) ( eraserPosY2 - eraserPosY1 ) > 0 ) {
							bmpEraser = Bitmap.createBitmap ( bitmapInit, (int) eraserPosX1, (int) eraserPosY1, (int) ( eraserPosX2 - eraserPosX1 ), (int) ( eraserPosY2 - eraserPosY1 ), matrix, true );
							canvas.drawBitmap ( bmpEraser, (int) eraserPosX1, (int) eraserPosY1, null );
						}

						eraserFlg = false;
					}
				}

			default:
				break;
			}

			// The palette is repainted on top of every frame, so it stays visible over strokes and
			// over the copy of it held in each captured bitmap.
			canvas.drawRect(0, 0, this.SCREEN_WIDTH/5-5, 45, whiteFill);							// 2描画(色選択の領域)
			canvas.drawRect(this.SCREEN_WIDTH/5, 0, this.SCREEN_WIDTH*2/5-5, 45, whiteFill);
			canvas.drawRect(this.SCREEN_WIDTH*2/5, 0, this.SCREEN_WIDTH*3/5-5, 45, whiteFill);
			canvas.drawRect(this.SCREEN_WIDTH*3/5, 0, this.SCREEN_WIDTH*4/5-5, 45, whiteFill);
			canvas.drawRect(this.SCREEN_WIDTH*4/5-2, 0, this.SCREEN_WIDTH*5/5-1, 47, whiteFill);

			canvas.drawRect(0, 0, this.SCREEN_WIDTH/5-5, 45, blackBorder);							// 3描画(色選択の領域)
			canvas.drawRect(this.SCREEN_WIDTH/5, 0, this.SCREEN_WIDTH*2/5-5, 45, redBorder);
			canvas.drawRect(this.SCREEN_WIDTH*2/5, 0, this.SCREEN_WIDTH*3/5-5, 45, blueBorder);
			canvas.drawRect(this.SCREEN_WIDTH*3/5, 0, this.SCREEN_WIDTH*4/5-5, 45, yellowBorder);
			canvas.drawRect(this.SCREEN_WIDTH*4/5-2, 0, this.SCREEN_WIDTH*5/5-1, 47, lgrayBorder);

			// A filled circle of radius 20 marks the selected pen, placed roughly at the middle of
			// its cell.
			switch ( pen ) {																			// 4描画(ペンの種類を視覚的に表示)
			case PEN_BLACK:
				canvas.drawCircle( (this.SCREEN_WIDTH/5-5)/2, 23, 20, blackFill );
				break;
			case PEN_RED:
				canvas.drawCircle( (this.SCREEN_WIDTH/5+this.SCREEN_WIDTH*2/5)/2, 23, 20, redFill );
				break;
			case PEN_BLUE:
				canvas.drawCircle( (this.SCREEN_WIDTH*2/5+this.SCREEN_WIDTH*3/5-5)/2, 23, 20, blueFill );
				break;
			case PEN_YELLOW:
				canvas.drawCircle( (this.SCREEN_WIDTH*3/5+this.SCREEN_WIDTH*4/5-5)/2, 23, 20, yellowFill );
				break;
			case PEN_ERASER:
				canvas.drawCircle( (this.SCREEN_WIDTH*4/5+this.SCREEN_WIDTH*5/5-5)/2, 23, 20, lgrayFill );
				break;
			}

			break;

		case SCRN_LOAD:
			dispLoadScrn ( canvas );
			break;

		case SCRN_SET:
			dispSetScrn ( canvas );
			break;
		}

	}

	// [ SCRN_LOAD ] タッチ時処理
	public void onTouchLoadScrn ( MotionEvent event ) {
		for ( int i=0; i<10;  ) {																												// メモファイルの選択処理(チェックボックスタッチ時)
			// Visible row i shows file index i+ori-1. The loop stops after the last file on the
			// page. With 13 files and ori 11, only rows 0–2 exist, for files No.11–13.
			if ( i == this.filenames.size()-ori+1 ) break;

			// Row i spans y from (i+1)*60+150 to (i+2)*60+150, so row 0 is 210–270. A 60px
			// checkbox sits at x 10–60, and the file name sits from x 100.
			if ( event.getX() >= 10 && event.getX() <= 60 && event.getY() >= ( i+1 ) * 60 + 150 && event.getY() <= ( i+2 ) * 60 + 150 ) {
				// The flag is toggled by removing and reinserting at the same index, which keeps
				// it aligned with filenames.
				if ( "off".equals(this.filecheck.get(i+ori-1)) ) {
					this.filecheck.remove(i+ori-1);
					this.filecheck.add(i+ori-1, "on");
				} else {
					this.filecheck.remove(i+ori-1);
					this.filecheck.add(i+ori-1, "off");
				}

				invalidate();
				break;
			} else if ( event.getX() >= 100 && event.getX() <= this.SCREEN_WIDTH-50 && event.getY() >= ( i+1 ) * 60 + 150 && event.getY() <= ( i+2 ) * 60 + 150 ) {	// メモファイルの選択処理(ファイル名タッチ時)
				this.scrn = SCRN_MEMO;

				selFileName = this.filenames.get(ori-1+i);
				try {
					// If loading throws, bitmap keeps its previous picture and only the failure
					// message is shown.
					bitmap = SDCard.loadBitmap(selFileName);
					Toast.makeText(context, selFileName + "を読み込みました", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(context, "ファイルの読み込みに失敗しました", Toast.LENGTH_SHORT).show();
				}
				invalidate();

				// The loaded image is re-rendered with the palette and captured, so later strokes
				// and saves work on the render rather than on the loaded bitmap.
				setDrawingCacheEnabled(true);
				bitmap = Bitmap.createBitmap(getDrawingCache());
				setDrawingCacheEnabled(false);

				break;
			}

			i = i + 1;
		}

		// << ボタン タッチ時
		if ( event.getX() >= 10 && event.getX() <= 40 && event.getY() >= 110 && event.getY() <= 140 ) {
			// The page moves back 10 only while the result stays at or above 1. For example, ori
			// 21 becomes 11 and then 1.
			if ( ori-10 > 0 ) {
				ori = ori-10;
				invalidate();
			}

			// >> ボタン タッチ時
		} else if ( event.getX() >= this.SCREEN_WIDTH-40 && event.getX() <= this.SCREEN_WIDTH-10 && event.getY() >= 110 && event.getY() <= 140 ) {
			// The page moves forward only while a file exists at the new start. With 23 files, ori
			// goes 1, 11, 21, and 31 is refused.
			if ( ori+10 <= this.filenames.size() ) {
				ori = ori+10;
				invalidate();
			}

			// 「全選択」ボタン タッチ時
		} else if ( event.getX() >= 60 && event.getX() <= 160 && event.getY() >= 100 && event.getY() <= 150 ) {
			// Select-all and clear-all rebuild the flag list at the same size, so it stays aligned
			// with filenames.
			int size = this.filecheck.size();
			this.filecheck.clear();
			for ( int i=0; i<size; i++ ) {
				this.filecheck.add("on");
			}
			invalidate();

			// 「全解除」ボタン タッチ時
		} else if ( event.getX() >= 170 && event.getX() <= 270 && event.getY() >= 100 && event.getY() <= 150 ) {
			int size = this.filecheck.size();
			this.filecheck.clear();
			for ( int i=0; i<size; i++ ) {
				this.filecheck.add("off");
			}
			invalidate();

			// 「削除」ボタン タッチ時
		} else if ( event.getX() >= CENTER_X-110 && event.getX() <= CENTER_X-44 && event.getY() >= 30 && event.getY() <= 80 ) {
			// filecheck indexes match filenames. After deleting, the list is re-read, every
			// check is reset to off, and a page left with no files gives way to the first.
			for ( int i=this.filecheck.size()-1;i>=0;i-- ) {
				if ( "on".equals ( this.filecheck.get(i) ) ) {
					SDCard.delete( this.filenames.get(i) );
				}
			}

			this.filenames = SDCard.getFileList();
			if ( ori > this.filenames.size() ) ori = 1;
			this.filecheck = new ArrayList<String>();
			for ( int i=0; i<this.filenames.size(); i++ ) {
				this.filecheck.add("off");
			}
			invalidate();

			Toast.makeText( this.context, "ファイルを削除しました", Toast.LENGTH_SHORT ).show();

			// 「戻る」ボタン タッチ時
		} else if ( event.getX() >= CENTER_X+10 && event.getX() <= CENTER_X+76 && event.getY() >= 30 && event.getY() <= 80 ) {
			this.scrn = SCRN_MEMO;

			invalidate();
		}
	}

	// [ SCRN_LOAD ] 描画処理
	public void dispLoadScrn ( Canvas canvas ) {
		Paint wlineThin = new Paint();							// 線描画の設定
		wlineThin.setColor( Color.WHITE );
		wlineThin.setStrokeWidth( 2 );
		wlineThin.setStyle( Paint.Style.STROKE );

		Paint yFont = new Paint();
		yFont.setColor( Color.YELLOW );
		yFont.setTextSize( 14 );

		Paint fileFont = new Paint();
		fileFont.setColor( Color.YELLOW );
		fileFont.setTextSize( 24 );

		Paint selFont = new Paint();
		selFont.setColor( Color.BLUE );
		selFont.setTextSize( 14 );

		Paint glineThick = new Paint();
		glineThick.setColor( Color.GREEN );
		glineThick.setStrokeWidth( 4 );
		glineThick.setStyle( Paint.Style.STROKE );

		Paint gFont = new Paint();
		gFont.setColor( Color.GREEN );
		gFont.setTextSize( 16 );

		Paint gFont2 = new Paint();
		gFont2.setColor( Color.GREEN );
		gFont2.setTextSize( 24 );

		Paint rlineThick = new Paint();
		rlineThick.setColor( Color.RED );
		rlineThick.setStrokeWidth( 4 );
		rlineThick.setStyle( Paint.Style.STROKE );

		Paint rFont2 = new Paint();
		rFont2.setColor( Color.RED );
		rFont2.setTextSize( 24 );

		Paint gray = new Paint();
		gray.setColor( Color.DKGRAY );

		// 前ページへ矢印
		Path yajirusi1 = new Path();
		yajirusi1.moveTo ( 15, 125 );
		yajirusi1.lineTo ( 31, 115 );
		yajirusi1.lineTo ( 31, 135 );

		if ( this.ori != 1 ) {
			canvas.drawPath ( yajirusi1, gFont );
			canvas.drawRect ( 10, 110, 40, 140, wlineThin);
		}

		// 次ページへ矢印
		Path yajirusi2 = new Path();
		yajirusi2.moveTo ( this.SCREEN_WIDTH-15, 125 );
		yajirusi2.lineTo ( this.SCREEN_WIDTH-31, 115 );
		yajirusi2.lineTo ( this.SCREEN_WIDTH-31, 135 );

		// The next-page arrow appears under the same rule the >> touch uses. With 11 files and ori
		// 1, 11 - 1 = 10 shows it.
		if ( this.filenames.size() - this.ori >= 10 ) {
			canvas.drawPath ( yajirusi2, gFont );
			canvas.drawRect ( this.SCREEN_WIDTH-40, 110, this.SCREEN_WIDTH-10, 140, wlineThin);
		}

		float width = 66;
		float height = 50;

		// 「削除」ボタン
		canvas.drawRect ( CENTER_X-110, 30, CENTER_X-110+width, 30+height, wlineThin );
		canvas.drawText( "削除", CENTER_X-100, 30+36, rFont2 );

		// 「戻る」ボタン
		canvas.drawRect ( CENTER_X+10, 30, CENTER_X+10+width, 30+height, wlineThin );
		canvas.drawText( "戻る", CENTER_X+20, 66, gFont2 );

		// 「全選択」ボタン
		canvas.drawRect ( 60, 100, 60+100, 100+50, wlineThin );
		canvas.drawText( "ALL SELECT", 74, 130, yFont );

		// 「全解除」ボタン
		canvas.drawRect ( 170, 100, 170+100, 100+50, wlineThin );
		canvas.drawText( "ALL CANSEL", 184, 130, selFont );

		// j is the 1-based file number. Rows start at file ori, checked rows get a yellow fill,
		// and drawing stops after 10 rows.
		int j = 0;
		for ( String file : this.filenames ) {
			j = j + 1;
			if ( this.ori <= j ) {

				if ( "off".equals ( this.filecheck.get(j-1) ) ) {
					canvas.drawRect ( 10, (j-ori+1)*60+150, 60, (j-ori+2)*60+150, wlineThin);
				} else {
					canvas.drawRect ( 10, (j-ori+1)*60+150, 60, (j-ori+2)*60+150, yFont);
					canvas.drawRect ( 10, (j-ori+1)*60+150, 60, (j-ori+2)*60+150, wlineThin);
				}

				canvas.drawLine ( 50, (j-ori+1)*60+150, this.SCREEN_WIDTH-50, (j-ori+1)*60+150, gray );
				canvas.drawText( "No." + j + "  " + file, 100, (j-ori+1)*60+150+34, fileFont );

				if ( j-ori+1 >= 10 ) break;
			}
		}

		// After the loop, j is the last file drawn, so this line closes the bottom of the last
		// row. With 3 files from ori 1 it sits at y=390. With no files it sits at 210, the top of
		// row 0.
		canvas.drawLine ( 50, (j+1-ori+1)*60+150, this.SCREEN_WIDTH-50, (j+1-ori+1)*60+150, gray );	// 一番下

	}

	// [ SCRN_SET ] 描画処理
	public void dispSetScrn ( Canvas canvas ) {
		Paint gFont2 = new Paint();
		gFont2.setColor( Color.GREEN );

		Paint yline = new Paint();
		yline.setColor( Color.WHITE );
		yline.setStrokeWidth( 5 );
		yline.setStyle( Paint.Style.STROKE );

		Paint wFont = new Paint();
		wFont.setColor( Color.WHITE );

		Paint yFont = new Paint();
		yFont.setColor( Color.YELLOW );
		yFont.setTextSize( 14 );

		if ( this.scrn == SCRN_SET ) {
			canvas.drawText( "下の２本の線の間隔が方眼の１マスの幅と高さに", 50, 50, wFont );
			canvas.drawText( "なります。三角をタッチして黄色線を移動させた上で", 50, 80, wFont );
			canvas.drawText( "OKをタッチしてください。(5～50px。初期20px)", 50, 110, wFont );
			canvas.drawText( "※新規時以外では反映されませんのでご注意ください。", 50, 140, yFont );

			// Shows the current spacing, setX minus half the width, in whole pixels.
			canvas.drawText( "px：" + (int) ( this.setX-SCREEN_WIDTH/2 ), 50, 190, wFont);

			// The white line at the centre is fixed, and the yellow line at setX moves. The gap
			// between them is the grid spacing that OK will store.
			canvas.drawLine ( SCREEN_WIDTH/2, SCREEN_HEIGHT/2, SCREEN_WIDTH/2, SCREEN_HEIGHT/2+50, wFont );
			canvas.drawLine ( setX, SCREEN_HEIGHT/2, setX, SCREEN_HEIGHT/2+50, yFont );
			canvas.drawRect ( SCREEN_WIDTH/2+50+20, SCREEN_HEIGHT/2, SCREEN_WIDTH/2+50+60, SCREEN_HEIGHT/2+50, yline);
			canvas.drawText ( "OK", SCREEN_WIDTH/2+50+25, SCREEN_HEIGHT/2+35, yFont);

			// The two triangles cover the same x ranges that onTouchEvent tests for the −1 and +1
			// steps.
			Path yajirusi1 = new Path();
			yajirusi1.moveTo ( SCREEN_WIDTH/2-25-140, SCREEN_HEIGHT/2+25 );
			yajirusi1.lineTo ( SCREEN_WIDTH/2-25-90, SCREEN_HEIGHT/2 );
			yajirusi1.lineTo ( SCREEN_WIDTH/2-25-90, SCREEN_HEIGHT/2+50 );
			canvas.drawPath ( yajirusi1, gFont2 );

			Path yajirusi2 = new Path();
			yajirusi2.moveTo ( SCREEN_WIDTH/2-25-20, SCREEN_HEIGHT/2+25 );
			yajirusi2.lineTo ( SCREEN_WIDTH/2-25-70, SCREEN_HEIGHT/2 );
			yajirusi2.lineTo ( SCREEN_WIDTH/2-25-70, SCREEN_HEIGHT/2+50 );
			canvas.drawPath ( yajirusi2, gFont2 );
		}

	}

	// onResume
	public void onResume () { }

	// onPause
	public void onPause() { }

	// onWindowFocusChanged
	@Override
	public void onWindowFocusChanged(boolean hasFocus) { }
}
