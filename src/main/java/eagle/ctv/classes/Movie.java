package eagle.ctv.classes;

import java.io.Serializable;

/**
 * Immutable movie list entry; Serializable so that MovieDetail keeps its id and title.
 */
public class Movie implements Serializable{
	public final String title;
	public final int id;
	
	/**
	 * The constructor takes the id first, then the title.
	 */
	public Movie(int id, String title) {
		this.id = id;
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	public int getID() {
		return id;
	}
}
