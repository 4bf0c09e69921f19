/*
 * Tests each public call of a session from end to end. A StandInHub serves the start page on a
 * free port, the lorvivia.hub system property points the factory's session at it, and each test
 * checks either the value the call returns or what the hub prints when the device takes the call.
 * Calls that get no reply are checked by polling that printed text, so such a test calls, waits
 * for the print, and only then inspects the page.
 */
package lorvivia.implement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import enumerators.By;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import lorvivia.interfaces.ICtrlWeb;
import lorvivia.interfaces.Lorvivia;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.StandInHub;

/**
 * Each job through LorviviaFactory, the SignalR client and the stand-in hub on a free port.
 */
class LorviviaTest {

    /**
     * Collects everything the hub prints from its threads, and the tests read it through toString.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Set by start and stopped after each test, so each test gets a fresh page and a fresh port.
     */
    private StandInHub hub;

    /** Starts the stand-in hub for device-1 on the start page, and a session for the device. */
    private Lorvivia start(String deviceCode) throws Exception {
        // Port 0 lets the system choose a free port. The hub answers only for device-1, so a
        // session created for any other code gets its calls dropped.
        hub = new StandInHub(0, Paths.get("stubs/start.xhtml"), "device-1", new PrintStream(printed, true));
        // The session connects to the hub that this property names, so the property is set before
        // the session is created and started.
        System.setProperty("lorvivia.hub", hub.url());
        Lorvivia lorvivia = LorviviaFactory.create(deviceCode, "api-key");
        lorvivia.start();
        return lorvivia;
    }

    @AfterEach
    void stopHub() {
        // hub stays null in a test that never called start, such as the one with no hub listening.
        if (hub != null) {
            hub.stop();
        }
    }

    /** Waits for the stand-in to print text, as it does when the device takes a call. */
    private void awaitPrinted(String text) throws InterruptedException {
        // Checks every 50 ms for up to 100 rounds, about 5 s in all. The final assert then fails
        // with everything printed so far.
        for (int i = 0; i < 100 && !printed.toString().contains(text); i++) {
            Thread.sleep(50);
        }
        assertTrue(printed.toString().contains(text), printed::toString);
    }

    private static String xpath(ICtrlWeb ctrl) {
        // Reads the path that the hub returned for the control, which only the implementing class
        // exposes.
        return ((CtrlWeb) ctrl).getXpath();
    }

    private static KeyToPress key(String name) {
        KeyToPress key = new KeyToPress();
        key.setKey(name);
        return key;
    }

    @Test
    void startConnectsAndStopCloses() throws Exception {
        Lorvivia lorvivia = start("device-1");
        assertTrue(printed.toString().contains("connected"));
        lorvivia.stop();
        awaitPrinted("closed");
        // Once the connection is closed, a call through the stopped session must throw.
        assertThrows(Exception.class, lorvivia::takeScreenShot);
    }

    @Test
    void startWithNoHubListeningThrows() throws Exception {
        int port;
        // Opening and closing a socket on port 0 yields a port that nothing listens on afterwards,
        // so start has no hub to reach.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("lorvivia.hub", "http://127.0.0.1:" + port + "/hub");
        assertThrows(Exception.class, () -> LorviviaFactory.create("device-1", "api-key").start());
    }

    @Test
    void searchFindsOneAndAllControls() throws Exception {
        Lorvivia lorvivia = start("device-1");
        // The field is the first input in the first form, so every step of the absolute path has
        // index 1.
        assertEquals("/html[1]/body[1]/form[1]/input[1]", xpath(lorvivia.searchCtrlWeb(By.ID, "field")));
        List<ICtrlWeb> items = lorvivia.searchCtrlsWeb(By.CLASS_NAME, "item");
        assertEquals(3, items.size());
        // Matches come back in document order, so index 2 is the third item. Its text is compared
        // after trimming.
        assertEquals("Third item", ((CtrlWeb) items.get(2)).getText());
    }

    @Test
    void searchGivesNullWhenNothingMatchesOrTheLocatorFails() throws Exception {
        Lorvivia lorvivia = start("device-1");
        assertNull(lorvivia.searchCtrlWeb(By.NAME, "missing"));
        // An XPath that does not parse makes the hub reply with the error code, and the list
        // search also turns that reply into null.
        assertNull(lorvivia.searchCtrlsWeb(By.XPATH, "//["));
        assertTrue(printed.toString().contains("cannot search"));
    }

    @Test
    void clickOnTheButtonAndActionsOnAGoneElementGiveFalse() throws Exception {
        Lorvivia lorvivia = start("device-1");
        ICtrlWeb button = lorvivia.searchCtrlWeb(By.ID, "send");
        ICtrlWeb link = lorvivia.searchCtrlWeb(By.TAG_NAME, "a");
        assertTrue(button.click());
        assertTrue(link.click());
        // The link loaded another page, so the button's stored path finds nothing there. Every
        // later action on the button then reports false.
        assertFalse(button.click(), "the button is not on the second page");
        assertFalse(button.sendAttribute("title", "gone"));
        assertFalse(button.flash());
    }

    @Test
    void sendTextShowsInTheScreenshot() throws Exception {
        Lorvivia lorvivia = start("device-1");
        lorvivia.searchCtrlWeb(By.ID, "field").sendText("hello");
        // sendText returns without waiting for a reply, so the test waits until the device has
        // printed the call before it reads the page.
        awaitPrinted("SendText");
        // The raw screenshot is the page markup, where the typed text shows as the input's value
        // attribute.
        assertTrue(lorvivia.takeScreenShotRaw().contains("value=\"hello\""));
    }

