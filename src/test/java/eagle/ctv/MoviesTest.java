/*
 * Drives the movie pages against a test box on loopback. setUp serves a genre list, two movies in
 * genre 2 and their details, plus a poster and video bytes for movie 3 only; movie 3 can stream
 * and movie 4 cannot. Helpers open a details page and wait for it to fill, pick a context-menu
 * item by its title, read a text view, and turn the page's m:ss clock into seconds. Each test that
 * opens a now-playing page stores it in nowPlaying for the after-method.
 */
package eagle.ctv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalrerio.ctv.R;

import eagle.ctv.display.DisplayDownloadedMovieDetails;
import eagle.ctv.display.DisplayDownloadedMovies;
import eagle.ctv.display.DisplayMovieDetails;
import eagle.ctv.display.DisplayNowPlayingMovie;
import eagle.ctv.display.DisplayPlayMovie;
import eagle.ctv.util.Flags;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** The movie library of the box: lists, details, play, download, stream and now playing. */
@RunWith(RobolectricTestRunner.class)
public class MoviesTest {
	/**
	 * The format takes, in order, the movie id, its title and the streaming flag, which is true
	 * for movie 3 and false for movie 4.
	 */
	private static final String DETAIL = "<MovieDetail id=\"%d\" title=\"%s\" director=\"Ann Lee\" cast=\"Bo Chan\""
			+ " writer=\"Di Eng\" plot=\"A boat goes down the river.\" fullplot=\"\" rating=\"PG\" showlevel=\"2\""
			+ " year=\"2011\" userrating=\"7.5\" length=\"95\" image=\"\" thumbnail=\"\" streaming=\"%s\""
			+ " streamingSize=\"100\"><Genre id=\"2\" name=\"Drama\"/></MovieDetail>";
	/**
	 * Times here are milliseconds: totalTime 5400000 is 5400 seconds, shown as 90:00. The two
	 * placeholders are the current time and isPlaying.
	 */
	private static final String NOW_PLAYING = "<nowPlaying mode=\"movie\" movieID=\"3\" title=\"River Song\" volume=\"20\""
			+ " volumeMax=\"200\" currentTime=\"%s\" totalTime=\"5400000\" isPlaying=\"%s\" director=\"Ann Lee\""
			+ " cast=\"Bo Chan\" plot=\"A boat.\" rating=\"PG\" showlevel=\"2\" year=\"2011\" userrating=\"7.5\""
			+ " length=\"95\" image=\"/status/getImage?movieID=3\" streaming=\"true\"><Genre id=\"2\" name=\"Drama\"/></nowPlaying>";
	private TvBox box;
	/** The now-playing page that a test opened; its clock is paused after the test. */
	private DisplayNowPlayingMovie nowPlaying;

	@Before
	public void setUp() throws Exception {
		box = Phone.withBox();
		box.put("videoLibrary_getGenresWithMovies", "<Genres><Genre id=\"2\" name=\"Drama\"/><Genre id=\"5\" name=\"Comedy\"/></Genres>");
		box.put("videoLibrary_getMovies?genreID=2", "<Movies><Movie id=\"3\" title=\"River Song\"/><Movie id=\"4\" title=\"Night Train\"/></Movies>");
		box.put("videoLibrary_getMovie?movieID=3", String.format(DETAIL, 3, "River Song", "true"));
		box.put("videoLibrary_getMovie?movieID=4", String.format(DETAIL, 4, "Night Train", "false"));
		// The poster is a real PNG from the app's drawables, so the image view ends up with a
		// drawable.
		box.put("status_getImage?movieID=3", Files.readAllBytes(Paths.get("src/main/res/drawable/nomovies.png")));
		// Any bytes will do, because the download test only checks that files exist and the player
		// test only checks the path.
		box.put("status_getVideo?movieID=3", "not really a video, but bytes to keep");
	}

	@After
	public void pauseTheClock() {
		if (nowPlaying != null) {
			nowPlaying.findViewById(R.id.pauseButton).performClick();
		}
	}

	private static ListView contentList(Activity page) {
		return (ListView) page.findViewById(R.id.contentList);
	}

