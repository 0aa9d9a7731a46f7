package eagle.ctv.display;

import android.view.View;
import android.widget.TextView;

import com.dalrerio.ctv.R;

import eagle.ctv.AbstractMenuActivity;
import eagle.ctv.classes.Genre;
import eagle.ctv.classes.MovieDetail;

import java.util.ArrayList;

public abstract class AbstractDisplayMovieDetails extends AbstractMenuActivity {
	/**
	 * Shared by every subclass instance; it must be set before setMovieTitle or setMovieText run,
	 * or they throw on null.
	 */
	protected static MovieDetail displayedMovie;

	/**
	 * Creates and sets the movie title that is used to
	 * be displayed.
	 */
	protected void setMovieTitle() {
		String movieText = "";
		ArrayList<Genre> genres = displayedMovie.getGenres();
		movieText += displayedMovie.getTitle() + "\n";
		movieText += "Genre: ";
		// The genres are joined by ", ", so two genres show as "Drama, Comedy" and an empty list
		// leaves just "Genre: ".
		for (Genre genre : genres) {
			movieText += (genre == genres.get(0) ? "" : ", ") + genre.getName();
		}
		movieText += "\nReleased: " + displayedMovie.getYear() + "\n";
		movieText += "Length: " + displayedMovie.getLength() + " min";

		// The title is written into the lblComments view, the same view showErrorMessage
		// overwrites.
		TextView titleText = (TextView) findViewById(R.id.lblComments);
		titleText.setText(movieText);
	}

	/**
	 * This method sets the remaining information
	 * about the movie on the screen.
	 */
	protected void setMovieText(Boolean isHomeMovie) {
		TextView plotView = (TextView) findViewById(R.id.plotText);
		plotView.setText("Description\n"
				+ displayedMovie.getPlot() + "\n");

		TextView reviewView = (TextView) findViewById(R.id.reviewText);
		reviewView.setText("Review\n "
				+ displayedMovie.getUserRating() + "/10");

		TextView castView = (TextView) findViewById(R.id.castText);
		castView.setText("Cast\n" + displayedMovie.getCast());

		TextView directorView = (TextView) findViewById(R.id.directorText);
		directorView.setText("Director\n " + displayedMovie.getDirector());

		// A null isHomeMovie throws when unboxed here.
		if(isHomeMovie){
			hideFieldsForHomeMovie();
		}
	}

	/**
	 * Displays message when error happens when choosing
	 * the movie.
	 */
	protected void showErrorMessage(String errorMessage) {
		TextView titleText = (TextView) findViewById(R.id.lblComments);
		titleText.setText(errorMessage);
	}

	protected void putStringPreference(String prefSetting, String prefName) {
		tsu.PutPrefString(this, prefName, prefSetting);
	}

	/**
	 * The fields are hidden only after setMovieText has filled them, and nothing here makes them
	 * visible again.
	 */
	protected void hideFieldsForHomeMovie() {
		findViewById(R.id.reviewText).setVisibility(View.GONE);
		findViewById(R.id.castText).setVisibility(View.GONE);
		findViewById(R.id.directorText).setVisibility(View.GONE);
	}
}
