/*
 * Checks the options menu of AbstractMenuActivity and the letter index of AbstractSideMenuActivity
 * against a test box. choose inflates the menu into a RoboMenu, selects one item and returns the
 * class name of the activity it started. The now-playing test changes the box's status between
 * choices. The index test loads 26 movie titles so that each letter has exactly one row.
 */
package eagle.ctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.widget.ListView;

import com.dalrerio.ctv.R;

import eagle.ctv.display.DisplayMovies;
import eagle.ctv.display.DisplayNowPlayingMovie;
import eagle.ctv.display.DisplayNowPlayingSong;
import eagle.ctv.util.Flags;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** The options menu of every page, and the side index of the alphabetical lists. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private TvBox box;

	@Before
	public void setUp() throws Exception {
		box = Phone.withBox();
	}

	private static String choose(Activity page, int item) {
		Menu menu = new RoboMenu(page);
		// Both calls must return true, which AbstractMenuActivity does for each of its own items.
		assertTrue(page.onCreateOptionsMenu(menu));
		assertTrue(page.onOptionsItemSelected(menu.findItem(item)));
		return shadowOf(page).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void menuOpensEachPage() {
		RemotePage remote = Phone.open(RemotePage.class);
		assertEquals(RemotePage.class.getName(), choose(remote, R.id.remotemenuoption));
		assertEquals(MoviesPage.class.getName(), choose(remote, R.id.moviemenuoption));
		assertEquals(MusicPage.class.getName(), choose(remote, R.id.musicmenuoption));
		assertEquals(DevicesPage.class.getName(), choose(remote, R.id.mydevicesmenuoption));
		// Now playing is left to its own test, because that item needs a status on the box.
		assertEquals(SettingsPage.class.getName(), choose(remote, R.id.settingsmenuoption));
	}

	@Test
	public void nowPlayingOpensTheMovieOrTheSongPage() throws Exception {
		RemotePage remote = Phone.open(RemotePage.class);
		box.put("status_nowPlaying", "<nowPlaying mode=\"movie\" movieID=\"3\"/>");
		assertEquals(DisplayNowPlayingMovie.class.getName(), choose(remote, R.id.nowplayingmenuoption));
		box.put("status_nowPlaying", "<nowPlaying mode=\"music\"/>");
		assertEquals(DisplayNowPlayingSong.class.getName(), choose(remote, R.id.nowplayingmenuoption));
		box.remove("status_nowPlaying");
		// With no status on the box, the song page is still expected, as the else branch of the
		// menu's choice.
		assertEquals(DisplayNowPlayingSong.class.getName(), choose(remote, R.id.nowplayingmenuoption));
	}

	@Test
	public void sideIndexMovesTheListToTheLetter() throws Exception {
		String[] titles = {"Alpha", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot", "Golf", "Hotel", "India",
				"Juliett", "Kilo", "Lima", "Mike", "November", "Oscar", "Papa", "Quebec", "Romeo", "Sierra",
				"Tango", "Uniform", "Victor", "Whiskey", "Xray", "Yankee", "Zulu"};
		StringBuilder xml = new StringBuilder("<Movies>");
		for (int i = 0; i < titles.length; i++) {
			// Ids run from 1 to 26 in the same order as the titles, so title i starts with the
			// i-th letter.
			xml.append("<Movie id=\"").append(i + 1).append("\" title=\"").append(titles[i]).append("\"/>");
		}
		box.put("videoLibrary_getMovies", xml.append("</Movies>").toString());
		Flags.isHomeMovie = false;
		Intent intent = new Intent().putExtra("useable_ip", "http://127.0.0.1/");
		DisplayMovies movies = Phone.open(DisplayMovies.class, intent);
		final ListView list = (ListView) movies.findViewById(R.id.contentList);
		Phone.rows(list, 26);

		ListView side = (ListView) movies.findViewById(R.id.sideIndex);
		// Row 12 of the side index is M, and with one title per letter, setSelection puts row 12,
		// Mike, at the top.
		shadowOf(side).performItemClick(12);
		Phone.waitFor("the list at M", () -> list.getFirstVisiblePosition() == 12);
		// Going back up to B checks that the index moves the list in both directions.
		shadowOf(side).performItemClick(1);
		Phone.waitFor("the list at B", () -> list.getFirstVisiblePosition() == 1);
	}
}
