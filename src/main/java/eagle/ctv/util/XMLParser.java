/*
 * Turns an XML stream into objects of one model class, chosen by the Class passed to the
 * constructor. The constructor picks the root tag and the per-entry tag from that class and from
 * the static Flags switches, so those flags must be set before the parser is built. parse walks
 * the root's children and hands each entry tag to ReadCorrectType, which calls the reader for the
 * class; parseSingle hands the root element itself to that dispatcher. Both close the stream when
 * they finish or fail. readNowPlayingMovie writes back into Flags.isHomeMovie and into dividerTag,
 * so this parser and later ones see the mode it found.
 */
package eagle.ctv.util;

import android.util.Xml;

import eagle.ctv.classes.Albums;
import eagle.ctv.classes.Artist;
import eagle.ctv.classes.Genre;
import eagle.ctv.classes.Movie;
import eagle.ctv.classes.MovieDetail;
import eagle.ctv.classes.NowPlayingMovie;
import eagle.ctv.classes.NowPlayingSong;
import eagle.ctv.classes.Song;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * T is meant to be one of the eight model classes that ReadCorrectType tests for; with any other
 * class both tags stay null, so parse skips every child and returns an empty list, and parseSingle
 * returns null.
 */
public class XMLParser<T> {	
	
	// Fields
	private String startTag;
	/**
	 * Tag name of each entry under the root; for MovieDetail it equals startTag, and for
	 * NowPlayingMovie it holds the name of the id attribute once readNowPlayingMovie has run.
	 */
	private String dividerTag;
	/**
	 * Compared with equals against each model class, so it selects both the tags and the reader.
	 */
	private Class<T> Type;
	
	// Constructor
	public XMLParser(Class<T> type) {
		this.Type = type;
		// Tags are fixed here from Flags as it stands now; changing Flags afterwards does not
		// change this parser's tags.
		this.setStartTags();
	}
	
