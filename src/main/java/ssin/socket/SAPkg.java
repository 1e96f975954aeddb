/*
 * Wraps a payload with a destination ip and port, an id, a keyword and split information, and
 * converts it to and from a byte layout that starts with a fixed 5-byte header. Constructors and
 * setDataBytes run chaifenOper, which derives the split count from the payload length. chaifenPkgs
 * cuts an oversized payload into pieces that share one pkgId, and SAPkgMergeMgr joins them again.
 * cutFrames separates a byte stream into whole serialized packages and plain data, using
 * frameLength to read each package's size.
 */
package ssin.socket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ssin.serialize.SerializeObjectToBytes;
import ssin.util.MyConverter;

//自定义的数据传输格式。对于UDP来讲，此对象也可以与对方的数据分片对应，也可避免分片与重新组装数据
public class SAPkg {
	
	private static final String PKG_VALID_HEADER = "SAPkg";			//标识数据包的合法头部（表明可以进行反序列化myDeSerialize）

	/**
	 * Shared by every instance. Each auto-id constructor advances it, including the new SAPkg()
	 * calls in myDeSerialize and in merging, so the first package gets 1.
	 */
	private static int PKG_ID = 0;					//包的自增长ID（自增长），由autoPkgID方法负责自增
	/**
	 * Public and not final: changing it alters the split count of every package whose payload is
	 * set afterwards.
	 */
	public static int PKG_DATA_MAX_SIZE = 2048;		//UDP传输数据包，每包的数据上限为2048个byte
	
	private String ip;								//目的ip地址
	private int port;								//目的端口地址
	
	private byte[] dataBytes;						//最终传输的数据字节数组（不含头部）
	private boolean canSerialize;					//标识dataBytes是否可以进行对象反序列化
	
	private int pkgId;								//当前数据包的唯一ID
	private int keyword;							//关键字
	private boolean isComplete;						//数据包是否完整（对端接收到的数据包，可以判断是否完整，完整是指拆分的包是否完整）
	private int chaifenCount;						//这部分数据被拆分的总数（0 表示不需要拆分）
	private int chaifenNum;							//当前这部分数据是属于第几个编号的包（-1表示不拆分的原始包）
	
	public SAPkg(){
		autoPkgID();
		
		ip = "";
		port = 0;
		dataBytes = new byte[1];
		canSerialize = false;
		keyword = 0;
		isComplete = true;
		chaifenCount = 0;
		chaifenNum = -1;
		
		chaifenOper();
	}
	
	/**
	 * With autoId false the shared counter is untouched and pkgId is 0, so chaifenPkgs can copy
	 * the parent's id onto the pieces.
	 */
	public SAPkg(boolean autoId){
		if ( autoId ){
			autoPkgID();
		}else{
			pkgId = 0;
		}
		
		ip = "";
		port = 0;
		dataBytes = new byte[1];
		canSerialize = false;
		keyword = 0;
		isComplete = true;
		chaifenCount = 0;
		chaifenNum = -1;
		
		chaifenOper();
	}
	
	public SAPkg(String ip,int port,byte[] data){
		autoPkgID();
		
		this.ip = ip;
		this.port = port;
		dataBytes = data;
		canSerialize = false;
		keyword = 0;
		isComplete = true;
		chaifenCount = 0;
		chaifenNum = -1;
		
		chaifenOper();
	}
	
	public SAPkg(String ip,int port,Serializable obj){
		autoPkgID();
		
		this.ip = ip;
		this.port = port;
		dataBytes = SerializeObjectToBytes.serializeToBytes(obj);
		canSerialize = true;
		keyword = 0;
		isComplete = true;
		chaifenCount = 0;
		chaifenNum = -1;
		
		chaifenOper();
	}
	
