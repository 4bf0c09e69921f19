package lorvivia.implement;

/**
 * Payload for the "flash" hub call.
 */
class FlashRequest extends BaseRequest {

    private CtrlWeb ctrl;

    public CtrlWeb getCtrl() {
        return ctrl;
    }

    public void setCtrl(CtrlWeb ctrl) {
        this.ctrl = ctrl;
    }
}
