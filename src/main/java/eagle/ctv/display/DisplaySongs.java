/*
 * Lists the songs downloaded from the URL in its intent. A tap tells the box to play that song
 * from the saved collection, then opens the now-playing song page. The download starts once, in
 * onCreate, not on every start, and songs holds the parsed list, whose indices match the rows.
 */
package eagle.ctv.display;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import eagle.ctv.classes.Song;
import eagle.ctv.util.CTVcommand;
import eagle.ctv.util.Flags;
import eagle.ctv.util.XMLParser;
import eagle.ctv.util.tsUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The songs of an album or a playlist, from the URL in the intent; a tap plays the song on the
 * box.
 */
public class DisplaySongs extends ListActivity {
	public List<Song> songs;
	public static final String EXTRA_MESSAGE = "com.dalrerio.ctv";

	private Flags flag;
	private tsUtilities tsu;
	private Context thisContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisContext = this;
		flag = new Flags();
		tsu = new tsUtilities();
		// The URL is the extra that DisplayPlaylists builds, or whatever another caller puts under
		// EXTRA_MESSAGE.
		new DownloadXmlTask().execute(getIntent().getStringExtra(EXTRA_MESSAGE));
	}

	private class DownloadXmlTask extends AsyncTask<String, Void, List<Song>> {
		@Override
		protected List<Song> doInBackground(String... urls) {
			try {
				// parse closes the stream.
				return new XMLParser<Song>(Song.class).parse(flag.downloadUrl(urls[0]));
			} catch (IOException | XmlPullParserException e) {
				e.printStackTrace();
				// On an error the list is empty, so the page shows no rows.
				return new ArrayList<Song>();
			}
		}

		@Override
		protected void onPostExecute(List<Song> result) {
			songs = result;
			ArrayList<String> names = new ArrayList<String>();
			for (Song song : songs) {
				names.add(song.getSongIdName().getArtistName());
			}
			setListAdapter(new ArrayAdapter<String>(thisContext, android.R.layout.simple_list_item_1, names));
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The collection is the playlist or the album that the previous page saved.
		int collectionID = tsu.GetPrefInt(thisContext, Flags.isPlaylist ? "playlist_id" : "album_id");
		// Flags.isPlaylist, set by the playlist page, decides both which saved id is read and how
		// the box is told to play.
		CTVcommand.PlaySong(collectionID, songs.get(position).getSongIdName().getId(), Flags.isPlaylist, thisContext);
		startActivity(new Intent(thisContext, DisplayNowPlayingSong.class));
	}
}
