/*
 * A lazily created singleton that lists this machine's MAC addresses. It runs "ipconfig/all"
 * through cmd.exe and keeps the values from lines labelled as physical addresses, in either
 * Chinese or English. The first call to getMacs or hasMac runs init, which fills the cached macs
 * array and logs it through showMACs. The main method is unrelated to addresses; it round-trips
 * sample text through SsinEncryptor and SsinDecryptor.
 */
package ssin.security;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import ssin.util.Log;

public class MacAddr {

	/**
	 * Created on the first getInstance call and shared by every caller afterwards.
	 */
	private static MacAddr instance = null;
	private String[] macs;

	public static MacAddr getInstance() {
		if (instance == null) {
			instance = new MacAddr();
		}
		return instance;
	}

	private MacAddr() {
	}

	/**
	 * Set to true at the end of init even after an exception, so the command runs at most once
	 * unless init is called directly.
	 */
	private boolean inited = false;

	public void init() {
		try {
			Process p = Runtime.getRuntime().exec("cmd.exe /c ipconfig/all");
			BufferedReader br = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			String line = null;
			List<String> iplist = new ArrayList<String>();
			List<String> maclist = new ArrayList<String>();
			while ((line = br.readLine()) != null) {
				// Requiring indexOf to be greater than 0 means the label must be indented, as it
				// is in ipconfig output; the value is taken after the first colon.
				if (line.indexOf("物理地址") > 0 || line.indexOf("Physical Address") > 0) {
					int index = line.indexOf(':');
					String mac = line.substring(index + 1, line.length());
					mac = mac.trim();
					// Seventeen characters fit six two-digit groups with five separators, for
					// example 00-1A-2B-3C-4D-5E; other lengths are dropped.
					if (mac.length() == 17)
						maclist.add(mac);
				}

			}
			// When no line matches, macs keeps its earlier value, which is null on the first run.
			if (maclist.size() > 0) {
				int size = maclist.size();
				macs = new String[size];
				for (int i = 0; i<size; i++)
					macs[i] = new String(maclist.get(i));
			}
			maclist.clear();
			iplist.clear();
			maclist = null;
			iplist = null;
			br.close();
			p.destroy();
			p = null;
		} catch (Exception e) {
			Log.error(e, getClass());

			inited = false;
		}

		showMACs();
		inited = true;
	}

	public String[] getMacs() {
		if (!inited)
			init();
		return macs;
	}

	
	/**
	 * Compares with exact, case-sensitive equality, so the caller must use the same separators and
	 * letter case that ipconfig prints.
	 */
	public boolean hasMac(String mac) {
		if (!inited)
			init();
		if (macs == null || macs.length ==0)
			return false;
		for (int i = 0; i < macs.length; i++) {
			if (macs[i].equals(mac))
				return true;
		}
		return false;
	}
	
	public void showMACs() {
		if (macs != null && macs.length > 0) {
			Log.info("find Physical Address  " +macs.length+" : ", getClass());
			for (int i = 0; i < macs.length; i++) {
				Log.info((i + 1) +"："+ macs[i], getClass());
			}
		}
	}
	
	public static void main(String[] args) {
		String mingwen = "plaintextdemo";
		byte[] oriData = mingwen.getBytes();
		byte[] encryptData = null;
		byte[] decryptData = null;
		
		System.out.println(SsinEncryptor.md5(mingwen));
		System.out.println(SsinEncryptor.byte2hex(SsinEncryptor.md5Digest(mingwen.getBytes())));
		
		System.out.println("====test DES===========");
		encryptData = SsinEncryptor.des(oriData);
		decryptData = SsinDecryptor.des(encryptData);
		System.out.println(new String(decryptData));
		
		System.out.println("====test AES===========");
		encryptData = SsinEncryptor.aes(oriData);
		decryptData = SsinDecryptor.aes(encryptData);
		System.out.println(new String(decryptData));
		
		System.out.println("====test RSA private===========");
		encryptData = SsinEncryptor.rsaPri(oriData);
		decryptData = SsinDecryptor.rsaPub(encryptData);
		System.out.println(new String(decryptData));
		
		System.out.println("====test RSA public===========");
		encryptData = SsinEncryptor.rsaPub(oriData);
		decryptData = SsinDecryptor.rsaPri(encryptData);
		System.out.println(new String(decryptData));
	}

}
