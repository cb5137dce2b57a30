/*
 * Embeds a Chromium (JCEF) browser in a Swing panel and lets JavaScript and Java exchange
 * messages. One static CefApp is created on the first initializeCefApp call and shared by every
 * instance, while each instance keeps its own client and browser. initializeCefApp must run before
 * addMessageRouter, which uses the client without a null check. The other browser methods do
 * nothing while no browser exists. Registered routers are kept in a list so removeMessageRouters
 * can detach them all.
 */
package org.renvimex.datamodule;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.Timer;

import org.cef.CefApp;
import org.cef.CefClient;
import org.cef.CefSettings;
import org.cef.OS;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefMessageRouter;
import org.cef.handler.CefMessageRouterHandler;

public class MyJCEF {

    /**
     * Non-null only while a revalidate burst is running; the last tick and stopBrowser reset it to
     * null.
     */
    private Timer revalidateTimer = null;
    private int revalidateCountdown = 0;
    /**
     * Static, so CEF startup and instance creation happen once per JVM no matter how many MyJCEF
     * objects exist.
     */
    private static CefApp cefApp = null;

    private CefClient cefClient = null;
    private CefBrowser cefBrowser = null;
    /**
     * Pairs a router with its handler so both can be detached later.
     */
    final class MessageRouterEntry {
        public MessageRouterEntry(CefMessageRouter router, CefMessageRouterHandler handler){
            this.router = router;
            this.handler = handler;
        }

        CefMessageRouter router = null;
        CefMessageRouterHandler handler = null;
    }
    private final List<MessageRouterEntry> routers = new ArrayList<MessageRouterEntry>();

    public void initializeCefApp(JPanel panel, String url) {
        try {
            if (cefApp == null) {
                if (OS.isLinux()) {
                    // Startup runs before getState, so the state check below sees its effect; on
                    // other systems startup is not called here.
                    CefApp.startup(null);
                } else if (OS.isMacintosh()) {
                    String[] args = {""};
                    CefApp.startup(args);
                }
                CefApp.CefAppState state = CefApp.getState();
                // An already initialized CEF is reused through the no-argument getInstance;
                // otherwise the arguments and settings configure its creation.
                if (state != CefApp.CefAppState.INITIALIZED) {
                    ArrayList<String> args = new ArrayList<String>();
                    args.add("--disable-web-security");

                    CefSettings settings = new CefSettings();
                    if (OS.isMacintosh()) {
                        settings.windowless_rendering_enabled = true;
                    } else {
                        // Windowless rendering ends up enabled on macOS and Linux and disabled
                        // elsewhere.
                        settings.windowless_rendering_enabled = OS.isLinux();
                    }                     // Create new cef application
                    cefApp = CefApp.getInstance(args.toArray(new String[args.size()]), settings);
                } else {
                    cefApp = CefApp.getInstance();
                }
                if (ProjectData.DEBUG) {
                    // print the used CEF version to the console
                    CefApp.CefVersion version = cefApp.getVersion();
                    System.out.println("Using:\n" + version);
                }
            }
            // The client is reused across calls, but each call creates a new browser and replaces
            // the cefBrowser reference.
            if (cefClient == null) {
                cefClient = cefApp.createClient();
            }
            if (OS.isMacintosh()) {
                cefBrowser = cefClient.createBrowser(url, false, false);
            } else {
                // offscreen rendering on Linux, transparent browser on Windows/Linux
                cefBrowser = cefClient.createBrowser(url, OS.isLinux(), true);
            }
            if (panel != null) {
                // The panel is cleared so the new browser component is its only child, placed in
                // the center.
                panel.removeAll();
                panel.add(cefBrowser.getUIComponent(), BorderLayout.CENTER);
            }

        } catch (Exception ex) {
            data.printStackTrace(ex);
        }
    }

    public void stopBrowser(){
        // A blank page is loaded first to replace the current page, then any running revalidate
        // burst is stopped.
        loadURL("about:blank");
        if (revalidateTimer!=null){
            try{
                revalidateTimer.stop();
                revalidateTimer.setRepeats(false);
                revalidateTimer=null;
            }catch(Exception ex){}
        }
    }

    public CefClient getClient() {
        return cefClient;
    }

    public void addMessageRouter(String JavaScriptAction, final String JavaScriptCancel, CefMessageRouterHandler handler) {
        CefMessageRouter router = CefMessageRouter.create(new CefMessageRouter.CefMessageRouterConfig(JavaScriptAction, JavaScriptCancel));
        router.addHandler(handler, true);
        // Throws NullPointerException if initializeCefApp has not yet created the client.
        cefClient.addMessageRouter(router);
        this.routers.add(new MessageRouterEntry(router, handler));
    }
    public boolean removeMessageRouters(){
        // Each handler is removed from its router before the router is detached from the client.
        for (MessageRouterEntry entry : this.routers){
            entry.router.removeHandler(entry.handler);
            cefClient.removeMessageRouter(entry.router);
        }
        // Returns true only if at least one router was registered since the last call, so a second
        // call in a row returns false.
        boolean result=!this.routers.isEmpty();
        this.routers.clear();
        return result;
    }

    public void repaint() {
        if (cefBrowser != null && cefBrowser.getUIComponent() != null){
            cefBrowser.getUIComponent().repaint();
        }
    }

    /**
     * Revalidates the browser component five times, every 400 ms.
     */
    public void revalidate() {
        // A call made while a burst is running is ignored rather than restarting the count.
        if (this.revalidateTimer==null){
            // Five ticks at 400 ms revalidate at about 400, 800, 1200, 1600 and 2000 ms, and then
            // the timer stops itself.
            this.revalidateCountdown=5;
            this.revalidateTimer=new Timer(400, new ActionListener(){
                @Override
                public final void actionPerformed(ActionEvent e) {
                    if (ProjectData.DEBUG) System.out.println("......... browserUI.revalidate");
                    if (cefBrowser!=null && cefBrowser.getUIComponent() != null){
                        cefBrowser.getUIComponent().revalidate();
                    }
                    revalidateCountdown--;
                    // After the fifth tick the count reaches 0, and nulling the timer lets the
                    // next revalidate call start a new burst.
                    if (revalidateCountdown<=0){
                        revalidateTimer.stop();revalidateTimer.setRepeats(false);
                        revalidateTimer=null;
                    }
                }
            });
            revalidateTimer.setRepeats(true);
            revalidateTimer.start();
        }
    }

    public void executeJavaScript(String code) {
        if (cefBrowser != null){
            // The current page URL is passed as the script's source URL, with 0 as the starting
            // line.
            cefBrowser.executeJavaScript(code, cefBrowser.getURL(), 0);
        }
    }

    public void loadURL(String url) {
        if (cefBrowser != null){
            cefBrowser.loadURL(url);
        }
    }

}
