package eagle.ctv.display;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.dalrerio.ctv.R;

import eagle.ctv.classes.Movie;
import eagle.ctv.util.CTVcommand;
import eagle.ctv.util.XMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * This class extends the AbstractDisplayMovies class.
 */
public class DisplayMovies extends AbstractDisplayMovies {

	@Override
	/*
	 * loadPage is used to download the XML file of all the movies at a given IP. 
	 */
	protected void loadPage() {
		// A null message requests the unfiltered list; otherwise message is appended as the last
		// path segment.
		if (message != null)
			new DownloadXmlTask().execute(ipToUse+CTVcommand.GetMovies
					+ message);
		else
			new DownloadXmlTask().execute(ipToUse+CTVcommand.GetMovies);
	}

	
	private String loadXmlFromNetwork(String urlString)
			throws XmlPullParserException, IOException {
		InputStream stream = null;
		
		XMLParser<Movie> movieParser = new XMLParser<Movie>(Movie.class);
		List<Movie> movies = null;
		try {
			stream = flag.downloadUrl(urlString);
			movies = movieParser.parse(stream);
		} finally {
			if (stream != null) {
				stream.close();
			}
		}

		// The cast requires the parser to return an ArrayList; any other List type throws
		// ClassCastException here.
		this.movies = (ArrayList<Movie>) movies;


		return "";
	}

	// Uses AsyncTask to download the movie list XML from the server.
	private class DownloadXmlTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			String s;
			try {
				s = loadXmlFromNetwork(urls[0]);
			} catch (IOException e) {
				// Failures are turned into message strings, which onPostExecute shows in place
				// of the list.
				s = getResources().getString(R.string.connection_error);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				s = getResources().getString(R.string.general_error);
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			// An error, or a null or empty list, shows a single placeholder entry and sets
			// movieExist to false, so callers can tell it is not a real title. names is left
			// unchanged in this case.
			if (movies == null || movies.isEmpty() || !result.equals("")) {
				titles = new ArrayList<String>();
				titles.add(result.equals("") ? "There are currently No Home Movies." : result);
				movieExist = false;
			} else {
				movieExist = true;
				titles = new ArrayList<String>();
				for(Movie movie : movies) {
					titles.add(movie.getTitle());
				}
				names = new String[titles.size()];
                titles.toArray(names);
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getApplicationContext(),
					android.R.layout.simple_dropdown_item_1line, titles);
			// Suggestions appear only after two characters have been typed.
			autoComplete.setThreshold(2);
			autoComplete.setAdapter(adapter);
			autoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					String selection = (String) arg0.getItemAtPosition(arg2); // this is
																// your selected
																// item

					transitionToNewPage(selection);

				}
			});
			setContentList(titles);
		}
	}
}
