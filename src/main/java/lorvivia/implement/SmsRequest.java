package lorvivia.implement;

//Clase request que envia el  sms a la aplicacion en el dispositivo
public class SmsRequest extends BaseRequest {

    private String sms;
    private String color;

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

}
