/*
 * Shows the genres from the server as a tappable list, with three fixed entries ahead of them, and
 * opens a movie list for the chosen one. onStart checks Wi-Fi and a stored server address, then
 * loadPage starts a DownloadXmlTask. Its background step downloads and parses the genre XML into
 * the static genres list and returns an empty string on success or an error text. onPostExecute
 * either shows that error or builds names from genres and hands it to setContentList. A tap is
 * mapped back to genres (position minus three) in transitionToNewPage, which passes a URL suffix,
 * a label and the address to DisplayMovies or DisplayHomeMovies, depending on Flags.isHomeMovie.
 */
package eagle.ctv.display;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrerio.ctv.R;

import eagle.ctv.AbstractMenuActivity;
import eagle.ctv.classes.Genre;
import eagle.ctv.util.CTVcommand;
import eagle.ctv.util.Flags;
import eagle.ctv.util.XMLParser;
import eagle.ctv.util.networkThings;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class DisplayGenres extends AbstractMenuActivity {
	
	
	private static final String TAG = "CTV";
	/**
	 * Intent extra keys: this one carries the URL suffix that selects which movies to list, and
	 * EXTRA_MESSAGE3 carries the label of the chosen entry.
	 */
	public final static String EXTRA_MESSAGE = "com.dalrerio.ctv";
	/**
	 * This key is used both to read the stored server address from preferences and to pass that
	 * address on to the next page.
	 */
	public final static String EXTRA_MESSAGE2 = "useable_ip";
	public final static String EXTRA_MESSAGE3 = "genre_to_use";
	
	ListView contentList;
	TextView contentTitle;
	private static String[] names;
	private static String[] error = new String[1];
	/**
	 * Being static, the parsed genres outlive this activity instance. Its order must match names
	 * from index 3 onward, because taps are mapped back through that offset.
	 */
	static ArrayList<Genre> genres = new ArrayList<Genre>();
	String ipToUse;
	
	Context thisContext;
	Flags flag;
	public Intent intent;
	ImageButton searchImage;	
	AutoCompleteTextView autoComplete;
	ListView sideIndex;

	
		
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alphabeticlist);				//creates the screen
		thisContext = getApplicationContext();
		flag = new Flags();
		
		/* Defines relationships between the views and the displayed information */
		autoComplete = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
		contentList = (ListView) findViewById(R.id.contentList);
		sideIndex = (ListView) findViewById(R.id.sideIndex);
		contentTitle = (TextView) findViewById(R.id.contentTitle);
		searchImage = (ImageButton) findViewById(R.id.imageButton1);
		
		/* Hides all widgets except title */
		hideDontNeed();
		
		/* Sets the title of the page */
		setContentTitle("ALL GENRES");
		
	}
	/**
	 * Only the list and its title are used on this page, so the search box, side index and search
	 * button are set to GONE and take no space.
	 */
	public void hideDontNeed(){
		autoComplete.setVisibility(View.GONE);
		sideIndex.setVisibility(View.GONE);
		searchImage.setVisibility(View.GONE);
	}
	@Override
	protected void onStart(){
		super.onStart();
		flag = new Flags();
		
		networkThings networkObject = new networkThings(tsu.GetCTVAddress(this)); 
		if(networkObject.WifiAvailable(thisContext))
		{
			// An empty stored address counts as not set up, so nothing is loaded and only the
			// error is shown.
			ipToUse = tsu.GetPrefString(thisContext,EXTRA_MESSAGE2);
			if(ipToUse.equals(""))
			{
				Toast.makeText(thisContext, getResources().getString(R.string.general_error), Toast.LENGTH_SHORT).show();
			}
			else
			{
				loadPage();
			}
			
			
		}else{
			error[0] = getResources().getString(R.string.connection_error);
			Toast.makeText(thisContext, error[0], Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * In home-movie mode the request asks for genres that have home movies; otherwise the command
	 * constant's path is used. Both are appended to the stored address.
	 */
	private void loadPage(){
		if(!Flags.isHomeMovie)
		{
			new DownloadXmlTask().execute(ipToUse + CTVcommand.GetGenresWithMovies);
		}
		else
		{
			new DownloadXmlTask().execute(ipToUse + "/videoLibrary/getGenresWithHomeMovies/");
		}
		
	}
	private class DownloadXmlTask extends AsyncTask<String, Void, String> {
	    @Override
	    protected String doInBackground(String... urls) {
	        try {
	            // An empty string means success; any other returned text is the message that
	            // onPostExecute shows.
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
	    	// A network or parse failure shows its error; genres keeps its earlier value then.
	    	if(!result.equals("")){
	    		Toast.makeText(thisContext, result, Toast.LENGTH_SHORT).show();
	    	}
	    	else if(genres.isEmpty()){
	    		error[0] = "There are currently No Movies.";
	    		Toast.makeText(thisContext, "There are currently no movies", Toast.LENGTH_SHORT).show();
	    	}	    	
	    	else {
	    		// For example, with 4 genres names has 7 entries: the fixed ones at 0 to 2 and
	    		// genres 0 to 3 at 3 to 6.
	    		names = new String[genres.size() + 3]; //adds all, mobile and recent entries
	    		names[0] = Flags.isHomeMovie?"-All Home Movies":"-All Movies";
	    		names[1]= "-Mobile Movies";
	    		names[2]= "-Recent Movies";
	    		for(int i=3,counter = 0; i< names.length; i++,counter++){
	    			names[i] = genres.get(counter).getName();
	    		}
            	setContentList(names);
	    	}
        }
    }
	
	private String loadXmlFromNetwork(String urlString) throws XmlPullParserException, IOException {
	    InputStream stream = null;
	    XMLParser<Genre> ReadGenres = new XMLParser<Genre>(Genre.class);
	    List<Genre> g;
	    
	    try {
	        // The stream is closed in finally even when parsing throws, and the exception then
	        // reaches doInBackground, which turns it into an error message.
	        stream = flag.downloadUrl(urlString);
	        g = ReadGenres.parse(stream);
	    } finally {        
	        if (stream != null) {
	            stream.close();
	        } 
	    }
	    // genres is replaced only here, after a successful parse, so a failed load leaves the
	    // earlier list in place.
	    genres = (ArrayList<Genre>) g;
		return "";
	}	
	public void setContentList(String[] n){
		ArrayAdapter<String> alphabaticalListAdapter = new ArrayAdapter<String>(thisContext, android.R.layout.simple_list_item_1, n);
		contentList.setAdapter(alphabaticalListAdapter);		//populates the list
		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener(){//Displays content from the adapter in an alphabetical list
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				
				// Wi-Fi is checked again on each tap, because the next page loads from the
				// network.
				if(!flag.checkWifi(thisContext)){
					Toast.makeText(thisContext, "Need to connect to Wifi", Toast.LENGTH_SHORT).show();
				}
				else{
					// Taps are ignored while genres is empty, so the genre index used in
					// transitionToNewPage never points into an empty list.
					if(!genres.isEmpty())
						transitionToNewPage(position);
				}
			}		
		});
	}
	public void setContentTitle(String n){
		contentTitle.setText(n);
	}
	public void transitionToNewPage(int i){
		Intent intent;
		String genreName;
		if(!Flags.isHomeMovie)
		{
			intent = new Intent(thisContext, DisplayMovies.class);
			genreName = "All MOVIES";
		}
		else
		{
			intent = new Intent(thisContext, DisplayHomeMovies.class);
			genreName = "HOME MOVIES";
		}
		// Position 0 (the 'All' entry) adds no URL suffix and keeps the default label. Position 1
		// asks for streamable movies. Position 2 asks for the recently added command, whose path
		// differs between home movies and movies.
		if(i==1 || i == 2){
			String addUrl;
			if(i==1){
				addUrl = "?streaming=true";
				intent.putExtra(EXTRA_MESSAGE,addUrl);
				intent.putExtra(EXTRA_MESSAGE3,"Mobile Movies");
				genreName = "Mobile";
			}
			else{
				if(Flags.isHomeMovie)
					addUrl = "getRecentlyAddedHomeMovies";
				else
					addUrl = "getRecentlyAddedMovies/";
				intent.putExtra(EXTRA_MESSAGE,addUrl);
				intent.putExtra(EXTRA_MESSAGE3, "Recently Added");
				genreName = "Recent";
			}
		}
		else if(i>2){
		// Positions from 3 on map to genres at i-3. For example, tapping position 5 sends
		// ?genreID= with the ID of genres.get(2) and uses that genre's name as the label.
		String addUrl = "?genreID=" + genres.get(i-3).getID();
		genreName = genres.get(i-3).getName();
		intent.putExtra(EXTRA_MESSAGE,addUrl);
		}
		
		// This put replaces any label set above under the same key, so positions 1 and 2 pass
		// "Mobile" and "Recent".
		intent.putExtra(EXTRA_MESSAGE3,genreName);
		intent.putExtra(EXTRA_MESSAGE2,ipToUse);
		startActivity(intent);
	}	
}
