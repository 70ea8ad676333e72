package tonic.gui;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ErrorDisplay
{
    public ErrorDisplay(Component parent, String message, Exception e)
    {
        display(parent, message, e, true);
    }

    public ErrorDisplay(Component parent, String message, Exception e, boolean recommendRestart)
    {
        display(parent, message, e, recommendRestart);
    }

    private void display(Component parent, String message, Exception e, boolean recommendRestart)
    {
        String newLine = System.getProperty("line.separator");
        String stackTrace = "";
        if (e != null) {
            StackTraceElement[] st = e.getStackTrace();
            for (int i = 0; i < st.length; i++) {
                stackTrace += st[i] + newLine;
            }
        }
        String type = e == null ? "" : e.getClass().getName();

        // The text area is put inside a scroll pane so that long
        // messages fit in the dialog.
        String fullMessage = message + newLine + newLine +
            (recommendRestart ?
             "It is recommended that you restart the program." + newLine + newLine :
             "") +
            type + newLine +
            stackTrace;
        JTextArea messageArea = new JTextArea(fullMessage, 10, 40);
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        JScrollPane messageScroll = new JScrollPane(messageArea);
        JOptionPane.showMessageDialog(parent,
            messageScroll,
            "Error",
            JOptionPane.ERROR_MESSAGE);
    }
}
