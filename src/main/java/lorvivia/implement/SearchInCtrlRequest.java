/*
 * Carries one search below a control that was already found. by holds the locator's name as a
 * string, param holds the value to match, and ctrl is the control whose subtree is searched.
 */
package lorvivia.implement;

/**
 * Payload for the "SearchInCtrl" hub call, a search below ctrl.
 */
class SearchInCtrlRequest extends BaseRequest {

    private String by;
    private CtrlWeb ctrl;
    private String param;

    public String getBy() {
        return by;
    }

    public void setBy(String by) {
        this.by = by;
    }

    public CtrlWeb getCtrl() {
        return ctrl;
    }

    public void setCtrl(CtrlWeb ctrl) {
        this.ctrl = ctrl;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
