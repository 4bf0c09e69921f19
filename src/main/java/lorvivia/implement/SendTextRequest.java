package lorvivia.implement;

/**
 * Payload for the "SendText" hub call, the text to type into ctrl.
 */
class SendTextRequest extends BaseRequest {

    private CtrlWeb ctrl;
    private String param;
    private String by;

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

    public String getBy() {
        return by;
    }

    public void setBy(String by) {
        this.by = by;
    }
}
