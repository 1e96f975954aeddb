/*
 * Animates a component's height down to zero and back with a Swing timer, keeping the height it
 * had before collapsing in a map keyed by component. collapse records that height and shrinks the
 * component, expand removes the record and grows it back, and both run through animate. main only
 * shows a frame with two fixed 200 by 200 panels.
 */
package ssin.swing.animator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * 动画效果
 *
 */
public class SsinSwingAnimator {

    /**
     * Created on the first getInstance call and returned by every later one.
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

    /** 每次动画的步数和每步的毫秒数 */
    public static int STEPS = 10;
    /**
     * STEPS is read on every tick, STEP_MILLIS only when a timer is made; with 10 and 20 an
     * animation lasts about 200 ms.
     */
    public static int STEP_MILLIS = 20;

    // 折叠前的高度，展开时恢复
    private Map<Component, Integer> fullHeights = new HashMap<Component, Integer>();

    /**
     * 折叠
     *
     * @param cmp
     */
    public void collapse(Component cmp) {
        // Only the first collapse records a height, so collapsing again while shrunk keeps the
        // original size.
        if (!fullHeights.containsKey(cmp)) {
            // A component not yet laid out has height 0, so its preferred height is used instead.
            fullHeights.put(cmp, cmp.getHeight() > 0 ? cmp.getHeight() : cmp.getPreferredSize().height);
        }
        animate(cmp, fullHeights.get(cmp), 0);
    }

    /**
     * 展开
     *
     * @param cmp
     */
    public void expand(Component cmp) {
        // Removing the entry makes a later collapse measure again; a component never collapsed is
        // left as it is.
        Integer full = fullHeights.remove(cmp);
        if (full == null) {
            return;
        }
        // Starting from the current height lets an expand begin partway through a collapse.
        animate(cmp, cmp.getHeight(), full);
    }

    // 用 Swing 定时器分 STEPS 步把高度从 from 改到 to，每步重新布局父容器
    private void animate(final Component cmp, final int from, final int to) {
        final int width = cmp.getWidth() > 0 ? cmp.getWidth() : cmp.getPreferredSize().width;
        // The listener is added after construction so it can refer to this timer and stop it.
        final Timer timer = new Timer(STEP_MILLIS, null);
        timer.addActionListener(new ActionListener() {
            private int step = 0;

            public void actionPerformed(ActionEvent e) {
                step++;
                // Multiplying before dividing makes the last step land exactly on to: from 200 to
                // 0 gives 180 at step 1 and 0 at step 10.
                Dimension size = new Dimension(width, from + (to - from) * step / STEPS);
                // Minimum, preferred and maximum are set to the same size so the layout treats the
                // height as fixed.
                cmp.setMinimumSize(size);
                cmp.setPreferredSize(size);
                cmp.setMaximumSize(size);
                if (cmp.getParent() != null) {
                    cmp.getParent().revalidate();
                    cmp.getParent().repaint();
                }
                if (step >= STEPS) {
                    timer.stop();
                }
            }
        });
        timer.start();
    }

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
        mainPanel.add(p1, "width 200!,height 200!,wrap 20");
        mainPanel.add(p2, "width 200!,height 200!,wrap 20");
        frame.setContentPane(mainPanel);
        frame.setVisible(true);
    }
}
