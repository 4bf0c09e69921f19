/*
 * Declares what can be done with a control that a search returned. It can be clicked, typed into,
 * given an attribute, flashed, or searched below, and each of these goes to the device as a hub
 * call.
 */
package lorvivia.interfaces;

import com.microsoft.signalr.HubConnection;

import enumerators.By;

import java.util.List;

import lorvivia.implement.DeviceConnection;

/**
 * Controle web achado por uma busca: as ações sobre ele vão pelo hub
 *
 */
public interface ICtrlWeb {

    public void initCtrlWebConnection(HubConnection hub);

    /**
     * Per the tests, this gives true while the control's path still finds an element on the
     * device's page. It gives false once that page has changed, as after a click on a link.
     */
    public boolean click() throws InterruptedException;

    public boolean click(int timeOut) throws InterruptedException;

    /**
     * Gives no result back, so a caller that needs the effect has to check the page afterwards.
     */
    public void sendText(String txt);

    public boolean sendAttribute(String name, String value) throws InterruptedException;

    public boolean sendAttribute(String name, String value, int timeOut) throws InterruptedException;

    public boolean flash() throws InterruptedException;

    public boolean flash(int timeOut) throws InterruptedException;

    /**
     * Searches only below this control. The list form gives every match in document order, and the
     * single form gives the first match.
     */
    public ICtrlWeb searchCtrlWeb(By by, String param) throws InterruptedException;

    public ICtrlWeb searchCtrlWeb(By by, String param, int timeOut) throws InterruptedException;

    public List<ICtrlWeb> searchCtrlsWeb(By by, String param) throws InterruptedException;

    public List<ICtrlWeb> searchCtrlsWeb(By by, String param, int timeOut) throws InterruptedException;

    public void SetDevice(DeviceConnection _device);
}
