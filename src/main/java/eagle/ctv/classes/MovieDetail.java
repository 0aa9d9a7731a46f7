/*
 * Extends Movie, which receives the id and name, with detail fields that are all final and set
 * once in the constructor. Genres are the exception: they start as an empty list and grow through
 * addGenre after construction. The String getters replace a null field with an empty string, so
 * callers can show the text without checking for null. The int and double getters return their
 * values as stored.
 */
package eagle.ctv.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class MovieDetail extends Movie implements Serializable{
	/**
	 * The reference is final, but the list contents are not. They can change through addGenre or
	 * through the list that getGenres returns.
	 */
	public final ArrayList<Genre> genres;
	public final String director;
	public final String cast;
	public final String writer;
	public final String plot;
	public final String fullPlot;
	public final String rating;
	public final int showLevel;
	public final int year;
	public final double userRating;
	public final String length;
	public final String image;
	public final String thumbnail;
	public final String streaming;
	public final int streamingSize;
	
	/**
	 * There is no genre parameter, so a caller that needs genres must call addGenre after this
	 * constructor returns.
	 */
	public MovieDetail(int id, String name, String director,
			String cast, String writer, String plot, String fullPlot,
			String rating, int showLevel, int year, double userRating,
			String length, String image, String thumbnail, String streaming, int streamingSize) {
		super(id, name);
		genres = new ArrayList<Genre>();
		this.director = director;
		this.cast = cast;
		this.writer = writer;
		this.plot = plot;
		this.fullPlot = fullPlot;
		this.rating = rating;
		this.showLevel = showLevel;
		this.year = year;
		this.userRating = userRating;
		this.length = length;
		this.image = image;
		this.thumbnail = thumbnail;
		this.streaming = streaming;
		this.streamingSize = streamingSize;
	}
	
	/**
	 * Appends without checking for duplicates, so adding the same Genre twice makes it appear
	 * twice in getGenres.
	 */
	public void addGenre(Genre g) {
		genres.add(g);
	}

	/**
	 * Returns the same list instance held by this object, not a new one, so changes the caller
	 * makes to it show up here.
	 */
	public ArrayList<Genre> getGenres() {
		if(genres != null) {
			return genres;
		} else {
			return new ArrayList<Genre>();
		}
	}

	/**
	 * A director passed as null comes back as "". The other String getters below follow the same
	 * rule.
	 */
	public String getDirector() {
		if(director != null) {
			return director;
		} else {
			return "";
		}
	}

	public String getCast() {
		if(cast != null) {
			return cast;
		} else {
			return "";
		}
	}

	public String getWriter() {
		if(writer != null) {
			return writer;
		} else {
			return "";
		}
	}

	public String getPlot() {
		if(plot != null) {
			return plot;
		} else {
			return "";
		}
	}

	public String getFullPlot() {
		if(fullPlot != null) {
			return fullPlot;
		} else {
			return "";
		}
	}

	public String getRating() {
		if(rating != null) {
			return rating;
		} else {
			return "";
		}
	}

	public int getShowLevel() {
		return showLevel;
	}

	public int getYear() {
		return year;
	}

	public double getUserRating() {
		return userRating;
	}

	public String getLength() {
		if(length != null) {
			return length;
		} else {
			return "";
		}
	}

	public String getImage() {
		if(image != null) {
			return image;
		} else {
			return "";
		}
	}

	public String getThumbnail() {
		if(thumbnail != null) {
			return thumbnail;
		} else {
			return "";
		}
	}

	public String getStreaming() {
		if(streaming != null) {
			return streaming;
		} else {
			return "";
		}
	}
	
	public int getStreamingSize() {
		return streamingSize;
	}
}
