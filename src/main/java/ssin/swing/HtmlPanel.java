/*
 * Shows HTML pages in a read-only JEditorPane inside a scroll pane that MigLayout docks to fill
 * the panel. Every constructor runs init first, so the editor exists before setUrl loads anything.
 * The URL, resource-path and File overloads all end in JEditorPane.setPage and log IOException
 * instead of throwing it. Activated links load in the same pane; frame links go to the
 * HTMLDocument.
 */
package ssin.swing;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

import net.miginfocom.swing.MigLayout;

import ssin.util.Log;

/**
 * 显示网页资源
 */
public class HtmlPanel extends JPanel {
	private JEditorPane html;

	/**
	 * 通过URL构造，
	 * 
	 * @param page 资源类似于<br>
	 *            file:/F:/workspace/test/bin/ssin/util/Json.java<br>
	 *            jar:file:/F:/workspace/test/JSSIN.jar!/ssin/util/Json.java
	 */
	public HtmlPanel(URL page) {
		init();
		this.setUrl(page);
	}

	public HtmlPanel(String resourcepath) {
		init();
		this.setUrl(resourcepath);
	}

	public HtmlPanel(File file) {
		init();
		setUrl(file);
	}

	public HtmlPanel() {
		init();
	}

	private void init() {
		this.setLayout(new MigLayout());

		html = new JEditorPane();
		html.setEditable(false);
		html.addHyperlinkListener(createHyperLinkListener());

		JScrollPane scroller = new JScrollPane();
		JViewport vp = scroller.getViewport();
		vp.add(html);

		add(scroller, "dock center");
	}

	public void setUrl(URL page) {
		try {
			this.html.setPage(page);
		} catch (IOException e) {
			Log.error(e, this.getClass());
		}
	}

	public void setUrl(String resourcepath) {
		try {
			// Class.getResource resolves a path without a leading "/" relative to this class's
			// package, and returns null when the resource does not exist.
			this.html.setPage(HtmlPanel.class.getResource(resourcepath));
		} catch (IOException e) {
			Log.error(e, this.getClass());
		}
	}

	public void setUrl(File file) {
		try {
			this.html.setPage(file.toURL());
		} catch (IOException e) {
			Log.error(e, this.getClass());
		}
	}

	private HyperlinkListener createHyperLinkListener() {
		return new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					// Frame link events are handed to the HTMLDocument so that only the target
					// frame changes, not the whole pane.
					if (e instanceof HTMLFrameHyperlinkEvent) {
						((HTMLDocument) html.getDocument())
								.processHTMLFrameHyperlinkEvent((HTMLFrameHyperlinkEvent) e);
					} else {
						try {
							html.setPage(e.getURL());
						} catch (IOException ioe) {
							// Here this is the anonymous listener, so the error is logged under
							// the listener's class rather than HtmlPanel.
							Log.error(ioe, this.getClass());
						}
					}
				}
			}
		};
	}

	public static void main(String[] args) throws Exception {
		JFrame frame = new JFrame();
		frame.setSize(800, 600);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Centres the frame after setSize and before it is shown, so the 800x600 size is what gets
		// centred.
		CenterContainer.centerIt(frame, true);

		File file = new File("C:/Downloads/readme_cn.mht");
		HtmlPanel html = new HtmlPanel(file);

		frame.getContentPane().add(html);
		frame.setVisible(true);
	}

}
