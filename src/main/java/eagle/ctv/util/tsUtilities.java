package eagle.ctv.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helpers for reply parsing, comma-separated room lists and the "TSRemote" preferences file.
 */
public class tsUtilities {
    public static final String TS_PREFS_NAME = "TSRemote";
	
    /**
     * A reply of the form "a|b|name|d" gives "name". It is accepted when it starts with
     * "TheaterStation" or contains "NAS" or "Server" anywhere. Fewer than four fields gives the
     * respondent IP. A null response throws.
     */
    public String ParseResponse(String response, String respondentIp){
    	//Check for various things in the response.
		//return the room name if it is provided. ctvIP otherwise.
    	int tsnasCheck = response.indexOf("NAS");
    	int responseCheck = response.indexOf("TheaterStation");
    	int serverCheck = response.indexOf("Server");

    	String roomName;
    	
    	if(0 == responseCheck || tsnasCheck >= 0 || serverCheck >= 0) {
    		//Split at '|' into array of 4
    		String[] roomArray = response.split("\\|");
            //get third value (0 1 2), which is the room name; a comma in it would split the
            //stored comma lists of names and IPs apart, so it becomes a space
            if(roomArray.length >= 4){
            	roomName = roomArray[2].replace(',', ' ');
            }else{
            	roomName = respondentIp;
            }
        }else{
        	roomName = "invalid";
        }
	
    	return roomName;
    }
    
	public int FindIPInList(String theList, String theIP){
		int theIndex = -1;
		int i = 0;
		String a_room;
		
		String[] ips = theList.split(",");
		for(i = 0;i < ips.length; i++){
			a_room = ips[i];
			if(theIP.equals(a_room)){
				theIndex = i;
				break;
			}
		}
		return theIndex;
	}
	
	/**
	 * A location outside the list leaves it unchanged. split drops trailing empty entries, so
	 * "a,b,," comes back as "a,b".
	 */
	public String ReplaceRoomInList(String theList, String theRoom, int location){
		//Replaces the room name in the list at the location with the theRoom value
		String newList = "";
		int i = 0;
		
		String[] rooms = theList.split(",");
		for(i = 0;i < rooms.length; i++){
			if(i > 0){
				newList = newList + ",";
			}
			if(i == location){
				newList = newList + theRoom;
			} else {
				newList = newList + rooms[i];
			}
		}
		return newList;
	}
	
	/**
	 * True only for values parseInt accepts, so "3.5", "" and anything past int range give false.
	 */
	boolean IsNumeric(String testString){
		boolean parsed = false;
		try{ 
			Integer.parseInt(testString);
			parsed = true;
		} catch(Exception e){  
			//not an integer
		}
		return parsed;
	}
	
	public String GetPrefString(Context appContext, String prefKey){
		//Handy little routine for getting our preferences
		String returnString = "";
		SharedPreferences settings = appContext.getSharedPreferences(TS_PREFS_NAME, Context.MODE_PRIVATE);
		returnString = settings.getString(prefKey,"");
		return returnString;
	}
	
	public String GetCTVAddress(Context appContext){
		return GetPrefString(appContext,"selected_ip");
	}
	
	public String GetCTVURL(Context appContext){
		return GetPrefString(appContext,"useable_ip");
	}
	
	public void PutPrefString(Context appContext, String prefKey, String value){
		//Handy little routine for putting our preferences
		
		//We need an Editor object to make preference changes.
		SharedPreferences preferences = appContext.getSharedPreferences(TS_PREFS_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(prefKey,value);
		//Commit the edits!
		editor.commit(); 
	}
	
	public void PutPrefInt(Context appContext, String prefKey, int value){
		//Handy little routine for putting our preferences
		
		//We need an Editor object to make preference changes.
		SharedPreferences preferences = appContext.getSharedPreferences(TS_PREFS_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(prefKey,value);
		//Commit the edits!
		editor.commit(); 
	}
	
	/**
	 * -1 is returned both for a missing key and for a stored -1.
	 */
	public int GetPrefInt(Context appContext, String prefKey){
		//Handy little routine for getting our preferences
		int spot = -1;
		SharedPreferences settings = appContext.getSharedPreferences(TS_PREFS_NAME, Context.MODE_PRIVATE);
		spot = settings.getInt(prefKey,-1);
		return spot;
	}
}
