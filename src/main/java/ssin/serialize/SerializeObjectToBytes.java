package ssin.serialize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import ssin.util.Log;

/**
 * Java 序列化与字节数组互转，失败返回null
 */
public class SerializeObjectToBytes {

	public static byte[] serializeToBytes(Serializable obj) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			oos.close();
			return baos.toByteArray();
		} catch (Exception e) {
			Log.error(e, SerializeObjectToBytes.class);
			return null;
		}
	}

	public static Serializable deSerializeToObject(byte[] data) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			Serializable obj = (Serializable) ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			Log.error(e, SerializeObjectToBytes.class);
			return null;
		}
	}
}
