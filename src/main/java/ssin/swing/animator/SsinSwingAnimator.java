package ssin.swing.animator;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * 动画效果
 *
 */
public class SsinSwingAnimator {

    /**
     * Created on first call to getInstance, then reused for every later call.
     */
    private static SsinSwingAnimator instance = null;

    public static SsinSwingAnimator getInstance() {
        if (instance == null) {
            instance = new SsinSwingAnimator();
        }
        return instance;
    }

    private SsinSwingAnimator() {

    }

    /**
     * 折叠
     *
     * @param cmp
     */
    public void collapse(Component cmp) {

    }

    /**
     * 展开
     *
     * @param cmp
     */
    public void expand(Component cmp) {

    }

    /**
     * Demo window: two fixed 200x200 panels stacked vertically, since each one ends its row.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.setTitle("ddfdfd");
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.setSize(600, 600);
        JPanel mainPanel = new JPanel(new MigLayout());
        JPanel p1 = new JPanel();
        p1.add(new JLabel("aaaaaaaaaaaaaaa"));
        JPanel p2 = new JPanel();
        p2.add(new JLabel("bbbbbbbbbbbbbb"));
        // "200!" fixes min, preferred and max size; "wrap 20" ends the row with a 20px gap.
        mainPanel.add(p1, "width 200!,height 200!,wrap 20");
        mainPanel.add(p2, "width 200!,height 200!,wrap 20");
        frame.setContentPane(mainPanel);
        frame.setVisible(true);
    }
}
