/*
 * Holds incoming bytes in a ring and cuts them back out as messages. append writes at the end and
 * the fetch methods remove from the front, each of them locking on the backing array. fetch9XML
 * cuts a frame made of a 9-character header plus a body. The header's first character gives the
 * frame's kind and its last four give the body length. fetchFirstStr cuts up to a delimiter. When
 * a message is still incomplete, both return null and leave it buffered for a later call after
 * more appends.
 */
package ssin.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Circular byte buffer. Bytes are written at pointEnd and read from pointBegin, and both wrap to 0
 * at buffer.length. Equal pointers mean the buffer is empty, so it holds at most buffer.length - 1
 * bytes: appending to a full buffer drops the oldest byte.
 */
public class SsinByteBuffer {
	/**
	 * Also the lock object for every append and fetch; it is replaced only in a constructor, so
	 * the lock stays the same for the buffer's life.
	 */
	private byte[] buffer = new byte[1024 * 60];
	private int pointEnd = 0;
	private int pointBegin = 0;

	private byte[] validHeadArray = new byte[] { '1', '2', '3', '4' };

	public SsinByteBuffer() {
	}

	public SsinByteBuffer(int bufSize) {
		buffer = new byte[bufSize];
	}

	/**
	 * Adds the wrapped part when the write pointer is behind; with length 10, begin 7 and end 2 it
	 * gives 10 - 7 + 2 = 5.
	 */
	public int getDataSize() {
		if (pointBegin == pointEnd)
			return 0;

		if (pointEnd > pointBegin)
			return (pointEnd - pointBegin);
		else if (pointEnd < pointBegin)
			return (buffer.length - pointBegin + pointEnd);
		return 0;
	}

	public void append(byte dt) {
		synchronized (buffer) {
			buffer[pointEnd] = dt;
			++pointEnd;

			if (pointEnd == buffer.length) {
				pointEnd = 0;
			}
			if (pointEnd == pointBegin) {
				dropOldest();
			}
		}
	}

	// 写满时丢掉最早的一个字节，否则两指针相等就成了"空"
	private void dropOldest() {
		++pointBegin;
		if (pointBegin == buffer.length) {
			pointBegin = 0;
		}
	}

	public void append(byte[] data) {
		synchronized (buffer) {
			for (int i = 0; i < data.length; i++) {
				buffer[pointEnd] = data[i];
				++pointEnd;

				if (pointEnd == buffer.length) {
					pointEnd = 0;
				}
				if (pointEnd == pointBegin) {
					dropOldest();
				}
			}
		}
	}

	/**
	 * Returns min(dataLen, stored) bytes from the front, and an empty array when nothing is
	 * stored; dataLen 0 returns an empty array and consumes nothing.
	 */
	public byte[] fetch(int dataLen) {
		synchronized (buffer) {
			int dataSize = getDataSize();

			if (dataSize == 0) {
				return new byte[0];
			}
			if (pointBegin == pointEnd)
			{
				return new byte[0];
			}

			byte[] bytes = new byte[((dataLen > dataSize) ? dataSize : dataLen)];

			if (pointEnd > pointBegin)
			{
				for (int i = 0; i < bytes.length; i++) {
					bytes[i] = buffer[pointBegin];
					++pointBegin;
				}

				// Once drained, both pointers return to 0, so new data starts at the array's
				// beginning.
				if (pointBegin == pointEnd)
				{
					pointBegin = 0;
					pointEnd = 0;
				}

				return bytes;
			} else if (pointEnd < pointBegin)
			{
				for (int i = 0; i < bytes.length; i++) {
					bytes[i] = buffer[pointBegin];

					++pointBegin;

					if (pointBegin == buffer.length) {
						pointBegin = 0;
					}
				}

				if (pointBegin == pointEnd)
				{
					pointBegin = 0;
					pointEnd = 0;
				}

				return bytes;
			}

			return new byte[0];
		}

	}

	private boolean isTwoBytesEqual(byte[] b1, byte[] b2) {
		if (b1.length != b2.length)
			return false;

		for (int i = 0; i < b1.length; i++) {
			if (b1[i] != b2[i]) {
				return false;
			}
		}

		return true;
	}

