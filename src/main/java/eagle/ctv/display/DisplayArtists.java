/*
 * Lists every artist from the server in alphabetical order, with a side index and a search box.
 * onStart checks Wi-Fi, loadPage starts a background download of the artist XML, and onPostExecute
 * sorts the names and feeds them to both the list and the autocomplete. Choosing an artist, from a
 * list row or a suggestion, maps its name back to an id and opens DisplayAlbums with that id.
 */
package eagle.ctv.display;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrerio.ctv.R;

import eagle.ctv.classes.Artist;
import eagle.ctv.util.CTVcommand;
import eagle.ctv.util.XMLParser;
import eagle.ctv.util.networkThings;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/** Artist List **/
@SuppressLint("DefaultLocale")
public class DisplayArtists extends AbstractSideMenuActivity {
	// Array List for all Artists XML Parsed (Used for Album Purpose)
	public ArrayList<Artist> artists;

	// artistExist describes a valid artist passed to next page
	public static boolean artistExist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alphabeticlist);

		contentList = (ListView) findViewById(R.id.contentList);
		sideIndex = (ListView) findViewById(R.id.sideIndex);
		contentTitle = (TextView) findViewById(R.id.contentTitle);
		autoComplete = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);

		setSideList(sideIndex);

		setContentTitle("ARTISTS");
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The Wi-Fi check runs on every start, so coming back to this screen downloads the list
		// again.
		networkThings networkObject = new networkThings(tsu.GetCTVAddress(this));
		if (!networkObject.WifiAvailable(this)) {
			showErrorMessage(getResources().getString(
					R.string.connection_error));
		} else {
			loadPage();
		}
	}

	/**
	 * Loads all artists page
	 */
	private void loadPage() {
		// An empty stored address shows the general error instead of starting a download.
		if (tsu.GetCTVAddress(this).equals("")) {
			showErrorMessage(getResources().getString(R.string.general_error));
		} else {
			new DownloadXmlTask().execute(tsu.GetCTVURL(DisplayArtists.this)
					+ CTVcommand.GetArtists);
		}
	}

	private void showErrorMessage(String e) {
		Toast.makeText(this, e, Toast.LENGTH_SHORT).show();
	}

	private class DownloadXmlTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			// onPostExecute ignores the returned text and looks only at whether artists was set.
			try {
				return loadXmlFromNetwork(urls[0]);
			} catch (IOException e) {
				e.printStackTrace();
				return getResources().getString(R.string.connection_error);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return getResources().getString(R.string.general_error);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// artists stays null when the download or the parse failed before it was assigned;
			// artistExist then makes list clicks do nothing.
			if (artists == null) {
				artistExist = false;
				names = new String[1];
				names[0] = "There are currently No Artists.";
			} else {
				artistExist = true;
				names = new String[artists.size()];
				for (int i = 0; i < names.length; i++) {
					names[i] = artists.get(i).getArtistName();
				}

				// Sorting breaks the match between names and artists by index, so clicks resolve
				// the artist through its name and findArtistId rather than through a position.
				Arrays.sort(names);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getApplicationContext(),
						android.R.layout.simple_dropdown_item_1line, names);
				// Suggestions appear only after two characters are typed.
				autoComplete.setThreshold(2);
				autoComplete.setAdapter(adapter);

				autoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						String selection = (String) arg0
								.getItemAtPosition(arg2);
						transitionToNewPage(selection);
					}
				});

				setContentList(names);
			}
		}
	}

	/**
	 * Downloads and parses the artist list from the server.
	 **/
	private String loadXmlFromNetwork(String urlString)
			throws XmlPullParserException, IOException {

		InputStream stream = null;

		// Parse XML from server
		XMLParser<Artist> ReadArtists = new XMLParser<Artist>(Artist.class);
		List<Artist> artists;
		try {
			stream = flag.downloadUrl(urlString);
			artists = ReadArtists.parse(stream);
		} finally {
			if (stream != null) {
				stream.close();
			}
		}

		// Assigned only after a full parse; the cast relies on the parser returning an ArrayList.
		this.artists = (ArrayList<Artist>) artists;

		return "";
	}

	/**
	 * Sends the artist id under the key that DisplayAlbums reads in its onCreate.
	 */
	public void onListItemClick(ListView parent, View v, int position, long id) {
		if (!artists.isEmpty()) {
			Intent intent = new Intent(DisplayArtists.this,
					DisplayAlbums.class);
			Bundle dispAlbums = new Bundle();
			dispAlbums
			.putInt("com.dalrerio.ctv.idnumber", artists.get(position).getId());
			intent.putExtras(dispAlbums);
			startActivity(intent);
		}
	}

	@Override
	public void setContentList(String[] n) {
		// Create list to display alphabetically ordered list
		ArrayAdapter<String> alphabaticalListAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_list_item_1, n);
		contentList.setAdapter(alphabaticalListAdapter);

		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Wi-Fi is checked again at click time, so a dropped connection shows a message
				// instead of opening the albums screen.
				if (flag.checkWifi(getApplicationContext())==false) {
					Toast.makeText(getApplicationContext(),"Need to connect to Wifi",
							Toast.LENGTH_SHORT).show();
				} else {
					if (artistExist) {
						// names is the sorted array the adapter shows, so the text picked here is
						// the text of the clicked row.
						transitionToNewPage(names[position]);
					}
				}
			}
		});
	}

	/**
	 * Linear search by exact name: duplicate names resolve to the first artist, and -1 means none
	 * was found.
	 */
	public int findArtistId(String artistName) {
		for (Artist artist : artists) {
			if (artist.getArtistName().equals(artistName)) {
				return artist.getId();
			}
		}
		return -1;
	}

	@Override
	public void transitionToNewPage(String name) {
		int idnumber = findArtistId(name);
		if(idnumber==-1){
			Toast.makeText(this, "There was an error. Please try again.", Toast.LENGTH_SHORT).show();
		} else {
			Intent dispAlbums = new Intent(DisplayArtists.this,DisplayAlbums.class);
			Bundle artistInformation = new Bundle();
			artistInformation.putInt("com.dalrerio.ctv.idnumber",idnumber);
			dispAlbums.putExtras(artistInformation);
			startActivity(dispAlbums);
		}
	}

}
