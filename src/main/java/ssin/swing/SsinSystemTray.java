/*
 * Wraps the desktop tray in a lazily created shared instance that adds and removes one TrayIcon.
 * The icon image and tool tip come from the public static fields iconImage and toolTip, which are
 * read only in the constructor, so they must be set before the first getInstance call.
 */
package ssin.swing;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.io.IOException;

import javax.imageio.ImageIO;

import ssin.util.Log;

public class SsinSystemTray{
	private static SsinSystemTray instance;

	public static SsinSystemTray getInstance(){

		if(instance==null){
			instance=new SsinSystemTray();
		}
		return instance;
	}

    private TrayIcon  trayIcon1;
	//Check the SystemTray support
	private boolean canSystemTray=false;
	private SystemTray systemTray;
	//托盘上的图标
	public static Image iconImage=null;
	public static String toolTip=null;

	private SsinSystemTray(){
		// Without tray support every method returns early and getTrayIcon1 returns null.
		if (SystemTray.isSupported()) {
			  canSystemTray=true;
		}
		// 不支持托盘时既不取托盘也不建图标（两者都会抛出异常）
		if(!canSystemTray)return;
		//Obtain only one instance of the SystemTray object
		systemTray = SystemTray.getSystemTray();
		try {
			// use the configured icon, otherwise the bundled default image
			if (iconImage != null) {
				trayIcon1=new TrayIcon(iconImage);
			}else{
				trayIcon1=new TrayIcon(ImageIO.read(this.getClass().getResource("/ssin/swing/cog_edit.png")));
			}
			if(toolTip!=null){
				trayIcon1.setToolTip(toolTip);
			}

		} catch (IOException e1) {
			 // If the bundled image cannot be read, trayIcon1 stays null.
			 Log.error(e1,this.getClass());
		}
	}

	public TrayIcon getTrayIcon1() {
		return trayIcon1;
	}

	public void toSystemTray(){
		if(!canSystemTray)return;
		/// add systray icon
		try {
			systemTray.add(trayIcon1);
		} catch (AWTException e) {
			e.printStackTrace();
		}
	}

	public void outSystemTray() {
		if(!canSystemTray)return;
		systemTray.remove(trayIcon1);
	}

}
