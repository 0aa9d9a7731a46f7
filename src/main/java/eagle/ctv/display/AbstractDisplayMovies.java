/*
 * Base screen for an alphabetical, searchable list of movies. onCreate reads the request text and
 * the server address from the launching intent and binds the list views. onStart checks Wi-Fi and
 * then calls the subclass's loadPage. A click on a list row turns its title back into a movie id
 * and opens DisplayMovieDetails. Subclasses must fill movies and set movieExist before any row can
 * lead to another page.
 */
package eagle.ctv.display;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrerio.ctv.R;

import eagle.ctv.classes.Movie;

import java.util.ArrayList;

public abstract class AbstractDisplayMovies extends AbstractSideMenuActivity {

	/**
	 * transitionToNewPage writes these same keys again, so the details screen gets the id and the
	 * address under the names this screen read them with.
	 */
	protected final String EXTRA_MESSAGE = "com.dalrerio.ctv";
	protected final String EXTRA_MESSAGE2 = "useable_ip";
	protected final String EXTRA_MESSAGE3 = "genre_to_use";
	protected String message;
	protected String ipToUse;
	protected ArrayList<Movie> movies;

	// Describes whether the movie passed in database is valid
	public boolean movieExist;

	protected ArrayList<String> titles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alphabeticlist);

		Intent intent = getIntent();
		message = intent.getStringExtra(EXTRA_MESSAGE);
		ipToUse = intent.getStringExtra(EXTRA_MESSAGE2);

		autoComplete = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
		contentList = (ListView) findViewById(R.id.contentList);
		sideIndex = (ListView) findViewById(R.id.sideIndex);
		contentTitle = (TextView) findViewById(R.id.contentTitle);

		setSideList(sideIndex);

		setContentTitle(getIntent().getStringExtra(EXTRA_MESSAGE3));
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The check runs on every start, not only on create, so coming back to this screen reloads
		// the list or reports the lost connection.
		if (!networkObject.WifiAvailable(this)) {
			showErrorMessage(getResources().getString(R.string.connection_error));
		} else {
			loadPage();
		}
	}

	/**
	 * Loads page with the list of content.
	 */
	protected abstract void loadPage();

	protected void showErrorMessage(String e) {
		Toast.makeText(this, e, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Linear search by exact title: with duplicate titles the first movie wins, and -1 means no
	 * match. movies must be set first, as a for-each over a null list throws.
	 */
	public int findMovieId(String movieName) {
		for (Movie movie : movies) {
			if (movie.getTitle().equals(movieName)) {
				return movie.getID();
			}
		}
		return -1;
	}

	@Override
	public void transitionToNewPage(String name) {
		int idnumber = findMovieId(name);
		if(idnumber==-1){
			Toast.makeText(this, "There was an error. Please try again.", Toast.LENGTH_SHORT).show();
		} else {
		Intent intent = new Intent(this, DisplayMovieDetails.class);
		// The id travels as a string, so id 42 is sent as "42".
		intent.putExtra(EXTRA_MESSAGE, Integer.toString(idnumber));
		intent.putExtra(EXTRA_MESSAGE2, ipToUse);
		startActivity(intent);
		}
	}

	public void setContentList(final ArrayList<String> contents) {
		// Create list to display alphabetically ordered list
		ArrayAdapter<String> alphabaticalListAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_list_item_1, contents);
		contentList.setAdapter(alphabaticalListAdapter);

		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Clicks do nothing until movieExist is true; the clicked title is the entry of
				// contents at the same position as the row.
				if (movieExist) {
					transitionToNewPage(contents.get(position));
				}
			}
		});
	}
}
