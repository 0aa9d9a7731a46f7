/*
 * Gives every page the shared helpers and one options menu in which each item starts a page.
 * onCreate builds the network helper from the saved box address, so subclasses must call
 * super.onCreate before they use networkObject. The now-playing item asks the box at tap time
 * which kind of media is playing, then opens the movie page or the song page.
 */
package eagle.ctv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dalrerio.ctv.R;

import eagle.ctv.display.DisplayNowPlayingMovie;
import eagle.ctv.display.DisplayNowPlayingSong;
import eagle.ctv.util.Flags;
import eagle.ctv.util.networkThings;
import eagle.ctv.util.tsUtilities;

/**
 * Base of every page: the saved box, its helpers and the options menu that opens each page.
 */
public abstract class AbstractMenuActivity extends Activity {
	protected tsUtilities tsu = new tsUtilities();
	protected Flags flag = new Flags();
	protected networkThings networkObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The address is read once, at creation, so a box chosen later reaches this page only when
		// the page is created again.
		networkObject = new networkThings(tsu.GetCTVAddress(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Class<?> page;
		switch (item.getItemId()) {
			case R.id.remotemenuoption:
				page = RemotePage.class;
				break;
			case R.id.moviemenuoption:
				page = MoviesPage.class;
				break;
			case R.id.musicmenuoption:
				page = MusicPage.class;
				break;
			case R.id.mydevicesmenuoption:
				page = DevicesPage.class;
				break;
			case R.id.nowplayingmenuoption:
				// The box tells whether a movie or music is playing now.
				page = flag.isMoviePlaying(tsu.GetCTVAddress(this)) ? DisplayNowPlayingMovie.class : DisplayNowPlayingSong.class;
				break;
			case R.id.settingsmenuoption:
				page = SettingsPage.class;
				break;
			default:
				// Items this menu does not handle go to the platform's default handling, and no
				// page starts.
				return super.onOptionsItemSelected(item);
		}
		startActivity(new Intent(this, page));
		return true;
	}
}
