package lorvivia.implement;

/**
 * What every request to the hub carries: the device that runs the page.
 */
abstract class BaseRequest {

    private DeviceConnection device;

    public DeviceConnection getDevice() {
        return device;
    }

    public void setDevice(DeviceConnection device) {
        this.device = device;
    }
}
