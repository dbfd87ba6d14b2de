/*
 * Shows one MainView as the whole screen. It passes options-menu creation, preparation and
 * selection, plus resume and pause, to that view and returns the view's results unchanged.
 */
package jp.eldeza.apli.squaredmemo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

// 起動画面: MainView を表示し、メニューとライフサイクルを渡す
public class MainActivity extends Activity {
	private MainView mainView = null;

	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		// onCreate runs before any of the forwarding callbacks, so mainView is already set when
		// they use it.
		mainView = new MainView(this);
		setContentView(mainView);
	}

	@Override
	public boolean onCreateOptionsMenu ( Menu menu ) {
		return mainView.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu ( Menu menu ) {
		return mainView.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected ( MenuItem item ) {
		return mainView.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume () {
		super.onResume();
		mainView.onResume();
	}

	@Override
	protected void onPause () {
		super.onPause();
		mainView.onPause();
	}
}
