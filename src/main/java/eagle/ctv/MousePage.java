/*
 * Turns touches on three screen areas into key and mouse commands handed to
 * CTVcommand.SendUDPCommand. Each area's listener records in touchStart where the stroke is and
 * passes the event to touchProcessing, which routes it by action to the touches methods.
 * tLocationX and tLocationY hold the last reference point, with tLocationX at -900 between
 * strokes, and nMovedEvents counts move events so touchesEnded can tell a tap from a drag. Body
 * drags give mouse moves with a speed suffix, wheel and side drags give arrow keys, and the
 * buttons send browser keys or toggle the hidden keyboard set up by AbstractKeyboardActivity.
 */
package eagle.ctv;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dalrerio.ctv.R;

import eagle.ctv.util.CTVcommand;

public class MousePage extends AbstractKeyboardActivity{
    // Log tag
    private static final String MOUSE_TAG = "CTV-MOUSE-MOUSE";
    // Area where the stroke started
    private String touchStart = "";

    // -900 marks that no stroke is in progress
    private float tLocationX = -900;
    private float tLocationY = 0;
    /**
     * Only onCreate and WebTextButton change this flag, so it records the last toggle rather than
     * whether the keyboard is really shown.
     */
    boolean keyBoardShowing;
    /**
     * Hides the inherited invisibleKeyboardLength; the inherited TextAction and SetUpKeyboardField
     * use the superclass field, not this one.
     */
    int invisibleKeyboardLength;

    // Movement events
    private int nMovedEvents = 0;

