/*
 * A serializable, immutable pair of a numeric id and an artist name, both set once in the
 * constructor and returned as stored.
 */
package eagle.ctv.classes;

import java.io.Serializable;

public class Artist implements Serializable{
	public final String artistname;
	public final int id;
	
	public Artist(int id, String artistname) {
		this.id = id;
		this.artistname = artistname;
	}
	
	public String getArtistName() {
		return artistname;
	}
	public int getId() {
		return id;
	}
}