	private DisplayMovieDetails details(int movieID) {
		Flags.isHomeMovie = false;
		Intent intent = new Intent().putExtra("com.dalrerio.ctv", "" + movieID).putExtra("useable_ip", "http://127.0.0.1/");
		final DisplayMovieDetails page = Phone.open(DisplayMovieDetails.class, intent);
		// The cast text shows that the details XML was parsed and displayed.
		Phone.waitFor("the details", () -> text(page, R.id.castText).contains("Bo Chan"));
		// the poster, where the box has one
		box.await("HTTP /status/getImage?movieID=" + movieID);
		return page;
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Opens the context menu of the details page and picks the item with this title. */
	private static void option(DisplayMovieDetails page, String title) {
		page.findViewById(R.id.options_button).performClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(menu);
		// Items are matched by their exact title text, and a missing item fails the test with its
		// name.
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			if (menu.getListView().getAdapter().getItem(i).toString().equals(title)) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no option " + title);
	}

	@Test
	public void genresThenMoviesThenDetailsThenPlayOnTheBox() {
		MoviesPage movies = Phone.open(MoviesPage.class);
		movies.findViewById(R.id.MoviesButton).performClick();
		Activity genres = Phone.next(movies);
		ListView genreList = contentList(genres);
		// Three fixed entries come before the box's genres, so Drama, the first genre, is row 3.
		assertArrayEquals(new String[] {"-All Movies", "-Mobile Movies", "-Recent Movies", "Drama", "Comedy"}, Phone.rows(genreList, 5));

		shadowOf(genreList).performItemClick(3);
		Activity list = Phone.next(genres);
		assertEquals("Drama", text(list, R.id.contentTitle));
		assertEquals("River Song", Phone.rows(contentList(list), 2)[0]);
		shadowOf(contentList(list)).performItemClick(0);
		final Activity details = Phone.next(list);
		Phone.waitFor("the details", () -> text(details, R.id.lblComments).startsWith("River Song\nGenre: Drama\nReleased: 2011"));
		assertEquals("Cast\nBo Chan", text(details, R.id.castText));

		details.findViewById(R.id.play_button).performClick();
		// Play is expected to send a key over UDP and then the play request with the movie id over
		// HTTP.
		box.await("UDP XK_F7");
		box.await("HTTP /videoControl/play/?movieID=3");
		assertEquals(DisplayNowPlayingMovie.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
	}

	/** On a phone in German, which writes 7.5 as "7,5". */
	@Test
	@Config(qualifiers = "de-rDE")
	public void downloadThenWatchAndDeleteOnThePhone() {
		final DisplayMovieDetails details = details(3);
		Phone.waitFor("the poster", () -> ((ImageView) details.findViewById(R.id.imageViewPhoto)).getDrawable() != null);
		option(details, "Download to phone");
		final File files = details.getFilesDir();
		// The download writes a details file and a .bit file named after the title; the .xml file
		// is polled for, and the .bit file is checked after it.
		Phone.waitFor("the download", () -> new File(files, "River Song.xml").exists());
		assertTrue(new File(files, "River Song.bit").exists());
		assertEquals("Download finished!", ShadowToast.getTextOfLatestToast());
		box.await("HTTP /status/getVideo?movieID=3");

		MoviesPage movies = Phone.open(MoviesPage.class);
		movies.findViewById(R.id.DownloadedButton).performClick();
		DisplayDownloadedMovies downloaded = Phone.next(movies);
		assertArrayEquals(new String[] {"River Song"}, Phone.rows(contentList(downloaded), 1));
		shadowOf(contentList(downloaded)).performItemClick(0);
		DisplayDownloadedMovieDetails movie = Phone.next(downloaded);
		assertTrue(text(movie, R.id.lblComments).startsWith("River Song\nGenre: Drama\n"));
		assertNotNull(((ImageView) movie.findViewById(R.id.imageViewPhoto)).getDrawable());

		movie.findViewById(R.id.watch_button).performClick();
		DisplayPlayMovie player = Phone.next(movie);
		VideoView video = (VideoView) player.findViewById(R.id.video_view);
		// The player's path is the bare title inside the files directory, without the suffixes of
		// the other two files.
		assertEquals(new File(files, "River Song").getPath(), shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());

		movie.findViewById(R.id.delete_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.next(movie);
		// After the confirmed delete, the files directory is empty.
		assertEquals(0, files.list().length);
	}

	@Test
	public void streamsToThePhoneOrAsksForAMobileVersion() {
		DisplayMovieDetails streaming = details(3);
		option(streaming, "Stream to phone");
		DisplayPlayMovie player = Phone.next(streaming);
		VideoView video = (VideoView) player.findViewById(R.id.video_view);
		// Streaming plays the box's video URL for the movie directly, built from the base URL and
		// status/getVideo.
		assertEquals("http://127.0.0.1/status/getVideo?movieID=3", shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());

		DisplayMovieDetails notStreaming = details(4);
		option(notStreaming, "Create mobile version");
		// Movie 4 has streaming set to false and offers Create mobile version, which is expected
		// to reach the box as a transcode request.
		box.await("HTTP /videoLibrary/transcodeVideo?movieID=4");
	}

	@Test
	public void nowPlayingShowsTheMovieAndVolumeDragSendsSteps() throws Exception {
		box.put("status_nowPlaying", String.format(NOW_PLAYING, "60000", "true"));
		MoviesPage movies = Phone.open(MoviesPage.class);
		((ViewGroup) movies.findViewById(R.id.MoviesButton).getParent()).getChildAt(3).performClick();
		// The tap went to the fourth child of the layout that holds MoviesButton, and the next
		// page is expected to be the now-playing page.
		final DisplayNowPlayingMovie playing = nowPlaying = Phone.next(movies);
		Phone.waitFor("the movie", () -> text(playing, R.id.titleComments).startsWith("River Song\nGenre: Drama\n"));
		assertEquals("90:00", text(playing, R.id.totalTime));
		// currentTime 60000 ms is 60 seconds, so the clock starts at 1:00 and may already have
		// ticked a little, hence the check for "1:0".
		assertTrue(text(playing, R.id.currentTime).startsWith("1:0"));

		SeekBar volume = (SeekBar) playing.findViewById(R.id.volumeSeek);
		// Starting from volume 20, a release at 43 is expected to send five step keys and leave
		// the bar at 45, which fits steps of 5: 20 + 5 × 5 = 45.
		volume.setProgress(43);
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		Phone.waitFor("five steps", () -> box.count("UDP XK_Ctrl_alt_v") == 5);
		assertEquals(45, volume.getProgress());
	}

	@Test
	public void moviesPageWarnsWhenNoBoxIsChosen() {
		// With selected_ip saved as empty, the Movies button is expected only to show the warning
		// toast and start no page.
		new eagle.ctv.util.tsUtilities().PutPrefString(org.robolectric.RuntimeEnvironment.getApplication(), "selected_ip", "");
		MoviesPage movies = Phone.open(MoviesPage.class);
		movies.findViewById(R.id.MoviesButton).performClick();
		assertEquals(movies.getString(R.string.warning_connect_ctv), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(movies).getNextStartedActivity());
	}

	@Test
	public void homeMovieLibraryAndAnEmptyOne() throws Exception {
		box.put("videoLibrary_getGenresWithHomeMovies", "<Genres><Genre id=\"8\" name=\"Holidays\"/></Genres>");
		box.put("videoLibrary_getHomeMovies", "<HomeMovies><HomeMovie id=\"7\" name=\"Beach Day\"/></HomeMovies>");
		MoviesPage movies = Phone.open(MoviesPage.class);
		movies.findViewById(R.id.HomeMoviesButton).performClick();
		Activity genres = Phone.next(movies);
		assertEquals("-All Home Movies", Phone.rows(contentList(genres), 4)[0]);
		shadowOf(contentList(genres)).performItemClick(0);
		Activity homeMovies = Phone.next(genres);
		assertEquals("HOME MOVIES", text(homeMovies, R.id.contentTitle));
		assertArrayEquals(new String[] {"Beach Day"}, Phone.rows(contentList(homeMovies), 1));

		// With an empty genre list, the genres page is expected to open and then show a toast that
		// there are no movies.
		box.put("videoLibrary_getGenresWithHomeMovies", "<Genres></Genres>");
		movies.findViewById(R.id.HomeMoviesButton).performClick();
		Phone.next(movies);
		Phone.waitFor("the no-movies notice", () -> "There are currently no movies".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aDownloadedMovieWithoutItsDetailsSaysSoAndStays() throws Exception {
		MoviesPage movies = Phone.open(MoviesPage.class);
		// A file with no matching .xml details file beside it, unlike a download: the list shows
		// it, but a tap cannot open its details.
		Files.write(new File(movies.getFilesDir(), "Old Film").toPath(), new byte[] {1, 2, 3});
		movies.findViewById(R.id.DownloadedButton).performClick();
		DisplayDownloadedMovies downloaded = Phone.next(movies);
		assertArrayEquals(new String[] {"Old Film"}, Phone.rows(contentList(downloaded), 1));
		shadowOf(contentList(downloaded)).performItemClick(0);
		assertEquals("The details of this movie could not be read.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(downloaded).getNextStartedActivity());
	}

	@Test
	public void detailsOpenedWithoutAMovieShowTheError() {
		Intent intent = new Intent().putExtra("useable_ip", "http://127.0.0.1/");
		DisplayMovieDetails page = Phone.open(DisplayMovieDetails.class, intent);
		assertEquals("There was an error", text(page, R.id.lblComments));
	}

	@Test
	public void cancellingADownloadReleasesTheWakeLock() throws Exception {
		// big enough to be still coming in when Cancel is pressed
		box.put("status_getVideo?movieID=3", new byte[20 << 20]);
		// 20 << 20 is 20 × 1048576 = 20971520 bytes.
		DisplayMovieDetails details = details(3);
		option(details, "Download to phone");
		// The lock taken when the download starts must be released after Cancel, not left held.
		final PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Phone.waitFor("the cancel", () -> "Download Canceled. ".equals(ShadowToast.getTextOfLatestToast()));
		Phone.waitFor("the wake lock's release", () -> !lock.isHeld());
	}

	@Test
	public void aSlowBoxHoldsNeitherTheVolumeNorTheTimeBar() throws Exception {
		// While the slow box is held open, both releases must return within two seconds, so
		// neither handler may wait for the box.
		try (ServerSocket slow = TvBox.slowBox(5000)) {
			DisplayNowPlayingMovie playing = Phone.open(DisplayNowPlayingMovie.class);
			long start = System.currentTimeMillis();
			SeekBar volume = (SeekBar) playing.findViewById(R.id.volumeSeek);
			volume.setProgress(10);
			shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
			SeekBar time = (SeekBar) playing.findViewById(R.id.timeSeek);
			time.setProgress(time.getMax() / 2);
			shadowOf(time).getOnSeekBarChangeListener().onStopTrackingTouch(time);
			assertTrue(System.currentTimeMillis() - start < 2000);
		}
		// Once the slow box closes the commands still arrive: two volume step keys, plus a slash
		// key and digit keys 5 and 0 for the time.
		Phone.waitFor("the steps and the digits", () -> box.count("UDP XK_Ctrl_alt_v") == 2 && box.saw("UDP XK_slash"));
		assertTrue(box.saw("UDP XK_5") && box.saw("UDP XK_0"));
	}

	/** The movie playing on the box, its details shown and its clock ticking. */
	private DisplayNowPlayingMovie playing(String currentTime) throws Exception {
		box.put("status_nowPlaying", String.format(NOW_PLAYING, currentTime, "true"));
		final DisplayNowPlayingMovie playing = nowPlaying = Phone.open(DisplayNowPlayingMovie.class);
		Phone.waitFor("the movie", () -> text(playing, R.id.titleComments).startsWith("River Song"));
		return playing;
	}

	/** The clock of the page in seconds. */
	private static int clock(Activity page) {
		String[] time = text(page, R.id.currentTime).split(":");
		// Converts m:ss back to seconds: 1:05 gives 60 + 5 = 65.
		return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
	}

	/** Idles the phone for this long. */
	private static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		Phone.waitFor(millis + " ms", () -> System.currentTimeMillis() >= end);
	}

	@Test
	public void theClockStopsAtTheMoviesEndAndAsksTheBoxOnce() throws Exception {
		// 5398000 ms is 89:58, two seconds before the 90:00 end.
		final DisplayNowPlayingMovie playing = playing("5398000");
		// the movie over, the box has nothing playing
		box.remove("status_nowPlaying");
		// The second status request is the one the page makes when its clock reaches the end.
		Phone.waitFor("the resync", () -> box.count("HTTP /status/nowPlaying") == 2);
		assertEquals("90:00", text(playing, R.id.currentTime));
		idle(1500);
		// 1.5 s later there is still no third request, so the stopped clock does not ask the box
		// again.
		assertEquals(2, box.count("HTTP /status/nowPlaying"));
	}

	@Test
	public void infoTwiceLeavesOneClockTicking() throws Exception {
		final DisplayNowPlayingMovie playing = playing("60000");
		Phone.waitFor("a tick", () -> clock(playing) > 60);
		playing.findViewById(R.id.infonow).performClick();
		playing.findViewById(R.id.infonow).performClick();
		int before = clock(playing);
		// Over 3.2 s, one clock ticking once a second, with one tick at once, advances by about
		// four, within the limit of 5; two clocks would go past it.
		idle(3200);
		// one tick a second, and the first at once
		assertTrue(clock(playing) - before <= 5);
	}

	@Test
	public void infoAfterAnUnreadableTimeStartsTheClock() throws Exception {
		// "soon" is not a number, so the first status leaves the clock stopped, while the controls
		// still appear.
		box.put("status_nowPlaying", String.format(NOW_PLAYING, "soon", "true"));
		final DisplayNowPlayingMovie playing = nowPlaying = Phone.open(DisplayNowPlayingMovie.class);
		Phone.waitFor("the controls", () -> playing.findViewById(R.id.infonow).getVisibility() == View.VISIBLE);
		playing.findViewById(R.id.infonow).performClick();
		// The info tap is expected to send the Insert key and read the status again, which now
		// holds a number, so the clock starts.
		box.await("UDP XK_Insert");
		box.put("status_nowPlaying", String.format(NOW_PLAYING, "60000", "true"));
		Phone.waitFor("a tick", () -> clock(playing) > 60);
	}
}
