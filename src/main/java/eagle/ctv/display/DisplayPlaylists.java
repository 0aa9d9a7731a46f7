/*
 * Lists the box's playlists and opens the songs page for the one tapped. onCreate reads the saved
 * base URL and sets the shared playlist flag, and each onStart checks Wi-Fi and downloads the
 * playlist XML off the main thread. The parsed list is kept in playlists so that a tap can map its
 * row back to a playlist id. That id goes into both the songs URL and the saved preferences.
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
import android.widget.Toast;

import eagle.ctv.classes.Albums;
import eagle.ctv.util.CTVcommand;
import eagle.ctv.util.Flags;
import eagle.ctv.util.XMLParser;
import eagle.ctv.util.networkThings;
import eagle.ctv.util.tsUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The box's playlists; a tap opens the playlist's songs.
 */
public class DisplayPlaylists extends ListActivity {
	public List<Albums> playlists;
	public static final String EXTRA_MESSAGE = "com.dalrerio.ctv";

	private String ipToUse = "";
	private Flags flag;
	private tsUtilities tsu;
	private Context thisContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisContext = this;
		flag = new Flags();
		tsu = new tsUtilities();
		ipToUse = tsu.GetPrefString(thisContext, "useable_ip");

		// XMLParser<Albums> reads Playlists while this flag is set, and DisplaySongs plays from
		// the playlist.
		Flags.isPlaylist = true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		networkThings networkObject = new networkThings(tsu.GetCTVAddress(this));

		if (! networkObject.WifiAvailable(thisContext)) {
			Toast.makeText(thisContext, "Need to connect to Wifi", Toast.LENGTH_SHORT).show();
		} else {
			// The download runs again on every start, so coming back to this page reloads the
			// list.
			new DownloadXmlTask().execute(ipToUse + CTVcommand.GetPlaylists);
		}
	}

	private class DownloadXmlTask extends AsyncTask<String, Void, List<Albums>> {
		@Override
		protected List<Albums> doInBackground(String... urls) {
			try {
				// parse closes the stream.
				return new XMLParser<Albums>(Albums.class).parse(flag.downloadUrl(urls[0]));
			} catch (IOException | XmlPullParserException e) {
				e.printStackTrace();
				// A failed download or parse gives an empty list, which shows the no-playlists row
				// below instead of an error.
				return new ArrayList<Albums>();
			}
		}

		@Override
		protected void onPostExecute(List<Albums> result) {
			playlists = result;
			ArrayList<String> names = new ArrayList<String>();
			// Rows are added in list order, so a row's position is its index in playlists, which
			// onListItemClick relies on.
			for (Albums playlist : playlists) {
				names.add(playlist.getAlbumName());
			}
			if (names.isEmpty()) {
				names.add("There are no playlists.");
			}
			setListAdapter(new ArrayAdapter<String>(thisContext, android.R.layout.simple_list_item_1, names));
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The message row of an empty list opens nothing.
		if (playlists == null || position >= playlists.size()) {
			return;
		}
		int playlistID = playlists.get(position).getAlbumId();
		Intent intent = new Intent(thisContext, DisplaySongs.class);
		intent.putExtra(EXTRA_MESSAGE, ipToUse + "getSongsXML/?playlistID=" + playlistID);
		// playlist_id is saved for DisplaySongs to read.
		tsu.PutPrefInt(thisContext, "playlist_id", playlistID);
		startActivity(intent);
	}
}