	//序列化成byte[]，成功返回字节数组，失败返回null
	public byte[] mySerialize(){
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream( baos );
			
			// Layout: 5 header bytes, then the ip via writeUTF (2-byte length, then the bytes),
			// port, data length and data. Then come 18 bytes of flags and ints, which frameLength
			// and myDeSerialize read in the same order.
			byte[] headers = PKG_VALID_HEADER.getBytes();
			for(int i=0;i<headers.length;i++){
				dos.writeByte( headers[i] );
			}
			
			// A null ip or dataBytes throws inside the try, so the method returns null.
			dos.writeUTF( ip );
			dos.writeInt( port );
			int dataLen = dataBytes.length;
			dos.writeInt( dataLen );
			for(int i=0;i<dataLen;i++){
				dos.writeByte( dataBytes[i] );
			}
			dos.writeBoolean( canSerialize );
			dos.writeInt( pkgId );
			dos.writeInt( keyword );
			dos.writeBoolean( isComplete );
			dos.writeInt( chaifenCount );
			dos.writeInt( chaifenNum );
			
			byte[] array = baos.toByteArray();
			
			baos.close();
			dos.close();
			
			return array;	
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	//判断 byte[] 是否带有合法头部，可以反序列化为 SAPkg
	public static boolean isCanDeSerialize(byte[] array){
		// Only the first five bytes are checked; the rest may still be truncated.
		byte[] valid_headers = PKG_VALID_HEADER.getBytes();
		if ( array == null || array.length < valid_headers.length ){
			return false;
		}
		
		for(int i=0;i<valid_headers.length;i++){
			if ( valid_headers[i] != array[i] ){
				return false;
			}
		}
		
		return true;
	}
	
	//反序列化，静态 byte[] 而生成 SAPkg，成功返回SAPkg类型，失败返回null
	public static SAPkg myDeSerialize(byte[] array){
		byte[] valid_headers = PKG_VALID_HEADER.getBytes();
		if ( array == null || array.length < valid_headers.length ){
			return null;
		}
		
		for(int i=0;i<valid_headers.length;i++){
			if ( valid_headers[i] != array[i] ){
				return null;
			}
		}
		
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(array);
			DataInputStream dis = new DataInputStream(bais);
			
			
			// The header was already matched above, so these reads only advance past it.
			for(int i=0;i<valid_headers.length;i++){
				dis.readByte();
			}
			
			// Constructing advances the shared PKG_ID counter, though pkgId is overwritten from
			// the stream below.
			SAPkg obj = new SAPkg();
			obj.ip = dis.readUTF();
			obj.port = dis.readInt();
			int dataLen = dis.readInt();
			// 长度大于余下的字节时是坏包，不按它分配内存
			if ( dataLen > dis.available() ){
				return null;
			}
			// A negative length makes this allocation throw, which the catch turns into null, as
			// does running out of bytes on any read.
			obj.dataBytes = new byte[dataLen];
			for(int i=0;i<dataLen;i++){
				obj.dataBytes[i] = dis.readByte();
			}
			obj.canSerialize = dis.readBoolean();
			obj.pkgId = dis.readInt();
			obj.keyword = dis.readInt();
			obj.isComplete = dis.readBoolean();
			obj.chaifenCount = dis.readInt();
			obj.chaifenNum = dis.readInt();
			
			bais.close();
			dis.close();
			
			return obj;	
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	
	/**
	 * 把收到的字节接在 pending 后面，切出其中完整的帧：SAPkg 按头部给出的长度切，
	 * 其他数据到下一个 SAPkg 头部为止原样成一帧；未收全的 SAPkg 留在 pending 中等后续数据
	 */
	public static List<byte[]> cutFrames(ByteArrayOutputStream pending, byte[] received){
		// The caller owns pending and must pass the same buffer on every call, since it carries an
		// unfinished package from one read to the next.
		pending.write(received, 0, received.length);
		byte[] all = pending.toByteArray();
		byte[] head = PKG_VALID_HEADER.getBytes();
		List<byte[]> frames = new ArrayList<byte[]>();
		int pos = 0;
		while ( pos < all.length ){
			int next = indexOf(all, head, pos);
			// Either no header remains (next is -1) or one starts later, so the bytes up to it, or
			// to the end, go out as one plain frame.
			if ( next != pos ){
				int end = next < 0 ? all.length : next;
				frames.add(Arrays.copyOfRange(all, pos, end));
				pos = end;
				continue;
			}
			int len = frameLength(all, pos);
			// len -1 means the ip or length fields have not all arrived. Otherwise the loop stops
			// if the body is still short, and it stays in pending.
			if ( len < 0 || pos + len > all.length ){
				break;
			}
			frames.add(Arrays.copyOfRange(all, pos, pos + len));
			pos += len;
		}
		// Keeps only the unconsumed tail: with 50 bytes buffered and one 38-byte package cut,
		// pending holds the last 12.
		pending.reset();
		pending.write(all, pos, all.length - pos);
		return frames;
	}
	
	//整帧长度：头部、ip(UTF)、port、数据长度、数据，再加18字节的其余字段；未收到数据长度时返回-1
	private static int frameLength(byte[] a, int pos){
		// Example: an empty ip and 5 data bytes give ipAt 5, ipLen 0 and lenAt 11, so the length
		// is 11 + 4 + 5 + 18 = 38.
		int ipAt = pos + PKG_VALID_HEADER.length();
		if ( a.length < ipAt + 2 ){
			return -1;
		}
		int ipLen = ((a[ipAt] & 0xFF) << 8) | (a[ipAt + 1] & 0xFF);
		int lenAt = ipAt + 2 + ipLen + 4;
		if ( a.length < lenAt + 4 ){
			return -1;
		}
		int dataLen = ((a[lenAt] & 0xFF) << 24) | ((a[lenAt + 1] & 0xFF) << 16) | ((a[lenAt + 2] & 0xFF) << 8) | (a[lenAt + 3] & 0xFF);
		return lenAt + 4 + dataLen + 18 - pos;
	}
	
	private static int indexOf(byte[] a, byte[] b, int from){
		// The bound stops a match from running past the end of a; returns -1 when b does not occur
		// from position from onward.
		for(int i=from; i<=a.length-b.length; i++){
			int j = 0;
			while ( j < b.length && a[i+j] == b[j] ){
				j++;
			}
			if ( j == b.length ){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * 设置自增ID的方法（此方法会在数据包初始化时调用）
	 */
	public void autoPkgID(){
		PKG_ID++;
		pkgId = PKG_ID;
	}
	
	/**
	 * 是否需要拆分，true表示需要进行拆分，然后再进行发送
	 */
	public boolean isNeedChaifen(){
		if ( chaifenCount > 0 ){
			return true;
		}
		return false;
	}
	
	/**
	 * 方法的作用是将当前包进行拆分，如果不需要拆分，返回null.如果需要拆分，返回拆分之后的包（一定会大于1个）
	 */
	public SAPkg[] chaifenPkgs(){
		if ( !isNeedChaifen() ){
			return null;
		}
		
		// Example: a 5000-byte payload has chaifenCount 3, so the pieces start at offsets 0, 2048
		// and 4096, each carrying the parent's pkgId and a chaifenNum from 0 to 2.
		SAPkg[] pkgs = new SAPkg[chaifenCount];
		for(int i=0;i<pkgs.length;i++){
			pkgs[i] = new SAPkg(false);			//不需要自动创建包ID
			pkgs[i].setIp(ip);
			pkgs[i].setPort(port);
			pkgs[i].setPkgId(pkgId);
			pkgs[i].setKeyword(keyword);
			pkgs[i].setComplete(false);
			if ( i < pkgs.length - 1 ){
				byte[] tmpArray = MyConverter.gnrNewArray2(dataBytes, PKG_DATA_MAX_SIZE*i, PKG_DATA_MAX_SIZE);
				pkgs[i].setDataBytes(tmpArray);
			}else{
				byte[] tmpArray = MyConverter.gnrNewArray(dataBytes, PKG_DATA_MAX_SIZE*i, dataBytes.length-1);
				pkgs[i].setDataBytes(tmpArray);
			}
			// setDataBytes above cleared canSerialize and recomputed the split fields, so these
			// setters must run after it.
			pkgs[i].setCanSerialize(canSerialize);
			pkgs[i].setChaifenCount(chaifenCount);
			pkgs[i].setChaifenNum(i);
		}
		
		return pkgs;
	}
	
	//根据数据长度计算拆分数量
	private void chaifenOper(){
		if ( dataBytes == null){	//dataBytes可能为空
			chaifenCount = 0;
			chaifenNum = -1;
			return;
		}
		int dataLen = dataBytes.length;
		
		if ( dataLen <= PKG_DATA_MAX_SIZE ){
			chaifenCount = 0;
			chaifenNum = -1;
			return;
		}
		
		//需要拆分
		chaifenCount = dataLen / PKG_DATA_MAX_SIZE;
		// Rounds up: 5000 / 2048 is 2 with 904 left, giving 3. Exactly 4096 gives 2, and up to
		// 2048 bytes gives 0.
		if ( dataLen % PKG_DATA_MAX_SIZE != 0 ){
			chaifenCount++;
		}
		chaifenNum = -1;
	}
	
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public byte[] getDataBytes() {
		return dataBytes;
	}
	
	public Serializable getDataSerializable() {
		// Returns null for raw byte payloads, so callers check isCanSerialize first.
		if ( canSerialize && dataBytes != null){
			return SerializeObjectToBytes.deSerializeToObject(dataBytes);
		}
		return null;
	}
	/**
	 * Always marks the payload as raw bytes and recomputes the split count from its length.
	 */
	public void setDataBytes(byte[] dataBytes) {
		this.dataBytes = dataBytes;
		canSerialize = false;
		chaifenOper();
	}
	public void setDataBytes(Serializable obj) {
		if(obj == null){		//置空
			dataBytes = null;
			canSerialize = false;
			chaifenOper();
		}else{
			this.dataBytes = SerializeObjectToBytes.serializeToBytes(obj);
			canSerialize = true;
			chaifenOper();
		}
	}
	public boolean isCanSerialize() {
		return canSerialize;
	}
	public void setCanSerialize(boolean canSerialize) {
		this.canSerialize = canSerialize;
	}
	public int getPkgId() {
		return pkgId;
	}
	public void setPkgId(int pkgId) {
		this.pkgId = pkgId;
	}
	public int getKeyword() {
		return keyword;
	}
	public void setKeyword(int keyword) {
		this.keyword = keyword;
	}
	public boolean isComplete() {
		return isComplete;
	}
	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}
	public int getChaifenCount() {
		return chaifenCount;
	}
	/**
	 * Overrides what chaifenOper derived; a merged package sets 0 here even when its payload
	 * exceeds PKG_DATA_MAX_SIZE.
	 */
	public void setChaifenCount(int chaifenCount) {
		this.chaifenCount = chaifenCount;
	}
	public int getChaifenNum() {
		return chaifenNum;
	}
	public void setChaifenNum(int chaifenNum) {
		this.chaifenNum = chaifenNum;
	}

}
