/*
 * Bundles a song with two Artist references (songIdName and artist), an Albums, and String values
 * for track, image, thumbnail, playlist song id and play order. All are final and set once. The
 * getters return the stored references without replacing null.
 */
package eagle.ctv.classes;

public class Song {
	public final Artist songIdName;
	public final String track;
	public final String image;
	public final String thumbnail;
	public final Artist artist;
	public final Albums album;
	public final String playlistSongID;
	public final String playOrder;

	/**
	 * album is the last parameter, after playlistSongID and playOrder, so this order does not
	 * match the order of the fields above.
	 */
	public Song(Artist songIdName, String track, String image,
			String thumbnail, Artist artist, String playlistSongID, String playOrder, Albums album) {
		this.songIdName = songIdName;
		this.track = track;
		this.image = image;
		this.thumbnail = thumbnail;
		this.artist = artist;
		this.playlistSongID = playlistSongID;
		this.playOrder = playOrder;
		this.album = album;
	}

	public Artist getSongIdName() {
		return songIdName;
	}

	public String getTrack() {
		return track;
	}

	public String getImage() {
		return image;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public Artist getArtist() {
		return artist;
	}

	public Albums getAlbum() {
		return album;
	}
	
	public String getPlaylistSongID() {
		return playlistSongID;
	}
	
	public String getPlayOrder() {
		return playOrder;
	}
}
