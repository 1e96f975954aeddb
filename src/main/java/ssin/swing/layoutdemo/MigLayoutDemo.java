/*
 * Builds a fixed-size demo frame of bordered MigLayout panels: a form with a combo box and two
 * buttons, a form with a radio group, a grid of check boxes, a progress bar, a slider and a panel
 * that skips background painting. Listeners print choices to standard output or write into the
 * name field, and the first button steps the progress bar. The fields hold the components that
 * listeners reach across panels.
 */
package ssin.swing.layoutdemo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import ssin.swing.CenterContainer;
import ssin.swing.MessageUtil;

public class MigLayoutDemo extends JFrame {
    private ButtonGroup group;
    private ButtonGroup group2;
    /**
     * Assigned late in init, after the first button's listener that uses it; that listener runs
     * only on a click, so the field is set by then.
     */
    private JProgressBar jProgressBar1;
    private JTextField jTextField_Name;

    /**
     * setVisible comes last so the frame appears with its contents, size and icon already applied.
     */
    public MigLayoutDemo() {
        init();
        setTitle("MigLayoutDemo");
        setSize(300, 800);
        CenterContainer.centerIt(this, true);
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.setIconImage(MessageUtil.getInstance().getImage("/resources/icons/cog_edit.png"));
        setResizable(false);
        setVisible(true);
    }

    private void init() {
        JPanel p = new JPanel(new MigLayout());
        // In MigLayout a trailing ! fixes a size, and wrap 15 ends the row with a 15 pixel gap
        // before the next.
        p.add(new JLabel("姓名："), "width 40!");
        jTextField_Name = new JTextField();
        p.add(jTextField_Name, "width 200!,wrap 15");

        p.add(new JLabel("性别："));
        p.add(new JTextField(), "wrap 15,grow");

        p.add(new JLabel("性别："));
        JComboBox combo1 = new JComboBox();
        combo1.addItem("ccc");
        combo1.addItem("bbb");
        combo1.addItem("ddd");
        // The selection is set before the listener is attached, so nothing is printed at startup.
        combo1.setSelectedItem("ddd");
        combo1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JComboBox combo = (JComboBox) e.getSource();
                System.out.println(combo.getSelectedItem());
            }
        });
        p.add(combo1, "grow,wrap 15");

        JButton b1 = new JButton("按钮1");
        b1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Adds 5 per click and wraps to 0 at the maximum: from 95 a click gives 100, which
                // equals the maximum of 100 and resets to 0; the name field then shows the new
                // value.
                jProgressBar1.setValue(jProgressBar1.getValue() + 5);
                if (jProgressBar1.getValue() >= jProgressBar1.getMaximum()) {
                    jProgressBar1.setValue(0);
                }
                jTextField_Name.setText(String.valueOf(jProgressBar1.getValue()));
            }
        });
        // split 2 with span 2 places this button and the next one together in a single cell
        // spanning both columns.
        p.add(b1, "split 2,span 2,align center");
        JButton b2 = new JButton("按钮2",
                MessageUtil.getInstance().getImageIcon("/resources/icons/kaoqin.gif"));
        b2.setMargin(new Insets(0, 0, 0, 0));
        b2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // group is assigned later in init but is already filled when a click runs this;
                // the loop stops at the first selected radio, and radio3 is selected from the
                // start.
                Enumeration els = group.getElements();
                while (els.hasMoreElements()) {
                    JRadioButton radio = (JRadioButton) els.nextElement();
                    if (radio.isSelected()) {
                        System.out.println(radio.getText());
                        break;
                    }
                }
            }
        });
        p.add(b2);
        p.setBorder(MessageUtil.getInstance().getFormSet("个人资料"));

        JPanel p2 = new JPanel(new MigLayout());
        p2.add(new JLabel("姓名："), "width 40!");
        p2.add(new JTextField(), "width 200!,wrap 15");
        p2.add(new JLabel("性别："));
        p2.add(new JTextField(), "wrap 15,grow");
        JPanel radionP = new JPanel(new MigLayout());
        group = new ButtonGroup();
        // Container.add returns the added component, so each radio is placed in the panel and
        // joined to the group in one statement.
        group.add((JRadioButton) radionP.add(new JRadioButton("radio1")));
        group.add((JRadioButton) radionP.add(new JRadioButton("radio2")));
        // radio3 is added on its own because it is preselected and carries wrap 5, which splits
        // the radios into two rows of three.
        JRadioButton radio3 = new JRadioButton("radio3");
        radio3.setSelected(true);
        group.add(radio3);
        radionP.add(radio3, "wrap 5");
        group.add((JRadioButton) radionP.add(new JRadioButton("radio4")));
        group.add((JRadioButton) radionP.add(new JRadioButton("radio5")));
        group.add((JRadioButton) radionP.add(new JRadioButton("radio6")));
        radionP.setBorder(MessageUtil.getInstance().getFormSet("单项选择"));
        p2.add(radionP, "split 2,span 2");

        p2.setBorder(MessageUtil.getInstance().getFormSet("详细信息"));

        JPanel p3 = new JPanel(new MigLayout());
        p3.add(new JCheckBox("测试1"));
        p3.add(new JCheckBox("测试2"));
        JCheckBox ck = new JCheckBox("测试3");
        ck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JCheckBox aJCheckBox = (JCheckBox) e.getSource();
                System.out.println(aJCheckBox.isSelected());
            }
        });
        p3.add(ck, "wrap 5");
        p3.add(new JCheckBox("测试4"));
        p3.add(new JCheckBox("测试5"));
        p3.add(new JCheckBox("测试6"));

        p3.setBorder(MessageUtil.getInstance().getFormSet("多项选择"));

        JPanel p4 = new JPanel(new MigLayout());
        // Orientation 0 is JProgressBar.HORIZONTAL, with a range of 0 to 100.
        jProgressBar1 = new JProgressBar(0, 0, 100);
        jProgressBar1.setBackground(Color.white);
        jProgressBar1.setForeground(Color.red);
        p4.add(jProgressBar1, "grow,width 200!");


        JPanel p5 = new JPanel(new MigLayout());
        // Range 0 to 100 starting at 20, with labeled major ticks every 10 and minor ticks every
        // 5.
        JSlider jSlider1 = new JSlider(JSlider.HORIZONTAL, 0, 100, 20);
        jSlider1.setPaintTicks(true);
        jSlider1.setMajorTickSpacing(10);
        jSlider1.setMinorTickSpacing(5);
        jSlider1.setPaintLabels(true);
        jSlider1.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                JSlider aJSlider = (JSlider) e.getSource();
                // Every value change, including during a drag, overwrites the name field.
                jTextField_Name.setText("数量：" + aJSlider.getValue());

            }
        });

        p5.add(jSlider1, "grow,width 200!");


        // The empty paintComponent stops the panel from painting its own background.
        JPanel p6 = new JPanel(new MigLayout()) {
            protected void paintComponent(Graphics g) {
            }
        };
        p6.add(new JLabel("系统信息..."), "gaptop 50");

        JPanel main = new JPanel(new MigLayout());
        main.add(p, "wrap");
        main.add(p2, "wrap");
        main.add(p3, "grow,wrap");
        main.add(p4, "wrap,grow");
        main.add(p5, "wrap,grow");
        main.add(p6, "wrap,grow,height 80!");
        setContentPane(main);

    }

    public static void main(String[] args) {
        new MigLayoutDemo();
    }
}