	private boolean isByteInArray(byte b, byte[] array) {
		for (int i = 0; i < array.length; i++) {
			if (b == array[i]) {
				return true;
			}
		}

		return false;
	}

	public byte[] fetch9XML() {
		synchronized (buffer) {

			if (getDataSize() == 0) {
				return null;
			}

			// skip bytes until a valid head type character is found
			while (!isByteInArray(buffer[pointBegin], validHeadArray)) {
				pointBegin++;
				if (pointBegin == buffer.length) {
					pointBegin = 0;
				}
				if (getDataSize() == 0) {
					break;
				}
			}

			int tmpBegin = pointBegin;

			if (getDataSize() < 9)
			{
				return null;
			}

			byte[] xmlSizeBytes = new byte[9];

			// Peeks through a copy of the read pointer, so nothing is consumed until the frame's
			// fate is known.
			for (int i = 0; i < xmlSizeBytes.length; i++) {
				xmlSizeBytes[i] = buffer[tmpBegin];

				++tmpBegin;
				if (tmpBegin == buffer.length) {
					tmpBegin = 0;
				}
			}

			String xmlSizeStr = new String(xmlSizeBytes);
			Log.debug("Received Head String: " + xmlSizeStr);
			int headType = Integer.parseInt(xmlSizeStr.substring(0, 1));
			if (headType == 4) {
				Log.debug("the head is heartthrob 0x04");
				// Kind 4 has no body, so exactly its 9 header bytes are consumed.
				return fetch(9);
			}

			if (xmlSizeStr.length() < 9) {
				Log.debug("head is not valid =" + xmlSizeStr);
				return fetch(9);
			}

			int xmlLength;
			try {
				// Characters 5 to 8 hold the body length in decimal; for the header 100000012 this
				// is 12, so the whole frame is 21 bytes.
				xmlLength = Integer.parseInt(xmlSizeStr.substring(5, 9));
			} catch (NumberFormatException e) {
				Log.debug("xmlLength is not valid =" + xmlSizeStr.substring(5, 9));
				return fetch(9);
			}

			// The frame must fit in at most buffer.length - 1 stored bytes; a bad length consumes
			// only the 9 header bytes, so scanning resumes after them.
			if (xmlLength <= 0 || xmlLength + 9 >= buffer.length) {
				Log.debug("xmlLength is not valid =" + xmlLength);
				return fetch(9);
			}

			if (getDataSize() < xmlLength + 9) {
				return null;
			}

			return fetch(xmlLength + 9);
		}
	}

	/**
	 * Returns everything through the first occurrence of str, compared as bytes in the platform
	 * default charset, or null with nothing consumed; for buffered ab;cd and str ; it returns the
	 * 3 bytes ab;.
	 */
	public byte[] fetchFirstStr(String str) {
		synchronized (buffer) {
			int curSize = getDataSize();
			if (curSize == 0) {
				return null;
			}

			int tmpBegin = pointBegin;

			List<Byte> listtmp = new ArrayList<Byte>();
			// Copies the stored bytes into a linear array so the search needs no wrap handling.
			while (true) {
				listtmp.add(buffer[tmpBegin]);
				tmpBegin++;
				if (tmpBegin == buffer.length) {
					tmpBegin = 0;
				}
				if (tmpBegin == pointEnd) {
					break;
				}
			}

			byte[] arrayNew = new byte[listtmp.size()];
			for (int i = 0; i < arrayNew.length; i++) {
				arrayNew[i] = listtmp.get(i);
			}

			int index2 = -1;
			byte[] strarray = str.getBytes();
			for (int i = 0; i < arrayNew.length; i++) {
				if (i + strarray.length > arrayNew.length) {
					break;
				}

				boolean issucc = true;
				for (int j = 0; j < strarray.length; j++) {
					if (i + j > arrayNew.length - 1) {
						issucc = false;
						break;
					}
					if (strarray[j] != arrayNew[i + j]) {
						issucc = false;
						break;
					}
				}

				if (issucc) {
					index2 = i + strarray.length;
					break;
				}
			}
			if (index2 == -1) {
				return null;
			}

			return fetch(index2);
		}
	}

}
