/*
 * Exercises MyJCEF in a real window and is skipped unless libjcef.so is on java.library.path. It
 * loads a temporary HTML file into a panel and uses a message router so that page script can
 * report back to Java. It checks the page content, a change made by executed script, and that
 * stopBrowser leaves an about: page. Removing the routers succeeds once and then reports that
 * nothing was removed.
 */
package org.renvimex.datamodule;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.BorderLayout;
import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.cef.CefApp;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefQueryCallback;
import org.cef.handler.CefMessageRouterHandlerAdapter;
import org.junit.jupiter.api.Test;

class BrowserWindowTest {

    @Test
    void panelShowsPageRunsScriptAndRoutesMessages() throws Exception {
        assumeTrue(new File(System.getProperty("java.library.path"), "libjcef.so").exists(), "JCEF natives are served for linux-amd64 only");
        File page = File.createTempFile("page", ".html");
        FileUtils.writeStringToFile(page, "<html><body><h1 id='t'>Local page</h1></body></html>", "UTF-8");
        MyJCEF jcef = new MyJCEF();
        JPanel panel = new JPanel(new BorderLayout());
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame("browser");
            frame.setSize(400, 300);
            frame.add(panel);
            frame.setVisible(true);
            jcef.initializeCefApp(panel, page.toURI().toString());
        });
        // initializeCefApp adds exactly one component to the panel.
        assertEquals(1, panel.getComponentCount());
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        jcef.addMessageRouter("cefQuery", "cefQueryCancel", new CefMessageRouterHandlerAdapter() {
            @Override
            public boolean onQuery(CefBrowser browser, CefFrame frame, long queryId, String request, boolean persistent, CefQueryCallback callback) {
                messages.add(request);
                callback.success("");
                return true;
            }
        });
        // The page script sends the protocol and the body text joined by |, for example
        // file:|Local page, through window.cefQuery; the handler queues the request and answers
        // success.
        String report = "window.cefQuery({request: location.protocol + '|' + document.body.innerText.trim()});";
        String message = null;
        // The page may not be loaded yet, so the script is sent again up to 40 times with a 500 ms
        // wait each time, about 20 s in all.
        for (int i = 0; i < 40 && message == null; i++) {
            jcef.executeJavaScript(report);
            message = messages.poll(500, TimeUnit.MILLISECONDS);
        }
        assertEquals("file:|Local page", message);

        jcef.executeJavaScript("document.getElementById('t').innerText = 'Changed by Java';" + report);
        assertEquals("file:|Changed by Java", messages.poll(10, TimeUnit.SECONDS));

        jcef.stopBrowser();
        String blank = null;
        // Messages still coming from the file page are skipped by looping until one starts with
        // about:.
        for (int i = 0; i < 40 && (blank == null || !blank.startsWith("about:")); i++) {
            jcef.executeJavaScript(report);
            blank = messages.poll(500, TimeUnit.MILLISECONDS);
        }
        assertEquals("about:|", blank);
        assertTrue(jcef.removeMessageRouters());
        assertFalse(jcef.removeMessageRouters());
        CefApp.getInstance().dispose();
    }
}
