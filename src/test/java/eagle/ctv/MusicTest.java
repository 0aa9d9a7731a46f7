/*
 * Drives the music pages against the local box process that Phone.withBox starts and empties
 * before each test: each test writes the box's answers as library files whose names are the
 * requested path and query, opens a page, taps through lists and waits with box.await for the
 * requests the box prints. The tests walk the artist, album and song lists and the playlist and
 * song lists to a song play request, check an artist with no albums, and exercise the now-playing
 * page's display and controls.
 */
package eagle.ctv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalrerio.ctv.R;

import eagle.ctv.display.DisplayAlbums;
import eagle.ctv.display.DisplayNowPlayingSong;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The music library of the box: artists, albums, playlists, songs and the song playing. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	/**
	 * Two songs of album 4 by artist 2, in this order, served both as an album's songs and as a
	 * playlist's songs: list position 0 is song 9 and position 1 is song 11.
	 */
	private static final String SONGS = "<Songs><Song id=\"9\" name=\"Wings\" track=\"1\" artistID=\"2\" artist=\"The Owls\""
			+ " albumID=\"4\" album=\"Night Flights\"/><Song id=\"11\" name=\"Feathers\" track=\"2\" artistID=\"2\""
			+ " artist=\"The Owls\" albumID=\"4\" album=\"Night Flights\"/></Songs>";
	/**
	 * The box and its library are shared by all tests; TvBox.start clears both the files and the
	 * printed lines, so each test starts with no answers and no requests.
	 */
	private TvBox box;

	@Before
	public void setUp() throws Exception {
		box = Phone.withBox();
	}

	/** Taps a song of the list and checks the request that it sends to the box. */
	private void play(ListActivity songs, int position, String request) {
		// Waiting for exactly two rows and finding Feathers second confirms the list order before
		// the tap's position is turned into a song id.
		assertEquals("Feathers", Phone.rows(songs.getListView(), 2)[1]);
		shadowOf(songs.getListView()).performItemClick(position);
		box.await(request);
		// The tap must also open DisplayNowPlayingSong; getNextStartedActivity hands out that
		// intent only once.
		assertEquals(DisplayNowPlayingSong.class.getName(), shadowOf(songs).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void artistThenAlbumThenSongPlaysOnTheBox() throws Exception {
		// The list shows Ant Hill first although the XML lists it second, so the later tap on
		// position 1 picks The Owls, whose id 2 leads to the request for artistID=2.
		box.put("getArtistsXML", "<Artists><Artist id=\"2\" name=\"The Owls\"/><Artist id=\"3\" name=\"Ant Hill\"/></Artists>");
		box.put("getAlbumsXML?artistID=2", "<Albums><Album id=\"4\" name=\"Night Flights\"/></Albums>");
		// Real PNG bytes, so the box labels them image/png; the file name is the folded path, so
		// /status/getImage/?albumID=4 finds it.
		box.put("status_getImage?albumID=4", Files.readAllBytes(Paths.get("src/main/res/drawable/nomusic.png")));
		// The query is matched as written, so the key order albumID then artistID must match the
		// page's request.
		box.put("getSongsXML?albumID=4&artistID=2", SONGS);

		MusicPage music = Phone.open(MusicPage.class);
		music.findViewById(R.id.ArtistButton).performClick();
		AbstractMenuActivity artists = Phone.next(music);
		ListView artistList = (ListView) artists.findViewById(R.id.contentList);
		assertEquals("Ant Hill", Phone.rows(artistList, 2)[0]);
		shadowOf(artistList).performItemClick(1);

		ListActivity albums = Phone.next(artists);
		ListView albumList = albums.getListView();
		Phone.rows(albumList, 1);
		// The album name is read from the row's label view rather than from getItem's text.
		View albumRow = albumList.getAdapter().getView(0, null, albumList);
		assertEquals("Night Flights", ((TextView) albumRow.findViewById(R.id.label)).getText().toString());
		box.await("HTTP /status/getImage/?albumID=4");
		shadowOf(albumList).performItemClick(0);

		play(Phone.next(albums), 0, "HTTP /playSelection?albumID=4&songID=9");
	}

	@Test
	public void anArtistWithNoAlbumsShowsTheNoticeAndATapOnItStays() throws Exception {
		// An empty album list is a found file, not a 404, so the page shows its notice row.
		box.put("getAlbumsXML?artistID=3", "<Albums></Albums>");
		// The artist id 3 goes in the extra that the album page reads, matching the file for
		// artistID=3.
		Intent intent = new Intent().putExtra("com.dalrerio.ctv.idnumber", 3);
		ListActivity albums = Phone.open(DisplayAlbums.class, intent);
		assertArrayEquals(new String[] {"There are no albums."}, Phone.rows(albums.getListView(), 1));
		shadowOf(albums.getListView()).performItemClick(0);
		// A tap on the notice row must start no page.
		assertNull(shadowOf(albums).getNextStartedActivity());
	}

	@Test
	public void playlistSongPlaysFromThePlaylist() throws Exception {
		box.put("getPlaylistsXML", "<Playlists><Playlist id=\"6\" name=\"Road Trip\"/></Playlists>");
		box.put("getSongsXML?playlistID=6", SONGS);

		MusicPage music = Phone.open(MusicPage.class);
		music.findViewById(R.id.PlaylistButton).performClick();
		ListActivity playlists = Phone.next(music);
		assertArrayEquals(new String[] {"Road Trip"}, Phone.rows(playlists.getListView(), 1));
		shadowOf(playlists.getListView()).performItemClick(0);

		// Position 1 is Feathers, so the request carries songID=11 and the playlist id instead of
		// an album id.
		play(Phone.next(playlists), 1, "HTTP /playSelection?playlistID=6&songID=11");
	}

	@Test
	public void nowPlayingShowsTheSongAndSendsVolumeAndTime() throws Exception {
		// totalTime 200 seconds must show as 3:20, that is 3 minutes and 20 seconds; isPlaying
		// true hides the play button; volume 50 becomes the seek bar's progress.
		box.put("nowPlayingXML", "<nowPlaying random=\"0\" volume=\"50\" artistID=\"2\" artist=\"The Owls\" albumID=\"4\""
				+ " album=\"Night Flights\" songID=\"9\" song=\"Wings\" track=\"1\" currentTime=\"30\" totalTime=\"200\""
				+ " isPlaying=\"true\" isStopped=\"false\"/>");
		MusicPage music = Phone.open(MusicPage.class);
		((android.view.ViewGroup) music.findViewById(R.id.ArtistButton).getParent()).getChildAt(2).performClick();
		final DisplayNowPlayingSong playing = Phone.next(music);
		final TextView info = (TextView) playing.findViewById(R.id.songinfo);
		// The song, artist and album are shown one per line once the background download posts its
		// result.
		Phone.waitFor("the song", () -> info.getText().toString().equals("Wings\nThe Owls\nNight Flights"));
		assertEquals("3:20", ((TextView) playing.findViewById(R.id.totalTime)).getText().toString());
		assertEquals(View.GONE, playing.findViewById(R.id.PlayButtonMusic).getVisibility());
		box.await("HTTP /status/getImage/?albumID=4");

		SeekBar volume = (SeekBar) playing.findViewById(R.id.volumeSeek);
		assertEquals(50, volume.getProgress());
		volume.setProgress(70);
		// setProgress alone fires no touch callback, so the listener's onStopTrackingTouch is
		// called by hand; the volume is sent only then.
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		box.await("HTTP /setVolume?volume=70");
		SeekBar time = (SeekBar) playing.findViewById(R.id.timeSeek);
		time.setProgress(90);
		shadowOf(time).getOnSeekBarChangeListener().onStopTrackingTouch(time);
		box.await("HTTP /musicSeek/?time=90");

		// Pause and next are sent as UDP key names rather than HTTP requests.
		playing.findViewById(R.id.pauseButtonMusic).performClick();
		box.await("UDP XK_Ctrl_alt_7");
		playing.findViewById(R.id.songnext).performClick();
		box.await("UDP XK_mu");
	}

	@Test
	public void nothingPlayingShowsNoMusicWithoutControls() {
		// With no nowPlayingXML file in the cleared library the box answers 404, and the page must
		// fall back to its no-music picture, hide the volume bar and offer refresh.
		final DisplayNowPlayingSong playing = Phone.open(DisplayNowPlayingSong.class);
		box.await("HTTP /nowPlayingXML");
		Phone.waitFor("no music", () -> playing.findViewById(R.id.songstopnow).getVisibility() == View.GONE
				&& ((android.widget.ImageView) playing.findViewById(R.id.songimage)).getDrawable() != null);
		assertEquals(View.INVISIBLE, playing.findViewById(R.id.volumeSeek).getVisibility());
		assertEquals(View.VISIBLE, playing.findViewById(R.id.refreshsongnow).getVisibility());
	}
}
