/*
 * A JSpinner over a SpinnerDateModel whose editor shows dates in a given pattern; getDate and
 * setDate go through the model, while getText returns the editor's displayed text.
 */
package ssin.swing.date;

import java.awt.Color;
import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * 简单日期选择组件
 *
 */
public class SsinDateSpinner extends JSpinner {
    private SpinnerDateModel dateModel = new SpinnerDateModel();
    private DateEditor editor;

    public SsinDateSpinner() {
        setModel(dateModel);
        // The default pattern shows date, hours and minutes, and typing is turned off so the value
        // changes only through the spinner.
        editor = new DateEditor(this, "yyyy-MM-dd HH:mm");
        editor.getTextField().setEditable(false);
        editor.getTextField().setBackground(Color.white);
        setEditor(editor);
    }

    public SsinDateSpinner(String format, boolean editable) {
        setModel(dateModel);
        editor = new DateEditor(this, format);
        editor.getTextField().setEditable(editable);
        editor.getTextField().setBackground(Color.white);
        setEditor(editor);
    }

    public String getText() {
        return editor.getTextField().getText();
    }

    public Date getDate() {
        return dateModel.getDate();
    }

    public void setDate(Date d) {
        dateModel.setValue(d);
    }
}
