/*
 * Builds the relative request paths for a media server's HTTP interface and sends them in the
 * background. Path constants are joined with numeric IDs by small builder methods. The public
 * overloads that take a Context hand the resulting string to SendTCPCommand, which prefixes the
 * server URL from tsUtilities and issues a GET on an AsyncTask thread. SendUDPCommand instead
 * passes a string to networkThings over UDP. Two lookup tables turn remote-control button view IDs
 * and keyboard characters into key-name strings, with an empty string for anything unmapped.
 */
package eagle.ctv.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalrerio.ctv.R;

import java.util.concurrent.ExecutionException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CTVcommand {
	
	public static final String GetNowPlayingSong = "/nowPlayingXML";

	public static final String GetPlaylists = "/getPlaylistsXML";
	
	public static final String GetArtists = "/getArtistsXML/";
	
	public static final String GetNowPlayingMovie = "/status/nowPlaying";
	
	
	// movie generation commands.
	public static final String GetGenresWithHomeMovies = "videoLibrary/getGenresWithHomeMovies/";
	public static final String GetGenresWithMovies = "/videoLibrary/getGenresWithMovies/";
	public static final String GetHomeMovies = "/videoLibrary/getHomeMovies/";
	public static final String GetMovies = "/videoLibrary/getMovies/";
	/**
	 * The private prefixes from here on end in a query key such as movieID= or albumID=, so the
	 * builders below only append the decimal ID; for example DownloadMovie + 42 gives
	 * "/status/getVideo?movieID=42".
	 */
	private static final String GetMovie = "videoLibrary/getMovie/?movieID=";
	private static final String GetHomeMovie = "videoLibrary/getHomeMovie/?homeMovieID=";
	private static final String DownloadMovie = "/status/getVideo?movieID=";
	private static final String DownloadHomeMovie = "/status/getVideo?homeMovieID=";
	private static final String TranscodeMovie = "/videoLibrary/transcodeVideo?movieID=";
	private static final String TranscodeHomeMovie = "/videoLibrary/transcodeVideo?homeMovieID=";
	

	//artwork and player control				
	private static final String GetAlbumArt = "/status/getImage/?albumID=";
	private static final String GetMovieArt = "/status/getImage?movieID=" ;
	private static final String GetHomeMovieArt = "/status/getImage?homeMovieID=";
	private static final String PlayMovie = "/videoControl/play/?movieID=";
	private static final String PlayHomeMovie = "/videoControl/play/?homeMovieID=";
	
	
	
	private static final String setMusicSeekTime = "/musicSeek/?time=";

	
	private static final String setMusicVolume = "/setVolume?volume=";
	
	private static final String playSelectionFromAlbum = "/playSelection?albumID=";
	
	private static final String playSelectionFromPlaylist = "/playSelection?playlistID=";


	/**
	 * isHomeMovie takes precedence over isMovie, and when both are false the ID is treated as an
	 * album. For example (true, true, 5) gives "/status/getImage?homeMovieID=5" and (false, false,
	 * 12) gives "/status/getImage/?albumID=12". A null Boolean argument throws
	 * NullPointerException when it is unboxed.
	 */
	public static String GetImage(Boolean isMovie, Boolean isHomeMovie, int itemID){
		String retString;
			
		if (isMovie && !isHomeMovie) {
			retString =
					GetMovieArt +
					itemID;
		} else if (isHomeMovie) {
			retString =
					GetHomeMovieArt +
					itemID;
		} else {
			retString =
					GetAlbumArt +
					itemID;
		}
		
		return retString;
	}

	//this is used for requesting the album listing of an artist.
	public static String GetAlbum(int artistID){
		// An artistID of 7 gives "/getAlbumsXML/?artistID=7"; the path is built inline rather than
		// from a constant.
		return 	"/getAlbumsXML/?artistID=" + artistID;
	}
	
	/**
	 * Only builds the path; the overload that takes a Context is the one that sends it.
	 * isHomeMovie selects the homeMovieID key, otherwise movieID is used.
	 */
	public static String PlayMovie(Boolean isHomeMovie, int movieID){
		String retString;
		
		if (isHomeMovie){
			retString = PlayHomeMovie + movieID;						
		}else {
			retString = PlayMovie + movieID;
		}
		
		return retString;
	}
	
	public static String StreamMovie(Boolean isHomeMovie, int movieID){
		String retString;
		
		if (isHomeMovie){
			retString = DownloadHomeMovie + movieID;		//the download and streaming
		}else {												// command is the same.
			retString = DownloadMovie + movieID; 
		}
		
		return retString;
	}
	
	/**
	 * Returns exactly what StreamMovie returns, so any change to the streaming path also changes
	 * downloads.
	 */
	public static String DownloadMovie(Boolean isHomeMovie, int movieID) {
		String retString;
		
		retString = StreamMovie(isHomeMovie, movieID);
		return retString;
	}
	
	/**
	 * Private builder used by the public TranscodeMovie overload that takes a Context; the two are
	 * told apart by their argument count.
	 */
	private static String TranscodeMovie(Boolean isHomeMovie, int movieID){
		String retString;
		
		if (isHomeMovie){
			retString = TranscodeHomeMovie + movieID;
		}else {
			retString = TranscodeMovie + movieID; 
		}
		
		return retString;
	}
	
	
	
	/**
	 * Takes a primitive boolean, unlike most of the builders, so null cannot be passed here.
	 */
	public static String GetMovie(boolean isHomeMovie, int movieID){
		String retString;
		
		
		if (isHomeMovie){
			retString = GetHomeMovie + movieID;
		}else {
			retString = GetMovie + movieID; 
		}
		
		
		return retString;
	}

	private static String SetMusicSeekTime(int time){
		String retString;
		retString = setMusicSeekTime + time;
		return retString;
	}
	
	private static String SetMusicVolume(int volume){
		String retString;
		retString = setMusicVolume + volume;
		return retString;
	}
	
	private static String PlaySelectionFromPlaylist(int playListID, int songID) {
		String retString;
		
		// For playlist 3 and song 17 this yields "/playSelection?playlistID=3&songID=17"; %d
		// prints a negative ID with a minus sign.
		retString = String.format("%s%d&songID=%d", playSelectionFromPlaylist, playListID, songID);
		return retString;
	}
	
	private static String PlaySelectionFromAlbum(int albumID, int songID) {
		String retString;
		
		retString = String.format("%s%d&songID=%d", playSelectionFromAlbum, albumID, songID);
		return retString;
	}
	
	/**
	 * The request runs on an AsyncTask and this method returns at once, with no result or error
	 * reported back to the caller.
	 */
	public static void TranscodeMovie(Boolean isHomeMovie, int movieID, Context context){
		String thisCommand;
		thisCommand = CTVcommand.TranscodeMovie(isHomeMovie, movieID);
		new SendTCPCommand(context).execute(thisCommand);
	}
	
	
	
	public static void PlayMovie(boolean isHomeMovie, int movieID, Context context){
		String thisCommand;
		thisCommand = CTVcommand.PlayMovie(isHomeMovie, movieID);
		try {
			// get() blocks the calling thread until the GET has finished. Interruption and
			// execution failures are ignored, so the caller cannot tell whether the request
			// succeeded.
			new SendTCPCommand(context).execute(thisCommand).get();
		} catch (InterruptedException | ExecutionException e) {
		}
		
	}
	
	public static void SetMusicSeekTime(int time, Context context){
		String thiscommand;
		thiscommand = SetMusicSeekTime(time);
		
		new SendTCPCommand(context).execute(thiscommand);
	}
	
	public static void SetMusicVolume(int volume, Context context){
		String thiscommand;
		thiscommand = SetMusicVolume(volume);
		
		new SendTCPCommand(context).execute(thiscommand);
	}
	
	/**
	 * collectionID is read as a playlist ID when isPlaylist is true and as an album ID otherwise;
	 * the song ID is sent in both cases.
	 */
	public static void PlaySong(int collectionID, int songID, boolean isPlaylist, Context context){
		
		if (isPlaylist) {
			new SendTCPCommand(context).execute(PlaySelectionFromPlaylist(collectionID, songID));
		}else {
			new SendTCPCommand(context).execute(PlaySelectionFromAlbum(collectionID, songID) );
		}
	}

	public static class SendUDPCommand extends AsyncTask< String, Void, Void> {

		private  tsUtilities tsu = new tsUtilities();
		
		private  networkThings networkObject;
		public SendUDPCommand(Context context){
			// The target address is looked up once, when the task is created, so later changes
			// only affect tasks created afterwards.
			networkObject = new networkThings(tsu.GetCTVAddress(context));
		} 
		
		@Override
		protected Void doInBackground(String... params) {
			String command;
			// Only the first parameter is sent; extra strings passed to execute are ignored, and
			// calling execute with none throws ArrayIndexOutOfBoundsException.
			command = params[0];
			
			TransmitUDPCommand(command);
			return null;
		}
		
		public void TransmitUDPCommand(String tsCommand){
			try {
				networkObject.SendUDPString(tsCommand);
				
			} catch (Exception e) {
				// Any failure is logged under CTV-ABSCMD and otherwise dropped.
				Log.e("CTV-ABSCMD", e.toString());
			}
		}
	}
	
	/**
	 * Sends one command as an HTTP GET to the base URL that tsUtilities derives from the stored
	 * Context; the response body is never read.
	 */
	public static class SendTCPCommand extends AsyncTask< String, Void, Void> {
		
		private Context context;
		private tsUtilities tsu;
		
		public SendTCPCommand(Context context){
			this.context = context;
			this.tsu = new tsUtilities();
		}
		
		@Override
		protected Void doInBackground(String... params) {	
			String command;
			command = params[0];
			Log.i("CTV-COMMAND", params[0]);
			try {
				HttpClient client = new DefaultHttpClient();
				Log.d("CommandActivity", tsu.GetCTVURL(context) + command);
				// The full URL is the base from GetCTVURL followed by the command string exactly
				// as given, with no separator added.
				HttpGet gethttp = new HttpGet(tsu.GetCTVURL(context) + command);
				client.execute(gethttp);
				// Releases the client's connections after the request; a fresh DefaultHttpClient
				// is created for every command.
				client.getConnectionManager().shutdown();
			

			} catch (Exception e) {
				// Network and URL errors are printed and swallowed, so doInBackground returns null
				// in every case.
				e.printStackTrace();
			}
			return null;
		}
		
		
	}
	
	/**
	 * Maps a remote-control button's view ID to a key-name string for that button. An ID that is
	 * not listed returns an empty string.
	 */
	public static String getXKCode(final int id) {
		String XKSTRING;
		
		switch(id) {
		case R.id.power:
			XKSTRING = "XK_F12";
			break;
		case R.id.right:
			XKSTRING = "XK_KP_Right";
			break;
		case R.id.left:
			XKSTRING = "XK_KP_Left";
			break;
		case R.id.up:
			XKSTRING = "XK_KP_Up";
			break;
		case R.id.down:
			XKSTRING = "XK_KP_Down";
			break;
		case R.id.info:
			XKSTRING = "XK_Insert";
			break;
		case R.id.menu:
			XKSTRING = "XK_Home";
			break;
		case R.id.select:
			XKSTRING = "XK_KP_Enter";
			break;
		case R.id.back:
			XKSTRING = "XK_Control_q";
			break;
		case R.id.clear:
			XKSTRING = "XK_BackSpace";
			break;
		case R.id.mute:
			XKSTRING = "XK_Control_m";
			break;
		case R.id.aspect:
			XKSTRING = "XK_Control_space";
			break;
		case R.id.sub:
			XKSTRING = "XK_F8";
			break;
		case R.id.sort_up:
			XKSTRING = "XK_Prior";
			break;
		case R.id.sort_down:
			XKSTRING = "XK_Next";
			break;
		case R.id.stop:
			XKSTRING = "XK_F7";
			break;
			
		case R.id.web:
			XKSTRING = "XK_F5";
			break;
		case R.id.reset:
			XKSTRING = "XK_Ctrl_alt_z";
			break;
		case R.id.home_movies:
			XKSTRING = "XK_F4";
			break;
		case R.id.music:
			XKSTRING = "XK_F3";
			break;
		case R.id.films:
			XKSTRING = "XK_F2";
			break;
			
		case R.id.pause:
			XKSTRING = "XK_Ctrl_alt_7";
			break;
		case R.id.prev:
			XKSTRING = "XK_twosuperior";
			break;
		case R.id.rewind:
			XKSTRING = "XK_threesuperior";
			break;
		case R.id.mouse:
			XKSTRING = "XK_Enable_Mouse";
			break;
		case R.id.keyboard:
			// The keyboard button maps to a marker without the XK_ prefix, unlike the other button
			// entries.
			XKSTRING = "_keyboard_";
			break;
		case R.id.volumedown:
			XKSTRING = "XK_alt_v";
			break;
		case R.id.volumeup:
			XKSTRING = "XK_Ctrl_alt_v";
			break;
		case R.id.next:
			XKSTRING = "XK_mu";
			break;
		case R.id.ff:
			XKSTRING = "XK_acute";
			break;
		case R.id.zoomout:
			XKSTRING = "XK_Ctrl_alt_6";
			break;
		case R.id.zoomin:
			XKSTRING = "XK_Ctrl_alt_9";
			break;
		case R.id.grab:
			XKSTRING = "XK_Ctrl_alt_5";
			break;
		case R.id.photo:
			XKSTRING = "XK_F6";
			break;
		case R.id.play:
			XKSTRING = "XK_cent";
			break;
		case R.id.audio:
			XKSTRING = "XK_Ctrl_alt_a";
			break;
		default:
			XKSTRING = "";
			break;
		}
		
		return XKSTRING;
	}
	
		
	/**
	 * Maps a printable character to a key-name string; 'A' gives "XK_Shift_A" while 'a' gives
	 * "XK_a", and digits map to plain names such as "XK_5". Any char not listed, such as a
	 * newline, a backtick or a non-ASCII letter, returns an empty string.
	 */
	public static String getKeyboardXKCode(final char theKey) {
		String XKSTRING;
		
		switch (theKey) {
		case ' ':
			XKSTRING = "XK_space";
		    break;
		case '!':
			XKSTRING = "XK_Shift_exclam";
			break;
		case '"':
			XKSTRING = "XK_Shift_quote";
		    break;
		case '#':
			XKSTRING = "XK_Shift_numbersign";
		    break;

		case '$':
			XKSTRING = "XK_Shift_dollar";
		    break;

		case '%':
			XKSTRING = "XK_Shift_percent";
		    break;

		case '&':
			XKSTRING = "XK_Shift_ampersand";
		    break;

		case '\'':
			XKSTRING = "XK_quoteright";
		    break;

		case '(':
			XKSTRING = "XK_Shift_parenleft";
		    break;

		case ')':
			XKSTRING = "XK_Shift_parenright";
		    break;

		case '*':
			XKSTRING = "XK_Shift_8 name";
		    break;
		case '+':
			XKSTRING = "XK_Shift_plus name";
		    break;
		case ',':
			XKSTRING = "XK_comma";
		    break;

		case '-':
			XKSTRING = "XK_minus";
		    break;

		case '.':
			XKSTRING = "XK_period";
		    break;

		case '/':
			XKSTRING = "XK_slash";
		    break;

		case '0':
			XKSTRING = "XK_0";
		    break;

		case '1':
			XKSTRING = "XK_1";
		    break;

		case '2':
			XKSTRING = "XK_2";
		    break;

		case '3':
			XKSTRING = "XK_3";
		    break;

		case '4':
			XKSTRING = "XK_4";
		    break;

		case '5':
			XKSTRING = "XK_5";
		    break;

		case '6':
			XKSTRING = "XK_6";
		    break;

		case '7':
			XKSTRING = "XK_7";
		    break;

		case '8':
			XKSTRING = "XK_8";
		    break;

		case '9':
			XKSTRING = "XK_9";
		    break;

		case ':':
			XKSTRING = "XK_Shift_colon";
		    break;

		case ';':
			XKSTRING = "XK_semicolon";
		    break;

		case '<':
			XKSTRING = "XK_Shift_less";
		    break;
		case '=':
			XKSTRING = "XK_equal";
		    break;

		case '>':
			XKSTRING = "XK_Shift_greater";
		    break;
		case '?':
			XKSTRING = "XK_Shift_question";
		    break;

		case '@':
			XKSTRING = "XK_Shift_at";
		    break;

		case 'A':
			XKSTRING = "XK_Shift_A";
		    break;

		case 'B':
			XKSTRING = "XK_Shift_B";
		    break;

		case 'C':
			XKSTRING = "XK_Shift_C";
		    break;
		case 'D':
			XKSTRING = "XK_Shift_D";
		    break;

		case 'E':
			XKSTRING = "XK_Shift_E";
		    break;

		case 'F':
			XKSTRING = "XK_Shift_F";
		    break;
		case 'G':
			XKSTRING = "XK_Shift_G";
		    break;

		case 'H':
			XKSTRING = "XK_Shift_H";
		    break;

		case 'I':
			XKSTRING = "XK_Shift_I";
			break;

		case 'J':
			XKSTRING = "XK_Shift_J";
		    break;

		case 'K':
			XKSTRING = "XK_Shift_K";
		    break;

		case 'L':
			XKSTRING = "XK_Shift_L";
		    break;

		case 'M':
			XKSTRING = "XK_Shift_M";
		    break;
		case 'N':
			XKSTRING = "XK_Shift_N";
		    break;

		case 'O':
			XKSTRING = "XK_Shift_O";
		    break;
		case 'P':
			XKSTRING = "XK_Shift_P";
		    break;

		case 'Q':
			XKSTRING = "XK_Shift_Q";
		    break;
		case 'R':
			XKSTRING = "XK_Shift_R";
		    break;

		case 'S':
			XKSTRING = "XK_Shift_S";
		    break;
		case 'T':
			XKSTRING = "XK_Shift_T";
		    break;

		case 'U':
			XKSTRING = "XK_Shift_U";
		    break;

		case 'V':
			XKSTRING = "XK_Shift_V";
		    break;

		case 'W':
			XKSTRING = "XK_Shift_W";
		    break;

		case 'X':
			XKSTRING = "XK_Shift_X";
		    break;

		case 'Y':
			XKSTRING = "XK_Shift_Y";
		    break;

		case 'Z':
			XKSTRING = "XK_Shift_Z";
		    break;


		case '[':
			XKSTRING = "XK_bracketleft";
			break;

		case '\\':
			XKSTRING = "XK_backslash";
		    break;

		case ']':
			XKSTRING = "XK_bracketright";
		    break;

		case '^':
			XKSTRING = "XK_Shift_6 name";
		    break;
		case '_':
			XKSTRING = "XK_Shift_underscore";
		    break;


		case 'a':
			XKSTRING = "XK_a";
		    break;

		case 'b':
			XKSTRING = "XK_b";
		    break;

		case 'c':
			XKSTRING = "XK_c";
		    break;

		case 'd':
			XKSTRING = "XK_d";
		    break;

		case 'e':
			XKSTRING = "XK_e";
		    break;

		case 'f':
			XKSTRING = "XK_f";
		    break;

		case 'g':
			XKSTRING = "XK_g";
		    break;

		case 'h':
			XKSTRING = "XK_h";
		    break;

		case 'i':
			XKSTRING = "XK_i";
		    break;

		case 'j':
			XKSTRING = "XK_j";
		    break;

		case 'k':
			XKSTRING = "XK_k";
		    break;

		case 'l':
			XKSTRING = "XK_l";
		    break;

		case 'm':
			XKSTRING = "XK_m";
		    break;

		case 'n':
			XKSTRING = "XK_n";
		    break;

		case 'o':
			XKSTRING = "XK_o";
		    break;

		case 'p':
			XKSTRING = "XK_p";
		    break;

		case 'q':
			XKSTRING = "XK_q";
		    break;

		case 'r':
			XKSTRING = "XK_r";
		    break;

		case 's':
			XKSTRING = "XK_s";
		    break;

		case 't':
			XKSTRING = "XK_t";
		    break;

		case 'u':
			XKSTRING = "XK_u";
		    break;

		case 'v':
			XKSTRING = "XK_v";
		    break;

		case 'w':
			XKSTRING = "XK_w";
		    break;

		case 'x':
			XKSTRING = "XK_x";
		    break;

		case 'y':
			XKSTRING = "XK_y";
		    break;

		case 'z':
			XKSTRING = "XK_z";
		    break;

		case '{':
			XKSTRING = "XK_Shift_braceleft";
		    break;

		case '|':
			XKSTRING = "XK_Shift_backslash";
		    break;

		case '}':
			XKSTRING = "XK_Shift_braceright";
		    break;

		case '~':
			XKSTRING = "XK_Shift_asciitilde";
		    break;
		    
		default:
    		XKSTRING = "";
    		break;
		}
				
		return XKSTRING;
	}
}
