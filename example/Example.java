import enumerators.By;

import lorvivia.implement.KeyToPress;
import lorvivia.implement.LorviviaFactory;
import lorvivia.interfaces.ICtrlWeb;
import lorvivia.interfaces.Lorvivia;

/**
 * Drives the page of device "device-1" through the hub that the system property lorvivia.hub
 * names: types into the form's field, clicks its button, presses a key and takes a screenshot.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        Lorvivia lorvivia = LorviviaFactory.create("device-1", "api-key");
        lorvivia.start();

        ICtrlWeb field = lorvivia.searchCtrlWeb(By.ID, "field");
        System.out.println("field found: " + (field != null));
        field.sendText("hello");

        ICtrlWeb button = lorvivia.searchCtrlWeb(By.XPATH, "//form//button");
        System.out.println("button clicked: " + button.click());

        KeyToPress enter = new KeyToPress();
        enter.setKey("Enter");
        System.out.println("key pressed: " + lorvivia.keyPress(enter));

        System.out.println("screenshot: " + lorvivia.takeScreenShot());
        lorvivia.stop();
        // The hub client's HTTP threads would keep the program alive for another minute.
        System.exit(0);
    }
}
