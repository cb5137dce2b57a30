/*
 * Drives the cron builder window on the Swing thread. It opens the widget for a target text field
 * and edits each of the six tabs. On each tab it checks both the seven-field expression and the
 * five-field expression produced. It then waits for the next-runs table to fill, and confirms that
 * OK copies the five-field form into the target while Cancel only hides the window.
 */
package com.jaltatro.cronMaker.swing;

import static org.junit.jupiter.api.Assertions.*;

import com.jaltatro.cronMaker.domain.CronFormat;
import com.jaltatro.cronMaker.swing.exception.InvalidMinutesEntryException;

import java.awt.Container;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.renvimex.datamodule.tagpanel.TagPanelWindowTest;

class CronMakerWindowTest {

    /**
     * Delegates to TagPanelWindowTest.find, so both tests locate components the same way.
     */
    static <T extends java.awt.Component> List<T> find(Container c, Class<T> type) {
        return TagPanelWindowTest.find(c, type);
    }

    /**
     * Returns {seven-field form, five-field form} for whichever tab is selected.
     */
    static String[] cron(CronMakerWidget w) {
        CronFormat c = w.getCronExpression();
        return new String[]{c.getCronFormattedString(), c.getCronFormattedString2()};
    }

    /**
     * Clicks every button whose text matches, not just the first one.
     */
    static void button(Container c, String text) {
        for (JButton b : find(c, JButton.class)) {
            if (b.getText().equals(text)) {
                b.doClick();
            }
        }
    }

    @Test
    void buildsExpressionsOnEveryTabAndHandsThemOut() throws Exception {
        JTextField target = new JTextField();
        AtomicReference<CronMakerWidget> ref = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> ref.set(CronMakerWidget.showScreen(target)));
        CronMakerWidget w = ref.get();
        JFrame frame = (JFrame) w.getParent().getComponent();
        assertEquals("Cron Based Scheduler", frame.getTitle());
        assertTrue(frame.isVisible());
        JTabbedPane tabs = find(w.getComponent(), JTabbedPane.class).get(0);
        assertEquals(6, tabs.getTabCount());
        // The window opens on the monthly tab, at index 4.
        assertEquals(4, tabs.getSelectedIndex());

        SwingUtilities.invokeAndWait(() -> {
            Container minutes = (Container) tabs.getComponentAt(0);
            tabs.setSelectedIndex(0);
            find(minutes, JTextField.class).get(0).setText("5");
            assertArrayEquals(new String[]{"0 0/5 * 1/1 * ? *", "*/5 * * * *"}, cron(w));
            // A non-number in the minutes field makes getCronExpression throw; the field is then
            // set back to 5 so it holds a valid value again.
            find(minutes, JTextField.class).get(0).setText("x");
            assertThrows(InvalidMinutesEntryException.class, () -> w.getCronExpression());
            find(minutes, JTextField.class).get(0).setText("5");

            tabs.setSelectedIndex(1);
            assertArrayEquals(new String[]{"0 0 0/1 1/1 * ? *", "0 */1 * * *"}, cron(w));

            Container daily = (Container) tabs.getComponentAt(2);
            tabs.setSelectedIndex(2);
            // The second radio button picks weekdays. Combo indexes 8 and 30 give hour 8 and
            // minute 30, so runs fall at 08:30 from Monday to Friday.
            find(daily, JRadioButton.class).get(1).setSelected(true);
            find(daily, JComboBox.class).get(0).setSelectedIndex(8);
            find(daily, JComboBox.class).get(1).setSelectedIndex(30);
            assertArrayEquals(new String[]{"0 30 8 ? * MON-FRI *", "30 8 * * 1,2,3,4,5"}, cron(w));

            Container weekly = (Container) tabs.getComponentAt(3);
            tabs.setSelectedIndex(3);
            // Checking the third box adds Wednesday; Monday is already checked, which gives
            // MON,WED.
            find(weekly, JCheckBox.class).get(2).setSelected(true);
            assertArrayEquals(new String[]{"0 0 12 ? * MON,WED *", "0 12 * * 1,3"}, cron(w));

            Container monthly = (Container) tabs.getComponentAt(4);
            tabs.setSelectedIndex(4);
            find(monthly, JTextField.class).get(0).setText("15");
            assertArrayEquals(new String[]{"0 0 12 15 1/1 ? *", "0 12 15 */1 *"}, cron(w));
            // The second radio button switches to a weekday-of-month rule, MON#1, meaning the
            // first Monday.
            find(monthly, JRadioButton.class).get(1).setSelected(true);
            assertArrayEquals(new String[]{"0 0 12 ? 1/1 MON#1 *", "0 12 * */1 1"}, cron(w));

            tabs.setSelectedIndex(5);
            assertArrayEquals(new String[]{"0 0 12 1 1 ? *", "0 12 1 1 *"}, cron(w));
        });

        JTable runs = find(w.getComponent(), JTable.class).get(0);
        // The table fills in the background, so the test polls up to 50 times at 100 ms, about 5 s
        // in all, for its 50 rows.
        for (int i = 0; i < 50 && runs.getRowCount() < 50; i++) {
            Thread.sleep(100);
        }
        assertEquals(50, runs.getRowCount());
        // convCronString holds the five-field form of the last tab built, which is the yearly one.
        assertEquals("0 12 1 1 *", w.convCronString);
        SwingUtilities.invokeAndWait(() -> button(w.getComponent(), "OK"));
        assertEquals("0 12 1 1 *", target.getText());
        assertFalse(frame.isVisible());

        // A null target still opens a window, and Cancel only hides it.
        SwingUtilities.invokeAndWait(() -> ref.set(CronMakerWidget.showScreen(null)));
        JFrame second = (JFrame) ref.get().getParent().getComponent();
        SwingUtilities.invokeAndWait(() -> button(ref.get().getComponent(), "Cancel"));
        assertFalse(second.isVisible());
    }
}
