/*
 * Holds one album as an immutable value: the constructor sets four public final fields once, and
 * each getter returns its field unchanged. Note that the id comes first in the constructor's
 * parameters.
 */
package eagle.ctv.classes;

public class Albums {
	public final String albumname;
	public final String image;
	public final String thumbnail;
	public final int albumId;
	
	public Albums(int id, String albumname, String image, String thumbnail) {
		this.albumname = albumname;
		this.albumId = id;
		this.image = image;
		this.thumbnail = thumbnail;
	}
	
	public String getAlbumName() {
		return albumname;
	}
	public String getImage() {
		return image;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public int getAlbumId() {
		return albumId;
	}
}
