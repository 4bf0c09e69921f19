/*
 * Carries the key list for the "keypress" hub call, which keyPress sends one key per request, each
 * in a one-element list.
 */
package lorvivia.implement;

import java.util.List;

class KeyPressRequest extends BaseRequest {

    private List<KeyToPress> listKeyPress;

    public List<KeyToPress> getListKeyPress() {
        return listKeyPress;
    }

    public void setListKeyPress(List<KeyToPress> listKeyPress) {
        this.listKeyPress = listKeyPress;
    }
}
