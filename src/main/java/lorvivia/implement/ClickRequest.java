/*
 * Holds what a click call carries besides the device: the found control and the name of the
 * locator, kept as a plain string.
 */
package lorvivia.implement;

/**
 * Payload for the "click" hub call.
 */
class ClickRequest extends BaseRequest {

    private CtrlWeb ctrl;
    private String by;

    public CtrlWeb getCtrl() {
        return ctrl;
    }

    public void setCtrl(CtrlWeb ctrl) {
        this.ctrl = ctrl;
    }

    public String getBy() {
        return by;
    }

    public void setBy(String by) {
        this.by = by;
    }
}
