/*
 * Two tests run real NetBeans windows and dialogs. One docks and opens a view window so that the
 * memory-variable lookup can find it. The other builds a project folder by hand from JSON files,
 * loads it while the open-project dialog is enabled, and checks that every part of the project
 * data was filled. Each test writes into its own folder from ProjectDataTest.newProjectDir, so
 * they share no files. The static ProjectData.OpenProjectWithDialog flag set in the second test is
 * never reset, so it stays set for later tests in the same JVM.
 */
package org.renvimex.datamodule;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;
import org.renvimex.datamodule.project.Project;

class OpenProjectWindowTest {

    // the view window of the view editor, which reads the view's memory variables
    public static class svgviewTopComponent extends TopComponent {
    }

    @Test
    void shownViewOffersItsMemoryVariables() throws Exception {
        File dir = ProjectDataTest.newProjectDir("Memory");
        // Each line of the .mem file has a prefix before the semicolon. The assertions below
        // expect the M line under false and the MS line under true.
        FileUtils.writeStringToFile(new File(dir, "main.svg.mem"), "M;Counter\nMS;Text1\n", "UTF-8");
        svgviewTopComponent view = new svgviewTopComponent();
        // The client property is set to main, the base name of the .mem file written above.
        view.putClientProperty("jmeno", "main");
        // Docking and opening run on the event thread through invokeAndWait, so the window has
        // been opened before the loop starts, though it may not be showing yet.
        SwingUtilities.invokeAndWait(() -> {
            WindowManager.getDefault().findMode("editor").dockInto(view);
            view.open();
        });
        // Polls for up to 50 × 100 ms = 5 s until the view is showing. On timeout the loop ends
        // quietly and the assertions decide the outcome.
        for (int i = 0; i < 50 && !view.isShowing(); i++) {
            Thread.sleep(100);
        }
        Project project = new Project(dir.getPath(), Project.TypeProject);
        assertEquals(Arrays.asList("Counter"), tagStuff.getVariablesMemory(false, project));
        assertEquals(Arrays.asList("Text1"), tagStuff.getVariablesMemory(true, project));
    }

    @Test
    void handMadeProjectOpensWithDialog() throws Exception {
        File dir = ProjectDataTest.newProjectDir("Hand");
        FileUtils.writeStringToFile(new File(dir, "setting.json"), "{\"projectID\":\"P1\"}", "UTF-8");
        // There are two connections: PLC1 with plcType 0 and OPC1 with plcType 9. The assertions
        // count only OPC1 among the OPC connections and find no PLC2.
        FileUtils.writeStringToFile(new File(dir, "connections.json"),
                "[{\"spojPlc\":{\"alias\":\"PLC1\",\"ip\":\"127.0.0.1\",\"port\":502,\"plcType\":0}},"
                + "{\"spojPlc\":{\"alias\":\"OPC1\",\"plcType\":9}}]", "UTF-8");
        FileUtils.writeStringToFile(new File(dir, "views.json"), "[{\"name\":\"main\"}]", "UTF-8");
        FileUtils.writeStringToFile(new File(dir, "scripts.json"), "{\"variablesScript\":[{\"name\":\"Table1\"}]}", "UTF-8");
        FileUtils.writeStringToFile(new File(dir, "datalogs.json"), "{\"datalogs\":[{\"id\":1,\"name\":\"Temperatures\"}]}", "UTF-8");
        File font = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
        // The font is copied only when this system path exists, so the fonts check at the end
        // expects the copy to exist exactly when the source did.
        if (font.exists()) {
            FileUtils.copyFile(font, new File(dir, "Scripts/UserFiles/Project-Font.ttf"));
        }

        // The dialog must exist before the flag is set and the listener is attached, because
        // loading the project shows it.
        data.createOpenProjectJDialog();
        ProjectData.OpenProjectWithDialog = true;
        // An AtomicBoolean is used because componentShown runs on the event thread while the test
        // thread reads the value.
        AtomicBoolean shown = new AtomicBoolean();
        data.openProjectJDialog.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                shown.set(true);
            }
        });

        Project project = new Project(dir.getPath(), Project.TypeProject);
        ProjectData pd = project.getData();
        // Queuing an empty task and waiting for it drains the event queue, so any componentShown
        // posted during loading has run before the checks.
        SwingUtilities.invokeAndWait(() -> {
        });
        assertTrue(shown.get());
        // The dialog was shown during loading and is hidden again by the time getData returns.
        assertFalse(data.openProjectJDialog.isVisible());
        assertEquals("P1", pd.settings.projectID);
        assertEquals("127.0.0.1", pd.getSpoj("PLC1").spojPlc.ip);
        assertNull(pd.getSpoj("PLC2"));
        assertEquals(1, pd.getSpojeniOPC().size());
        assertEquals("main", pd.obrazovky.get(0).name);
        assertEquals("Table1", pd.scripts.variablesScript.get(0).name);
        // datalogsIndex gives the position of a datalog by name, here 0, and -1 for a name no
        // datalog has.
        assertEquals(0, pd.datalogsIndex("Temperatures"));
        assertEquals(-1, pd.datalogsIndex("Pressures"));
        assertTrue(pd.isWritable);
        // The test never writes colors.css or Ubuntu-R.ttf, so loading the project must create
        // them.
        assertTrue(new File(dir, "colors.css").exists());
        assertTrue(new File(dir, "Scripts/UserFiles/Ubuntu-R.ttf").length() > 0);
        // The copied font is expected under the lower-case name project-font.ttf in the temporary
        // fonts directory.
        assertEquals(font.exists(), new File(data.getFontsTmpDir(), "project-font.ttf").exists());
        // A second getData returns the same instance instead of reading the project again.
        assertSame(pd, project.getData());
    }
}
