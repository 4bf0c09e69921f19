package lorvivia.implement;

/**
 * Payload for the "Browser" hub call: action 1 goes back, 0 refreshes.
 */
class BrowserRequest extends BaseRequest {

    private int action;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
