package eagle.ctv;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import eagle.ctv.util.CTVcommand;

/**
 * Base for activities that forward typed keys to the device through a hidden EditText, by
 * comparing its length before and after each change.
 */
public class AbstractKeyboardActivity extends AbstractMenuActivity{
    // Hidden keyboard field
    protected EditText keyboardField;
    protected InputMethodManager imm;
    protected int invisibleKeyboardLength; // used to detect deletions
    protected Boolean isAppending = true;

    protected TextWatcher inputTextWatcher = new TextWatcher(){
        public void afterTextChanged(Editable s) {   }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {   }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every change goes through TextAction; the third argument is not read there.
        TextAction(s,count,3);
        }
    };

    /**
     * A zero char stands for a deletion and is sent as XK_BackSpace; any other char is mapped by
     * CTVcommand.
     */
    private void KeyPressed(char theChar){
        String send;
        // If deletion detected
        if (theChar == 0){
            send = "XK_BackSpace";
        }
        else{
                send = CTVcommand.getKeyboardXKCode(theChar);
            }
        new CTVcommand.SendUDPCommand(this).execute(send);
    }

    /**
     * The first change is skipped because it comes from the filler appended in SetUpKeyboardField.
     * After that, only the last character is sent when the text grows, and one backspace when it
     * shrinks, however many characters changed.
     */
    void TextAction(CharSequence s, int count, int from_where)
    {
        // If appending (as opposed to detecting changes):
        if (isAppending){
            isAppending = false;
            }
        else{
            // Detect new characters:
            if (s.length() < invisibleKeyboardLength){
                KeyPressed((char) 0);
            }
            else if (s.length() > invisibleKeyboardLength){
                int x = s.length();
                KeyPressed(s.charAt(x - 1));
            }
            // The stored length must follow every change, or the next comparison counts the same
            // edit twice.
            invisibleKeyboardLength = s.length();
        }
    }

    public void SetUpKeyboardField(EditText keyField){
        keyboardField = keyField;
        // The listener is added before the append, so the append is the first change and is the
        // one TextAction skips.
        keyboardField.addTextChangedListener(inputTextWatcher);
        // long filler string so that deletions can still be detected.
        String text = "......... ......... ......... ......... ......... ......... ......... ......... ......... ......... ......... ......... ......... ......... ";
        // The filler gives backspace something to delete; once it has all been deleted, further
        // deletions produce no change and are not sent.
        keyboardField.append(text);
        keyField.requestFocus();
        invisibleKeyboardLength = keyField.length();

        hideKeyBoard();

    }

    // Call hide keyboard
    public void hideKeyBoard(){
        // imm must be set before SetUpKeyboardField runs, since it calls this method.
        imm.hideSoftInputFromWindow(keyboardField.getWindowToken(), 0);
        keyboardField.clearFocus();
    }

    //Call set keyboard
    // The field takes focus first: the input method shows only for the focused view, and
    // hideKeyBoard has cleared it
    public void setKeyBoard(){
        keyboardField.requestFocus();
        imm.showSoftInput(keyboardField, InputMethodManager.SHOW_IMPLICIT);
    }

}
