/*
 * Lists one artist's albums. onCreate takes the artist id from the intent and the server address
 * from preferences. onStart checks Wi-Fi and starts a background download of the album XML, which
 * also fetches each album's picture. onPostExecute then hands the names and pictures to
 * AlbumArrayAdapter. Choosing a row stores the album id in preferences and opens DisplaySongs with
 * a songs URL for that album and artist.
 */
package eagle.ctv.display;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dalrerio.ctv.R;

import eagle.ctv.classes.Albums;
import eagle.ctv.util.CTVcommand;
import eagle.ctv.util.Flags;
import eagle.ctv.util.XMLParser;
import eagle.ctv.util.networkThings;
import eagle.ctv.util.tsUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class DisplayAlbums extends ListActivity {
	public ArrayList<Albums> albums;
	public static final String EXTRA_MESSAGE = "com.dalrerio.ctv";

	/**
	 * Each screen's own names and pictures, written from its background task.
	 */
	private ArrayList<String> names;
	private Bitmap[] pictures;

	/**
	 * These fields are static, so every instance of this screen shares them, and they keep their
	 * values until the next onCreate overwrites them.
	 */
	private static int artistID;

	private static String ipToUse = "";

	private static Flags flag;

	private tsUtilities tsu;

	private Context thisContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		thisContext = this;

		flag = new Flags();
		tsu = new tsUtilities();

		// The id is read under the same key DisplayArtists writes it with; getExtras() must not
		// return null here.
		artistID = intent.getExtras().getInt("com.dalrerio.ctv.idnumber");
		ipToUse = tsu.GetPrefString(thisContext, "useable_ip");

		Flags.isPlaylist = false;
	}

	@Override
	protected void onStart() {
		super.onStart();

		networkThings networkObject = new networkThings(tsu.GetCTVAddress(this));

		if (! networkObject.WifiAvailable(thisContext)) {
			Toast.makeText(thisContext, "Need to connect to Wifi",
					Toast.LENGTH_SHORT).show();
		} else {
			new DownloadXmlTask().execute(ipToUse + CTVcommand.GetAlbum(artistID));
		}
	}

	private void setList(String[] allNames, Bitmap[] allPictures) {
		setListAdapter(new AlbumArrayAdapter(thisContext, allNames, allPictures));
	}

	private class DownloadXmlTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			try {
				loadXmlFromNetwork(urls[0]);
				return "";
			} catch (IOException e) {
				return getResources().getString(R.string.connection_error);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return getResources().getString(R.string.general_error);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Placeholder text, the error when the download or parsing failed, is used when there
			// are no albums; its picture slot is null, and the adapter then shows the block image.
			if (!result.equals("")) albums = null;
			// An empty list from the server also takes this branch, so its single row reads "There
			// are no albums.".
			if (albums == null || albums.isEmpty()) {
				names = new ArrayList<String>();
				names.add(result.equals("") ? "There are no albums." : result);
				pictures = new Bitmap[names.size()];				
			}
			setList(names.toArray(new String[names.size()]), pictures);
		}
	}

	/**
	 * Fills albums, names and pictures in one step; names and pictures are replaced only when the
	 * parsed list is non-empty.
	 */
	private void loadXmlFromNetwork(String urlString)
			throws XmlPullParserException, IOException {
		InputStream stream = null;
		XMLParser<Albums> parseAlbums = new XMLParser<Albums>(Albums.class);
		List<Albums> albums;
		try {
			stream = flag.downloadUrl(urlString);
			albums = parseAlbums.parse(stream);
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
		// This cast relies on the parser returning an ArrayList.
		this.albums = (ArrayList<Albums>) albums;

		if (!albums.isEmpty()) {
			// Temporary Array List for Album Names buffer
			names = new ArrayList<String>();
			for (Albums album : albums) {
				names.add(album.albumname);
			}
			pictures = readBitmap();
		}
	}

	private Bitmap[] readBitmap() {
		// There is one slot per album, in album order, so index i matches names[i] and row i. A
		// picture that fails to load stays null and is only logged.
		Bitmap[] images = new Bitmap[albums.size()];

		for (int i = 0; i < names.size(); i++) {
			try {
				InputStream in = new URL(ipToUse
						+ CTVcommand.GetImage(false, false, albums.get(i).getAlbumId()))
						.openStream();
				images[i] = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				Log.e("CTV-ERROR", "Error Reading Bitmap.");
			}
		}
		return images;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {	
		// The row position indexes albums directly; the placeholder row has no album.
		if (albums == null || albums.isEmpty()) return;
		// The row position maps straight into albums because the rows were built in album order,
		// so row 2 opens albums.get(2).
		String urlToPass = ipToUse + "getSongsXML/?albumID="
				+ albums.get(position).getAlbumId() + "&artistID=" + artistID;
		Intent intent = new Intent(thisContext, DisplaySongs.class);
		intent.putExtra(EXTRA_MESSAGE, urlToPass);
		tsu.PutPrefInt(thisContext, "album_id",albums.get(position).getAlbumId());
		startActivity(intent);
	}
}