    // Adjust these values if needs be.
    private final float YADJUST = 1.7791667F;
    private final float XADJUST = 1.5F;
    private final float SPEEDADJUST = 1.5F;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.newmouse);
        // imm must be set before SetUpKeyboardField, because that method ends by calling
        // hideKeyBoard, which uses imm.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        SetUpKeyboardField((EditText) findViewById(R.id.invisiblekeyboardfield2));

        keyBoardShowing = false;

        // OnTouches
        View BackView = findViewById(R.id.textView1);
        // Each listener sets touchStart on every event of the stroke and returns true so the view
        // keeps receiving the rest of the stroke after ACTION_DOWN.
        BackView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                touchStart = "Body";
                touchProcessing(v, event);
                return true;
            }
        });

        View SideView = findViewById(R.id.textView2);
        SideView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                touchStart = "Side";
                touchProcessing(v, event);
                return true;
            }
        });

        View WheelView = findViewById(R.id.textView3);
        WheelView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                touchStart = "Wheel";
                touchProcessing(v, event);
                return true;
            }
        });

    }


    /**
    MARK: - Proportional Touches
     **/
    public void touchesMove(MotionEvent event) // regular move
    {
        float currx = event.getX();
        float curry = event.getY();

        // Counted before the first-touch check, so the event that only sets the reference point
        // still counts as a move.
        nMovedEvents++;

        // If first touch:
        if (tLocationX == -900)
        {
            tLocationX = currx;
            tLocationY = curry;
        }

        //If first touch lacking:
        else if ((int)tLocationX == 0)
        {
            // A reference x that truncates to 0, i.e. lies between -1 and 1, is also treated as
            // missing and replaced without sending anything.
            tLocationX = currx;
            tLocationY = curry;
        }
        // Otherwise process the on-move event
        else
        {
            // From the second move on, each event sends one command built from the distance to the
            // reference point; the helpers update the reference themselves.
            if (touchStart.equals("Body")) {
                Log.i(MOUSE_TAG, "User in Mouse body");
                new CTVcommand.SendUDPCommand(this).execute(body(currx, curry));
            }
            else if (touchStart.equals("Wheel")){
                Log.i(MOUSE_TAG, "Tap in vertical mousewheel.");
                new CTVcommand.SendUDPCommand(this).execute(wheel(currx, curry));
            }
            else if (touchStart.equals("Side")){
                Log.i(MOUSE_TAG, "Tap in horizontal mousewheel.");
                new CTVcommand.SendUDPCommand(this).execute(side(currx, curry));
            }
        }
    }

    public void touchesCancel(MotionEvent event) {
        // The stroke is dropped, so the next one starts afresh
        tLocationX = -900;
        nMovedEvents = 0;
    }

    public void touchesBegan(MotionEvent event) {
        // For starting contact and switching onView id. Disabled.
    }

    public void touchesEnded(MotionEvent event)
    {
        float currx = event.getX();
        float curry = event.getY();
        boolean stillNearby = false;

        // Ascertain that touch hasn't moved
        if (Math.abs(tLocationX - currx) < 3 && Math.abs(tLocationY - curry) < 3)
            stillNearby = true;

        // Cleared only after the distance check, which needs the last reference point.
        tLocationX = -900;

        Log.i("CTV-MOUSE-CLICK","nMovedEvents: " + nMovedEvents);
        Log.i("CTV-MOUSE-CLICK","stillNearby: " + stillNearby);

            // As this comes at the end, it's treating a tap as a stimulus
            if ((nMovedEvents < 4 && stillNearby == true) || nMovedEvents == 0) {
            // A tap is fewer than 4 moves ending within 3 pixels of the last reference point on
            // both axes, or a stroke with no moves; with no moves the reference is -900, so only
            // the second test lets it through.
            String sendText = "";
            // A body tap clicks; a wheel tap scrolls up when it lands above y = 391.41667 in the
            // wheel view and down otherwise.
            if (touchStart.equals("Body")) {
                sendText = "XK_LeftClick";
            }
            else if (touchStart.equals("Wheel")){
                // Vertical scroll
                if (curry < 391.41667)
                    sendText = "XK_Up";
                else
                    sendText = "XK_Down";
            }
            // A tap on the side area has no command
            if (sendText.length() > 0)
                new CTVcommand.SendUDPCommand(this).execute(sendText);
        }

        // Reset
        nMovedEvents =0;
    }

    public boolean touchProcessing(View v, MotionEvent event)
    {

        // getAction is compared whole, so pointer actions from a second finger match no branch and
        // are ignored.
        int mouseAction = event.getAction();

        if (mouseAction == MotionEvent.ACTION_MOVE){
            touchesMove(event); }
        else if (mouseAction == MotionEvent.ACTION_CANCEL){
            touchesCancel(event); }
        else if (mouseAction == MotionEvent.ACTION_DOWN)
        {
            // Useless function but retained for symmetry
            touchesBegan(event);
        }
        else if (mouseAction == MotionEvent.ACTION_UP)
        {
            touchesEnded(event);

        }
        return true;

    }

    /**
    Mark: - Command functions
     **/

    public String body(float currx, float curry)

    {
        String sendText="";

        // Handle the difference
        float diffX = currx - tLocationX;
        float diffY = curry - tLocationY;

        // Each proportion is its axis's share of the total movement; for diffX 10 and diffY -30
        // the total is 40, giving 0.25 and 0.75.
        float total = Math.abs(diffX) + Math.abs(diffY);
        float xProportion = Math.abs(diffX) / total;
        float yProportion = Math.abs(diffY) / total;

        // The suffix is set from the larger thresholds first; a diagonal then reassesses it with
        // lower ones, and if neither diagonal threshold is met the suffix from here stays.
        String appendFast = "";

        // Moving far in either direction means fastest
        if (Math.abs(diffX)> 29.25 || Math.abs(diffY) > 34.69375)
            appendFast = "Fast";
            // Moderate movement in either direction means middle fast
        else if (Math.abs(diffX)>= 18.0 || Math.abs(diffY) >= 21.35)
            appendFast = "Med";
            // Barely moving, being the slowest.
        else if (Math.abs(diffX) <= 2.25 && Math.abs(diffY) <= 2.66875F)
            appendFast = "Slow";

        // Get direction of those
        float tolerable = 0.35F;
        // Both axes must carry more than 35% of the movement; in the example 0.25 fails, the
        // vertical branch gives XK_MouseUp, and 30 being at least 21.35 gives XK_MouseUpMed.
        if (xProportion > tolerable && yProportion > tolerable)
        {
            // Example: diffX = diffY = 15 gives 0.5 each and XK_MouseDownRight; 15 is below both
            // first thresholds but at least 13.5 here, giving XK_MouseDownRightMed.
            if (diffX > 0 && diffY > 0)
                sendText = "XK_MouseDownRight";
            else if (diffX > 0 && diffY < 0)
                sendText = "XK_MouseUpRight";
            else if (diffX < 0 && diffY > 0)
                sendText = "XK_MouseDownLeft";
            else if (diffX <0 && diffY < 0)
                sendText = "XK_MouseUpLeft";

            // Fast: (moving far in each direction)
            if (Math.abs(diffX) > 22.5F || Math.abs(diffY) > 26.687502F)
                appendFast = "Fast";
            else if (Math.abs(diffX)>= 13.5F || Math.abs(diffY) >= 16.0125F)
                appendFast = "Med";
        }
        // Only going horizontal; no diagonals
        else if (Math.abs(diffX) > Math.abs(diffY))
        {
            if (diffX > 0)
                sendText = "XK_MouseRight";
            else
                sendText = "XK_MouseLeft";
        }
        // Only going vertical; no diagonals
        else if (Math.abs(diffY) > Math.abs(diffX))
        {
            if (diffY > 0)
                sendText = "XK_MouseDown";
            else
                sendText = "XK_MouseUp";
        }

        // Reassign
        tLocationX = currx;
        // The reference moves on every call, so each command reflects only the distance since the
        // previous move event.
        tLocationY = curry;
        return sendText + appendFast;
    }

    public String wheel(float currx, float curry)
    {
        String sendText = "";
        // Only vertical motion beyond one pixel sends; smaller steps leave the reference
        // unchanged, so they add up until they pass the threshold.
        if (curry - tLocationY < -1)
            sendText = "XK_Up";
        else if (curry - tLocationY > 1)
            sendText = "XK_Down";

        // Reassign
        if (sendText.equals("") == false){
            tLocationX = currx;
            tLocationY = curry;
        }
        return sendText;

    }

    public String side(float currx, float curry)
    {

        String sendText = "";
        // Mirrors wheel on the x axis, with the same one-pixel threshold and reference update.
        if (currx - tLocationX < -1)
            sendText = "XK_Left";
        else if (currx - tLocationX > 1)
            sendText = "XK_Right";

        // Reassign
        if (sendText.equals("") == false){
            tLocationX = currx;
            tLocationY = curry;
        }
        return sendText;

   }

    /**
     * Toggles the soft keyboard by the stored flag rather than by asking the input method whether
     * it is shown.
     */
    public void WebTextButton(View view){
        if (keyBoardShowing == true){
            keyBoardShowing = false;
            hideKeyBoard();
        }
        else{
            keyBoardShowing = true;
            setKeyBoard();
        }
    }

    public void WebBackButton(View view){
        new CTVcommand.SendUDPCommand(this).execute("XK_alt_Left");

    }

    public void WebForwardButton(View view){
        new CTVcommand.SendUDPCommand(this).execute("XK_alt_Right");

    }

    public void WebRefreshButton(View view){
        new CTVcommand.SendUDPCommand(this).execute("XK_F5");

    }
    public void WebCancelButton(View view){
        // RemotePage.inCursor is reset before XK_KillChrome is sent and RemotePage is opened with
        // a new intent.
        RemotePage.inCursor = 0;
        // Cancel everything, go back to previous page
        new CTVcommand.SendUDPCommand(this).execute("XK_KillChrome");

        Intent mouseintent = new Intent(this, RemotePage.class);
        startActivity(mouseintent);
    }



}
