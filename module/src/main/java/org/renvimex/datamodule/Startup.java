/*
 * Runs once when the application starts. It loads global settings, devices and the project list
 * into shared static state, starts the loader installs and ohen, then holds this startup thread
 * until loader reports no running jobs. Work that needs the main window is queued with
 * invokeWhenUIReady. That work builds the open-project dialog, turns on
 * ProjectData.OpenProjectWithDialog, enables tag dragging when the saved settings ask for it, and
 * shows the started text in the status bar.
 */
package org.renvimex.datamodule;

import java.util.logging.Logger;

import org.openide.awt.StatusDisplayer;
import org.openide.modules.OnStart;
import org.openide.util.NbBundle;
import org.openide.windows.WindowManager;
import org.renvimex.datamodule.tagpanel.tagDragAction;
import org.renvimex.datamodule.unzipFile.loader;
import org.renvimex.ohen.ohen;

/**
 * Start modulu: platforma ho spusti pri startu aplikace.
 */
@OnStart
public final class Startup implements Runnable {

    private static StatusDisplayer.Message startedMessage;

    @Override
    public void run() {
        final String msg = NbBundle.getMessage(Startup.class, "MSG_Started");
        GlobalData.readData();
        data.createDevices();
        data.projects = data.loadProjects(null);
        //soubory pribalene k modulu, instaluji se do domovske slozky
        loader.createFonts();
        loader.createEffects();
        loader.createOpc();
        loader.createBinary();
        loader.createNodeSources();
        loader.createNodeModules();
        loader.createSounds();
        loader.createAlmType();
        loader.createComponents();
        new ohen().run();
        //otevreny projekt cte rozbalene soubory (zvuky, fonty): pocka, az loader skonci
        while (loader.getRunning() > 0) {
            try {
                // Polls every 100 ms. An interrupt ends the wait, so startup carries on even if
                // loader jobs are still running.
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                break;
            }
        }
        Logger.getLogger(Startup.class.getName()).info(msg);
        WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
            @Override
            public void run() {
                data.createOpenProjectJDialog();
                ProjectData.OpenProjectWithDialog = true;
                if (GlobalData.Data.showTags) {
                    new tagDragAction().setBooleanState(true);
                }
                startedMessage = StatusDisplayer.getDefault().setStatusText(msg, 1);
            }
        });
    }
}
