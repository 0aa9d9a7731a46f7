/*
 * Loads the home-movie list for AbstractDisplayMovies. loadPage requests the home-movie command
 * from the stored address, and a background task parses the reply into movies. onPostExecute then
 * fills both the search suggestions and the main list with the movie titles.
 */
package eagle.ctv.display;

import android.os.AsyncTask;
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

public class DisplayHomeMovies extends AbstractDisplayMovies{

	
	@Override
	protected void loadPage() {
		// When message is set, it is appended unchanged to the command path; otherwise the bare
		// command is requested.
		if(message != null){
			new DownloadXmlTask().execute(ipToUse + CTVcommand.GetHomeMovies+ message);
		}else{
			new DownloadXmlTask().execute(ipToUse + CTVcommand.GetHomeMovies);
		}
	}
	
	private class DownloadXmlTask extends AsyncTask<String, Void, String> {
	    @Override
	    protected String doInBackground(String... urls) {
	        try {
	            return loadXmlFromNetwork(urls[0]);
	        } catch (IOException e) {
	        	
	            return getResources().getString(R.string.connection_error);
	        } catch (XmlPullParserException e) {
	        	e.printStackTrace();
	            return getResources().getString(R.string.general_error);
	        }
	    }
	    @Override
	    protected void onPostExecute(String result) {
	    	// An error, or no home movies, shows a single placeholder entry instead of the list,
	    	// so a list parsed on an earlier load is not shown after a later failure.
	    	if(movies == null || movies.isEmpty() || !result.equals("")){
	    		titles = new ArrayList<String>();
	    		titles.add(result.equals("") ? "There are currently No Home Movies." : result);
	    		// Records that the single list entry is a placeholder or error text, not a movie
	    		// title.
	    		movieExist = false;
	    	}	    	
	    	else {
	    		movieExist = true;
	    		titles = new ArrayList<String>();
	    		for(Movie m : movies){
	    			titles.add(m.getTitle());
	    		}
	    	}
	    	// The same titles list feeds both the suggestion dropdown and the main list, so the
	    	// two stay in step.
	    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
	    	           android.R.layout.simple_dropdown_item_1line, titles);
	    	autoComplete.setThreshold(2); //must type 2 or more characters to get results
	    	autoComplete.setAdapter(adapter);
	    	setContentList(titles);
	    	
        }
    }
	
	private String loadXmlFromNetwork(String urlString) throws XmlPullParserException, IOException {
	    InputStream stream = null;
	    XMLParser<Movie> parseHomeMovies = new XMLParser<Movie>(Movie.class);
	    List<Movie> homeMovies;
	    
	    try {
	        stream = flag.downloadUrl(urlString);
	        homeMovies = parseHomeMovies.parse(stream);
	        // movies is set as soon as parsing succeeds, before the stream is closed. A failed
	        // parse leaves the previous value, which onPostExecute then hides behind the
	        // placeholder.
	        movies = (ArrayList<Movie>) homeMovies;
	
	    } finally {        
	        if (stream != null) {
	            stream.close();
	        } 
	    }
	    return "";
	}
}
