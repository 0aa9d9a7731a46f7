package eagle.ctv.display;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrerio.ctv.R;

import eagle.ctv.MoviesPage;
import eagle.ctv.classes.MovieDetail;
import eagle.ctv.util.XMLParser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class DisplayDownloadedMovies extends AbstractDisplayMovies{
	
	public static MovieDetail downloadedMovie;		//Holds the movie details of the selected movie
	
	/*
	 * Creates contexts and assigns text views/widgets
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.alphabeticlist);				//creates the screen
		super.onCreate(savedInstanceState);
		autoComplete = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
		contentList = (ListView) findViewById(R.id.contentList);
		sideIndex = (ListView) findViewById(R.id.sideIndex);
		TextView contentTitle = (TextView) findViewById(R.id.contentTitle);
		contentTitle.setText("DOWNLOADED");
		movieExist = true;
		setSideList(sideIndex);
	}

	/*
	 * Retrieves all files stored with the app and shows them in alphabetical order
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Only files without .xml or .bit in their names are listed, so each movie appears once,
		// by its video file name.
		names = listFiles(fileList());
		// With no movies, the toast is shown and the user is sent back to MoviesPage.
		if(names.length == 0)
			showErrorMessage("There are no files");
		else{
			// listFiles is applied a second time to names that are already filtered, so the result
			// is the same list.
			setContentList(listFiles(names));
			//Creates an adapter to feed data into the autoComplete text view to give search suggestions
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, names);
			// Suggestions appear only after at least two characters are typed.
			autoComplete.setThreshold(2); //must type 2 or more characters to get results
			autoComplete.setAdapter(adapter);			
		}
	}

	/**
	 * Downloaded movies come from local storage in onStart, so nothing needs to be fetched here.
	 */
	@Override
	protected void loadPage() {
		
	}
	
	/*
	 * Renders the .bit and .xml files invisible
	 */
	private String[] listFiles(String[] fileList) {
		ArrayList<String> newList = new ArrayList<String>();
		for(String file : fileList){
			// The match is on the substring anywhere in the name, so a title containing ".xml" or
			// ".bit" is hidden as well.
			if(!(file.contains(".xml") || file.contains(".bit")))
				newList.add(file);
		}
		String[] newFiles = newList.toArray(new String[newList.size()]);
		return newFiles;
	}
	
	/*
	 * Display toast message
	 */
	@Override
	protected void showErrorMessage(String message){
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		startActivity(new Intent(this, MoviesPage.class));
	}
	
	/*
	 * Finds the details of the downloaded movie that was selected
	 */
	public void onListItemClick(ListView l, View v, int position, long id){//standard row is one returned item
		// The position indexes names, so the list order must match the order of the names array.
		String name = names[position];
		// The movie is handed over through a static field because the details activity reads it
		// from there.
		transitionToNewPage(name);
	}
	
	/*
	 * Creates an xml parser and uses the correct input stream to find the correct .xml file to get details from
	 */
	public MovieDetail findMovie(String movieName){
		XMLParser<MovieDetail> parser = new XMLParser<MovieDetail>(MovieDetail.class);
		MovieDetail detail;
		FileInputStream in;
		// Details are read from "<title>.xml" in the files directory. On any failure, null is
		// returned and the details page is not opened.
		try {
			in = new FileInputStream(getFilesDir().getPath() + String.format("/%s.xml", movieName));
			detail = parser.parseSingle(in);
		} catch (FileNotFoundException e) {
			Log.e("CTV-ERROR","XML file not found.");
			detail = null;
		} catch (XmlPullParserException e) {
			Log.e("CTV-ERROR","Malformed XML.");
			detail = null;
		} catch (IOException e) {
			Log.e("CTV-ERROR","IOException.");
			detail = null;
		}
		return detail;
	}
	
	/* 
	 * Loads the details of the selected movie and opens its details page.
	 * @see eagle.ctv.display.AbstractDisplayMovies#transitionToNewPage(java.lang.String)
	 */
	@Override
	public void transitionToNewPage(String title){
		downloadedMovie = findMovie(title);
		if(downloadedMovie == null)
			Toast.makeText(this, "The details of this movie could not be read.", Toast.LENGTH_SHORT).show();
		else
			startActivity(new Intent(this, DisplayDownloadedMovieDetails.class));
	}
}
