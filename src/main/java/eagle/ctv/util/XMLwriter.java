/*
 * Builds XML text for movie lists and movie details by string formatting, using the tag and
 * attribute names that XMLParser reads for Movies/Movie and MovieDetail/Genre. Text values go
 * through escape so quotes, ampersands and angle brackets inside them keep the attribute syntax
 * intact.
 */
package eagle.ctv.util;

import android.text.TextUtils;

import eagle.ctv.classes.Genre;
import eagle.ctv.classes.Movie;
import eagle.ctv.classes.MovieDetail;

import java.util.List;
import java.util.Locale;

public class XMLwriter {

	public static String writeMovieList(List<Movie> movies) {
		String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
		// count is the list size, while pages and parentalLevel are fixed; three movies give
		// count="3" pages="1" parentalLevel="5".
		XML = XML + String.format("<Movies count=\"%d\" pages=\"1\" parentalLevel=\"5\">\n", movies.size());
		for (Movie movie : movies) {
			XML = XML + writeMovie(movie);
		}
		XML = XML + "</Movies>";
		return XML;
	}

	public static String writeMovie(Movie movie) {
		// Written as a self-closing element with a title attribute, which XMLParser's movie reader
		// uses when Flags.isHomeMovie is false.
		return String.format("<Movie id=\"%d\" title=\"%s\"/>", movie.getID(), escape(movie.getTitle()));
	}

	public static String writeMovieDetail(MovieDetail movie) {
		String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n\n";
		// The root is always MovieDetail, so the matching parser must be built with
		// Flags.isHomeMovie false; that form is also the one whose director, writer and fullplot
		// get read back.
		XML = XML + "<MovieDetail ";
		XML = XML + String.format("id=\"%d\" ", movie.getID());
		XML = XML + String.format("title=\"%s\" ", escape(movie.getTitle()));
		XML = XML + String.format("director=\"%s\" ", escape(movie.getDirector()));
		XML = XML + String.format("cast=\"%s\" ", escape(movie.getCast()));
		XML = XML + String.format("writer=\"%s\" ", escape(movie.getWriter()));
		XML = XML + String.format("plot=\"%s\" ", escape(movie.getPlot()));
		XML = XML + String.format("fullplot=\"%s\" ", escape(movie.getFullPlot()));
		XML = XML + String.format("rating=\"%s\" ", escape(movie.getRating()));
		XML = XML + String.format("showlevel=\"%d\" ", movie.getShowLevel());
		XML = XML + String.format("year=\"%d\" ", movie.getYear());
		// One decimal place with a decimal point whatever the phone's locale, as Double.parseDouble
		// reads it back; for example 7.25 is written as "7.3".
		XML = XML + String.format(Locale.US, "userrating=\"%.1f\" ", movie.getUserRating());
		XML = XML + String.format("length=\"%s\" ", escape(movie.getLength()));
		XML = XML + String.format("image=\"%s\" ", escape(movie.getImage()));
		XML = XML + String.format("thumbnail=\"%s\" ", escape(movie.getThumbnail()));
		XML = XML + String.format("streaming=\"%s\" ", escape(movie.getStreaming()));
		XML = XML + String.format("streamingSize=\"%d\">", movie.getStreamingSize());

		// Genres become child elements in list order, which readMovieDetail's child loop reads
		// back in the same order.
		for (Genre genre : movie.getGenres()) {
			XML = XML + writeGenre(genre);
		}

		XML = XML + "</MovieDetail>";
		return XML;
	}


	public static String writeGenre(Genre genre) {
		return String.format("<Genre id=\"%d\" name=\"%s\"/>", genre.getID(), escape(genre.getName()));
	}

	// Escape attribute text; null stays null so it is still written as "null"
	private static String escape(String value) {
		// htmlEncode replaces characters such as <, >, & and quotes with entities.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

}
