package lorvivia.implement;

/**
 * Payload for the "Attribute" hub call, the attribute to set on ctrl.
 */
class SendAttributeRequest extends BaseRequest {

    private CtrlWeb ctrl;
    private String name;
    private String value;

    public CtrlWeb getCtrl() {
        return ctrl;
    }

    public void setCtrl(CtrlWeb ctrl) {
        this.ctrl = ctrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
