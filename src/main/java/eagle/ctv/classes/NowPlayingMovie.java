/*
 * Adds playback state to a MovieDetail: volume, maximum volume, current and total time, and a
 * playing flag. All of these are final, so showing a change in playback needs a new object. Unlike
 * the inherited String getters, these getters return their values as stored, including null.
 */
package eagle.ctv.classes;

public class NowPlayingMovie extends MovieDetail{
	public final int volume;
	public final int volumeMax;
	public final String currentTime;
	public final String totalTime;
	public final boolean isPlaying;
	
	/**
	 * The first sixteen arguments go straight to MovieDetail in the same order. Only the last five
	 * are playback state.
	 */
	public NowPlayingMovie(int id, String name, String director,
			String cast, String writer, String plot, String fullPlot,
			String rating, int showLevel, int year, double userRating,
			String length, String image, String thumbnail,
			String streaming, int streamingSize, int volume, int volumeMax, String currentTime,
			String totalTime, boolean isPlaying) {
		super(id, name, director, cast, writer, plot, fullPlot, rating, showLevel,
				year, userRating, length, image, thumbnail, streaming, streamingSize);
		// These are now playing movie items
		this.volume = volume;
		this.volumeMax = volumeMax;
		this.currentTime = currentTime;
		this.totalTime = totalTime;
		this.isPlaying = isPlaying;
	}

	public int getVolume() {
		return volume;
	}
	
	public int getVolumeMax() {
		return volumeMax;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public String getTotalTime() {
		return totalTime;
	}
	
	public boolean isPlaying() {
		return isPlaying;
	}
}
