/*
 * A JSpinner over a SpinnerDateModel that shows only hours and minutes; the date part is always
 * taken as today, both when reading the value and when setting a time string.
 */
package ssin.swing.date;

import java.awt.Color;
import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

import ssin.util.DateProcess;

/**
 * 简单时间选择组件
 *
 */
public class SsinTimeSpinner extends JSpinner {

    private SpinnerDateModel dateModel = new SpinnerDateModel();
    private DateEditor editor;

    public SsinTimeSpinner() {
        setModel(dateModel);
        editor = new DateEditor(this, "HH:mm");
        editor.getTextField().setEditable(false);
        editor.getTextField().setBackground(Color.white);
        setEditor(editor);
    }

    public String getText() {
        return editor.getTextField().getText();
    }

    public Date getDate() {
        String curDate = DateProcess.toString(new Date(), "yyyy-MM-dd");
        // Rebuilds the value from today's date and the shown HH:mm text, so the date part held in
        // the model is dropped.
        return DateProcess.toDate(curDate + " " + editor.getTextField().getText(), "yyyy-MM-dd HH:mm");
    }

    public void setDate(Date d) {
        dateModel.setValue(d);
    }

    /**
     * 设置时间HH:mm 如 08:12
     *
     * @param time
     */
    public void setTime(String time) {
        String curDate = DateProcess.toString(new Date(), "yyyy-MM-dd");
        // For example "08:12" becomes today's date at 08:12, parsed by DateProcess with the
        // combined pattern.
        Date d = DateProcess.toDate(curDate + " " + time, "yyyy-MM-dd HH:mm");
        dateModel.setValue(d);
    }

}