	// Parse Single entry
	public T parseSingle(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // auto-detect the encoding from the stream
            parser.setInput(in, null);
            // Moves past the XML declaration and whitespace to the root start tag, which every
            // reader's require call expects.
            parser.nextTag();
            // The root itself is the record here, so this fits the readers that check startTag
            // (MovieDetail, NowPlayingMovie, NowPlayingSong); the list readers require the entry
            // tag at the root instead.
            return ReadCorrectType(parser);
        } finally {
            // Closed on success and on exception alike, so the caller cannot reuse the stream.
            in.close();
        }
    }

	// Parse List
    public List<T> parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // auto-detect the encoding from the stream
            parser.setInput(in, null);
            parser.nextTag();
            return readFeed(parser);
        } finally {
            in.close();
        }
    }
    
    // Read every divider entry below the start tag
    private List<T> readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {

    	List<T> Items = new ArrayList<T>();
        
        // Throws XmlPullParserException unless the root is startTag; when startTag is null, only
        // the event type is checked.
        parser.require(XmlPullParser.START_TAG, null, this.startTag);
        // Each child is consumed through its own end tag by a reader or by skip, so the first
        // END_TAG seen here is the root's close, which ends the loop.
        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                break;
            }
            
            // Text and whitespace between entries are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            
            String name = parser.getName();
            
            // Example: in <Artists><Artist id="3" name="X"/><Extra/></Artists> the Artist entry is
            // read and Extra, with anything inside it, is skipped.
            if (name.equals(dividerTag)){
            	Items.add(ReadCorrectType(parser));
            } else {
                skip(parser);
            }
        }  
        return Items;
    }

    // Return Correct Type 
    private T ReadCorrectType(XmlPullParser parser) throws XmlPullParserException, IOException {
    	// Dispatch uses exact class equality, so a subclass of a model class falls through to
    	// null; the casts are unchecked and rely on Type matching T.
    	if (Type.equals(Albums.class)) {
			return (T) readAlbum(parser);
		} else if (Type.equals(Artist.class)) {
			return (T) readArtist(parser);
		} else if (Type.equals(Genre.class)) {
			return (T) readGenre(parser);
		} else if (Type.equals(Movie.class)) {
			return (T) readMovie(parser);			
		} else if (Type.equals(Song.class)) {
			return (T) readSong(parser);
		} else if (Type.equals(MovieDetail.class)) {
			return (T) readMovieDetail(parser);
		} else if (Type.equals(NowPlayingMovie.class)) {
			return (T) readNowPlayingMovie(parser);
		} else if (Type.equals(NowPlayingSong.class)) {
 			return (T) readNowPlayingSong(parser);
 		}
    	return null;
	}
    
    // Read a Song
	private Song readSong(XmlPullParser parser) throws XmlPullParserException, IOException {
		// "Songs" is starttag
		parser.require(XmlPullParser.START_TAG, null, this.dividerTag);
		// A missing or non-numeric id, artistID or albumID makes parseInt throw
		// NumberFormatException, which ends the whole parse, not just this entry.
		int idNum = Integer.parseInt(parser.getAttributeValue(null, "id"));
		String SongName = parser.getAttributeValue(null, "name");
		// The song's own id and name are carried in an Artist object, which Song takes as its
		// first argument.
		Artist songIdName = new Artist(idNum, SongName);
		String track = parser.getAttributeValue(null, "track");
		String image = parser.getAttributeValue(null, "image");
		String thumbnail = parser.getAttributeValue(null, "thumbnail");
		String artistId = parser.getAttributeValue(null, "artistID");
		String artistName = parser.getAttributeValue(null, "artist");
		Artist artist = new Artist(Integer.parseInt(artistId), artistName);
		String albumID = parser.getAttributeValue(null, "albumID");
		String albumName = parser.getAttributeValue(null, "album");
		// Only id and name are known for the album here, so its image and thumbnail are null.
		Albums songAlbum = new Albums(Integer.parseInt(albumID), albumName, null, null);
		String playlistSongID = parser.getAttributeValue(null, "playlistSongID");
		String playOrder = parser.getAttributeValue(null, "playOrder");
		// nextTag followed by require END_TAG accepts only an entry without child elements; a
		// child element makes the require throw.
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, null, this.dividerTag);
		return new Song(songIdName, track, image, thumbnail, artist, playlistSongID, playOrder, songAlbum);
	}
	
	// Read a Movie
	private Movie readMovie(XmlPullParser parser) throws XmlPullParserException, IOException {
		// "Movies" is starttag
		parser.require(XmlPullParser.START_TAG, null, this.dividerTag);
		int id = Integer.parseInt(parser.getAttributeValue(null, "id"));
		// Flags.isHomeMovie is read at parse time, not when the tags were chosen; home movie
		// entries carry name, the others title.
		String nameOrTitle = Flags.isHomeMovie ? parser.getAttributeValue(null, "name") : parser.getAttributeValue(null, "title");
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, null, this.dividerTag);
		return new Movie(id, nameOrTitle);
	}
	
	// Read an Album
	private Albums readAlbum(XmlPullParser parser) throws XmlPullParserException, IOException {
		// "Albums" is starttag
		parser.require(XmlPullParser.START_TAG, null, this.dividerTag);
		int idNum = Integer.parseInt(parser.getAttributeValue(null, "id"));
		String albumName = parser.getAttributeValue(null, "name");
		String albumImage = parser.getAttributeValue(null, "image");
		String albumThumbNail = parser.getAttributeValue(null, "thumbnail");
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, null, this.dividerTag);
		return new Albums(idNum, albumName, albumImage, albumThumbNail);
	}
	
	// Read a Genre, in a Genres list or inside a movie's details
	private Genre readGenre(XmlPullParser parser) throws XmlPullParserException, IOException {
		// The literal "Genre" is checked instead of dividerTag so the same reader works inside a
		// movie detail, where dividerTag is the detail tag.
		parser.require(XmlPullParser.START_TAG, null, "Genre");
		int id = Integer.parseInt(parser.getAttributeValue(null, "id"));
		String name = parser.getAttributeValue(null, "name");
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, null, "Genre");
		return new Genre(id, name);
	}
	
	// Read an Artist
	private Artist readArtist(XmlPullParser parser) throws XmlPullParserException, IOException {
		// "Artists" is starttag
		parser.require(XmlPullParser.START_TAG, null, this.dividerTag);
		String sid = parser.getAttributeValue(null, "id");
		int idNum = Integer.parseInt(sid);
		String artistName = parser.getAttributeValue(null, "name");
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, null, this.dividerTag);
		return new Artist(idNum, artistName);
	}
	
	// Read a Movie Detail
	private MovieDetail readMovieDetail(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The root is the record, and startTag and dividerTag hold the same name here, MovieDetail
        // or HomeMovieDetail.
        parser.require(XmlPullParser.START_TAG, null, this.startTag);

        
        // all the fields
        String director = null;
        String writer = null;
        String fullPlot = null;
        // Only the MovieDetail form, in any letter case, has director, writer and fullplot read;
        // for HomeMovieDetail they stay null.
        if (this.startTag.equalsIgnoreCase("MovieDetail")) {
	        director = parser.getAttributeValue(null, "director");
	        writer = parser.getAttributeValue(null, "writer");
	        fullPlot = parser.getAttributeValue(null, "fullplot");
        }
        String sid = parser.getAttributeValue(null, "id");
		int id = Integer.parseInt(sid);
		String title = parser.getAttributeValue(null, "title");
		String cast = parser.getAttributeValue(null, "cast");
		String plot = parser.getAttributeValue(null, "plot");        
		String rating = parser.getAttributeValue(null, "rating");
		String show = parser.getAttributeValue(null, "showlevel");
		// showlevel, year, userrating and streamingSize are required: a missing value makes
		// parseInt throw NumberFormatException or parseDouble throw NullPointerException.
		int showLevel = Integer.parseInt(show);
		String y = parser.getAttributeValue(null, "year");
		int year = Integer.parseInt(y);
		String urating = parser.getAttributeValue(null, "userrating");
		double userRating = Double.parseDouble(urating);
		String length = parser.getAttributeValue(null, "length");
		String image = parser.getAttributeValue(null, "image");
		String thumbnail = parser.getAttributeValue(null, "thumbnail");
		String streaming = parser.getAttributeValue(null, "streaming");
		String sSize = parser.getAttributeValue(null, "streamingSize");
		int streamingSize = Integer.parseInt(sSize);
        // initialize the object
        MovieDetail m = new MovieDetail(id, title, director, cast, writer, plot, fullPlot, rating, showLevel, year, userRating, length, image, thumbnail, streaming, streamingSize);
        
		// Child elements are scanned until the detail's own end tag; each Genre is added in
		// document order and any other child is skipped whole.
		while (parser.next() != XmlPullParser.END_TAG) {
			// first check if we are at the end document, if so, break
	    	if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {                
	        	break;
	          }
			
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals("Genre")) {
					// readGenre checks for "Genre" itself, so the parser's tags stay as they are.
					m.addGenre(readGenre(parser));
				} else {
					skip(parser);
				}
			}

		}
		return m;
    }
    
    private NowPlayingMovie readNowPlayingMovie(XmlPullParser parser) throws XmlPullParserException, IOException {

        // startTag is nowPlaying here; dividerTag is overwritten on the next line, so it never
        // names an entry tag for this type.
        parser.require(XmlPullParser.START_TAG, null, this.startTag);

        // Also sets the shared Flags.isHomeMovie from the mode attribute, which changes the tags
        // chosen by Movie and MovieDetail parsers built afterwards.
        this.dividerTag = CheckNowPlayingMovie(parser);
        
        String vol = parser.getAttributeValue(null, "volume");
        // An empty volume means 0 and an empty volumeMax means 200; for example volume=""
        // volumeMax="150" gives 0 and 150. An absent attribute, unlike an empty one, makes equals
        // throw NullPointerException.
        int volume = (vol.equals("") ? 0 : Integer.parseInt(vol));
        int volumeMax = (parser.getAttributeValue(null, "volumeMax").equals("") ? 200 : Integer.parseInt(parser.getAttributeValue(null, "volumeMax")));
        String currentTime = parser.getAttributeValue(null, "currentTime");
        // Surrounding whitespace is removed from both times before they are stored.
        currentTime = currentTime.trim();
        String totalTime = parser.getAttributeValue(null, "totalTime");
        totalTime = totalTime.trim();
        String playing = parser.getAttributeValue(null, "isPlaying");
        
        String director = parser.getAttributeValue(null, "director");
        String writer = parser.getAttributeValue(null, "writer");
        String fullPlot = parser.getAttributeValue(null, "fullplot");
        // The id is taken from homeMovieID or movieID, depending on the mode found above.
        int id = Integer.parseInt(parser.getAttributeValue(null, this.dividerTag));
        String title = parser.getAttributeValue(null, "title");
        String cast = parser.getAttributeValue(null, "cast");
        String plot = parser.getAttributeValue(null, "plot");
		String rating = parser.getAttributeValue(null, "rating");
		String show = parser.getAttributeValue(null, "showlevel");
		int showLevel = Integer.parseInt(show);
		String y = parser.getAttributeValue(null, "year");
		int year = Integer.parseInt(y);
		String urating = parser.getAttributeValue(null, "userrating");
		double userRating = Double.parseDouble(urating);
		String length = parser.getAttributeValue(null, "length");
		String image = parser.getAttributeValue(null, "image");
		String thumbnail = parser.getAttributeValue(null, "thumbnail");
		String streaming = parser.getAttributeValue(null, "streaming");
		int streamingSize = 0;
		// streamingSize is optional: an absent or non-numeric value leaves it at 0 instead of
		// failing the parse.
		try {
			streamingSize = Integer.parseInt(parser.getAttributeValue(null, "streamingSize"));
		} catch (Exception e) {
		}
        // Only the text true, in any letter case, counts as playing.
        boolean isPlaying = playing.equalsIgnoreCase("true");

        NowPlayingMovie m = new NowPlayingMovie(id, title, director,  cast, writer, plot, fullPlot, rating, showLevel, year, userRating, length, image, thumbnail, streaming, streamingSize, volume, volumeMax, currentTime, totalTime, isPlaying);
        while (parser.next() != XmlPullParser.END_TAG) {
			// first check if we are at the end document, if so, break
	    	if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {                
	        	break;
	          }
			
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals("Genre")) {
					m.addGenre(readGenre(parser));
				} else {
					skip(parser);
				}
			}

		}
		return m;
    }


    
    private NowPlayingSong readNowPlayingSong(XmlPullParser parser) throws XmlPullParserException, IOException {

        // No startTag is set for NowPlayingSong, so this require checks only that the parser is on
        // a start tag, whatever its name.
        parser.require(XmlPullParser.START_TAG, null, this.startTag);

        
        String vol = parser.getAttributeValue(null, "volume");
        // Volume is trimmed before parsing, so " 40 " gives 40; random and the ids are parsed
        // untrimmed.
        vol = vol.trim();
        int randomRepeat = Integer.parseInt(parser.getAttributeValue(null, "random"));
        int volume = Integer.parseInt(vol);
        int artistID = Integer.parseInt(parser.getAttributeValue(null, "artistID"));
        String artist = parser.getAttributeValue(null, "artist");
        int albumID = Integer.parseInt(parser.getAttributeValue(null, "albumID"));
        String album = parser.getAttributeValue(null, "album");
        int songID = Integer.parseInt(parser.getAttributeValue(null, "songID"));
        String song = parser.getAttributeValue(null, "song");
        int track = Integer.parseInt(parser.getAttributeValue(null, "track"));
        String image = parser.getAttributeValue(null, "image");
        String thumbnail = parser.getAttributeValue(null, "thumbnail");
        String currentTime = parser.getAttributeValue(null, "currentTime");
        String totalTime = parser.getAttributeValue(null, "totalTime");
        String isPlaying = parser.getAttributeValue(null, "isPlaying");
        String isStopped = parser.getAttributeValue(null, "isStopped");
        Artist artistObj = new Artist(artistID, artist);
		// Child elements are not read, and the parser is left on the root start tag.
		return new NowPlayingSong(artistObj, currentTime, totalTime, isPlaying, isStopped, volume, randomRepeat, albumID, album, image, thumbnail, song, songID, track);
    }

	

    
    /**
     * Since Type is a single class, at most one branch applies; NowPlayingSong gets no tags and
     * NowPlayingMovie only a startTag.
     */
    private void setStartTags() {
		if (this.Type.equals(Albums.class)) {
			this.AlbumPlaylistSwitch();
		}
		if (this.Type.equals(Artist.class)) {
			this.startTag = "Artists";
			this.dividerTag = "Artist";
		}
		if (this.Type.equals(Genre.class)) {
			this.startTag = "Genres";
			this.dividerTag = "Genre";
		}
		if (this.Type.equals(Movie.class)) {
			this.MovieHomeMovieSwitch();
		}
        if (this.Type.equals(Song.class)) {
			this.startTag = "Songs";
			this.dividerTag = "Song";
		}
		if (this.Type.equals(NowPlayingMovie.class)) {
			this.startTag = "nowPlaying";
		}
		if (this.Type.equals(MovieDetail.class)) {
			// Root and record are the same element, so both fields get the same name.
			String divider = Flags.isHomeMovie ? "HomeMovieDetail" : "MovieDetail";
			this.dividerTag = divider;
			this.startTag = divider;
		}
	}

    private void AlbumPlaylistSwitch() {
    	// Playlists are read with the Albums reader, under Playlists and Playlist tags.
    	if (Flags.isPlaylist) {
			this.startTag = "Playlists";
			this.dividerTag = "Playlist";
		} else {
			this.startTag = "Albums";
			this.dividerTag = "Album";
		}
	}
    private void MovieHomeMovieSwitch() {
    	if (!Flags.isHomeMovie) {
			this.startTag = "Movies";
			this.dividerTag = "Movie";
		} else {
			this.startTag = "HomeMovies";
			this.dividerTag = "HomeMovie";
		}
	}

	/**
	 * Consumes the current element with all its children. Example: on <a><b/></a>, <b> raises
	 * depth to 2, </b> lowers it to 1 and </a> to 0, leaving the parser on </a>.
	 */
	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Depth counting is only correct when it starts on a start tag.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }
	}
    
    /**
     * A mode other than homeMovie or movie, in any letter case, leaves Flags unchanged and returns
     * an empty tag.
     */
    private String CheckNowPlayingMovie(XmlPullParser parser) {
		String mode =  parser.getAttributeValue(null, "mode");
		String tag = "";
		if (mode.equalsIgnoreCase("homeMovie")) {
			Flags.isHomeMovie = true;
			tag = "homeMovieID";
		} else if (mode.equalsIgnoreCase("movie")) {
			Flags.isHomeMovie = false;
			tag = "movieID";
		}
		return tag;
	}
    
}