    @Test
    void sendAttributeSetsIt() throws Exception {
        Lorvivia lorvivia = start("device-1");
        assertTrue(lorvivia.searchCtrlWeb(By.ID, "field").sendAttribute("placeholder", "your name"));
        assertTrue(lorvivia.takeScreenShotRaw().contains("placeholder=\"your name\""));
    }

    @Test
    void flashFindsTheControl() throws Exception {
        Lorvivia lorvivia = start("device-1");
        // flash is answered true as long as the control's path finds an element.
        assertTrue(lorvivia.searchCtrlWeb(By.ID, "list").flash());
        awaitPrinted("flash");
    }

    @Test
    void searchInsideAControl() throws Exception {
        Lorvivia lorvivia = start("device-1");
        ICtrlWeb list = lorvivia.searchCtrlWeb(By.ID, "list");
        // A TAG_NAME search below the list is relative to it and finds its first li, yet the
        // returned path is still absolute from the root.
        assertEquals("/html[1]/body[1]/ul[1]/li[1]", xpath(list.searchCtrlWeb(By.TAG_NAME, "li")));
        List<ICtrlWeb> items = list.searchCtrlsWeb(By.TAG_NAME, "li");
        assertEquals(3, items.size());
        assertEquals("/html[1]/body[1]/ul[1]/li[3]", xpath(items.get(2)));
    }

    @Test
    void backPageReturnsFromTheLinkedPage() throws Exception {
        Lorvivia lorvivia = start("device-1");
        assertTrue(lorvivia.searchCtrlWeb(By.ID, "next").click());
        assertTrue(lorvivia.takeScreenShotRaw().contains("Next page"));
        // backPage gets no reply, which is why the test waits for the Browser print before it
        // takes the screenshot.
        lorvivia.backPage();
        awaitPrinted("Browser");
        assertTrue(lorvivia.takeScreenShotRaw().contains("Start page"));
    }

    @Test
    void refreshPageDropsASentText() throws Exception {
        Lorvivia lorvivia = start("device-1");
        lorvivia.searchCtrlWeb(By.ID, "field").sendText("hello");
        awaitPrinted("SendText");
        // A refresh reloads the page, so the value that sendText set is gone.
        lorvivia.RefreshPage();
        awaitPrinted("Browser");
        assertFalse(lorvivia.takeScreenShotRaw().contains("hello"));
    }

    @Test
    void sendSmsAndAnEmptyTextSendsNothing() throws Exception {
        Lorvivia lorvivia = start("device-1");
        lorvivia.sendSms("");
        lorvivia.sendSms("hi there");
        awaitPrinted("\"sms\":\"hi there\",\"color\":\"rgba(10, 136, 49, 0.80)\",\"device\":{\"connectionId\":\"device-1\"");
        // Splitting on the printed prefix counts the sms lines: one line gives two parts, minus
        // one is 1. So the empty text never reached the hub.
        assertEquals(1, printed.toString().split("\nsms ").length - 1);
    }

    @Test
    void scrollToAPositionAndToAControl() throws Exception {
        Lorvivia lorvivia = start("device-1");
        lorvivia.scroll(0, 300);
        // A scroll to a position carries x and y and no locator.
        assertTrue(printed.toString().contains("Scroll {\"x\":0,\"y\":300,"));
        lorvivia.scroll(0, 0, By.ID, "");
        lorvivia.scroll(0, 0, By.TAG_NAME, "li");
        assertTrue(printed.toString().contains("scrolled to /html[1]/body[1]/ul[1]/li[1]"));
        // The scroll with an empty query printed nothing, so only two Scroll lines appear: one for
        // the position and one for the li.
        assertEquals(2, printed.toString().split("\nScroll ").length - 1);
    }

    @Test
    void keyPressOfOneKeyAndOfAList() throws Exception {
        Lorvivia lorvivia = start("device-1");
        assertTrue(lorvivia.keyPress(key("Enter")));
        assertTrue(lorvivia.keyPress(Arrays.asList(key("a"), key("b"))));
        // The list of keys is sent as listKeyPress, and a request whose list holds only b was
        // printed.
        assertTrue(printed.toString().contains("keypress {\"listKeyPress\":[{\"key\":\"b\"}]"));
    }

    @Test
    void screenshotsInBase64AndRaw() throws Exception {
        Lorvivia lorvivia = start("device-1");
        String raw = lorvivia.takeScreenShotRaw();
        assertTrue(raw.startsWith("<html>"));
        // takeScreenShot gives the same markup in Base64, so decoding it as UTF-8 must match the
        // raw screenshot exactly, and the overloads with a timeout must match too.
        assertEquals(raw, new String(Base64.getDecoder().decode(lorvivia.takeScreenShot()), StandardCharsets.UTF_8));
        assertEquals(raw, new String(Base64.getDecoder().decode(lorvivia.takeScreenShot(1)), StandardCharsets.UTF_8));
        assertEquals(raw, lorvivia.takeScreenShotRaw(1));
    }

    @Test
    void setWaitTimeBoundsTheWaitForAReply() throws Exception {
        // The hub has no device-2, so no reply comes: the 1 s set waits 50 polls, the default 250.
        Lorvivia lorvivia = start("device-2");
        lorvivia.setWaitTime(1);
        long begin = System.nanoTime();
        assertNull(lorvivia.searchCtrlWeb(By.ID, "field"));
        // Integer division keeps only whole seconds, so 5.9 s counts as 5.
        long seconds = (System.nanoTime() - begin) / 1_000_000_000L;
        assertTrue(seconds >= 5 && seconds < 30, seconds + " s");
    }
}
