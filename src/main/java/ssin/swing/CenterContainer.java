/*
 * Moves a container so that it sits centred on the screen or on its parent, using sizes read at
 * call time. All working values are static fields overwritten on every call.
 */
package ssin.swing;

import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.Toolkit;

/**
 * 自动将窗口、对话框等居中显示在屏幕的中央或父容器的中央。
 */
public class CenterContainer {

	private static int parentWidth, parentHeight;

	private static int parentX, parentY;

	private static int ownWidth, ownHeight;

	private static int ownX, ownY;

	private static Toolkit toolkit;

	/**
	 * 自动将窗口、对话框等居中显示在屏幕的中央或父容器的中央。
	 * 
	 * @param container_in 必须，要居中的容器
	 * @param centerToScreen 必须，如果要将 container_in居中到屏幕上 就置为true，居中到父容器就置为false
	 */
	public static void centerIt(Container container_in, boolean centerToScreen) {

		toolkit = Toolkit.getDefaultToolkit();

		parentX = 0;
		parentY = 0;

		try {
			parentWidth = toolkit.getScreenSize().width;
			parentHeight = toolkit.getScreenSize().height;
		} catch (HeadlessException he) {
			System.out.println("Get Screen Size Error,Null Graphics.");
			// Without a display, the whole JVM exits with status 1 instead of throwing.
			System.exit(1);
		}

		if (!centerToScreen) {

			// If there is no parent, the screen size and origin (0,0) set above stay in use, even
			// when centerToScreen is false.
			if (container_in.getParent() != null) {
				parentX = container_in.getParent().getX();
				parentY = container_in.getParent().getY();
				parentWidth = container_in.getParent().getWidth();
				parentHeight = container_in.getParent().getHeight();
			}

		}

		// box main container origin position

		ownWidth = container_in.getWidth();
		ownHeight = container_in.getHeight();

		// Example: a 1920-wide screen and an 800-wide window give x = (1920 - 800) / 2 = 560. A
		// window larger than its parent gets a negative offset.
		ownX = (parentWidth - ownWidth) / 2 + parentX;
		ownY = (parentHeight - ownHeight) / 2 + parentY;

		container_in.setLocation(ownX, ownY);

	}

}
