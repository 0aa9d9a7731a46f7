package eagle.ctv.classes;

import java.io.Serializable;

/**
 * Immutable genre; Serializable so that it can pass inside MovieDetail.
 */
public class Genre implements Serializable{
	public final String name;
	public final int id;
	
	/**
	 * The constructor takes the id first, then the name.
	 */
	public Genre(int id, String name) {
		this.id = id;
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	public int getID() {
		return id;
	}
}
