package lorvivia.implement;

import lorvivia.interfaces.Lorvivia;

/**
 * Creates the session that drives the page on the device with the given code.
 */
public class LorviviaFactory {

    public static Lorvivia create(String deviceCode, String apiKey) {
        return new LorviviaImplements(deviceCode, apiKey);
    }

    public static Lorvivia create(String deviceCode, String apiKey, int timeout) {
        return new LorviviaImplements(deviceCode, apiKey, timeout);
    }
}
