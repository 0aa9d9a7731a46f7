/*
 * Reuses Albums for the album id, name, image and thumbnail, and adds the artist, the song
 * identity and playback state. isPlaying and isStopped are stored as Strings, not booleans, and
 * are returned unchanged, so callers must compare their text. Every field is final.
 */
package eagle.ctv.classes;

public class NowPlayingSong extends Albums {
	public final Artist artist;
	public final String currentTime;
	public final String totalTime;
	public final String isPlaying;
	public final String isStopped;
	public final int volume;
	public final int random;
	public final String songName;
	public final int songID;
	public final int track;

	/**
	 * The argument order differs from Albums. albumID comes after volume and random, and it is
	 * passed to super together with albumName, image and thumbnail in the order Albums expects.
	 */
	public NowPlayingSong(Artist artist, String currentTime, String totalTime,
			String isPlaying, String isStopped, int volume, int random, int albumID,
			String albumName, String image, String thumbnail, String songName, int songID, int track) {
		super(albumID, albumName, image, thumbnail);
		
		// Artist
		this.artist = artist;
		
		this.currentTime = currentTime;
		this.totalTime = totalTime;
		this.isPlaying = isPlaying;
		this.isStopped = isStopped;
		this.volume = volume;
		this.songID = songID;
		this.songName = songName;
		this.random = random;
		this.track = track;
	}

	public Artist getArtist() {
		return artist;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public String getIsPlaying() {
		return isPlaying;
	}

	public String getIsStopped() {
		return isStopped;
	}

	public int getVolume() {
		return volume;
	}

	public int getRandom() {
		return random;
	}

	public String getSongName() {
		return songName;
	}
	
	public int getSongID() {
		return songID;
	}
	
	public int getTrack() {
		return track;
	}
}
