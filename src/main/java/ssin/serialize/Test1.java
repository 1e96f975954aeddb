/*
 * Round-trips an SAPkg through mySerialize and myDeSerialize and prints the bytes. The second
 * setDataBytes call replaces the serialized TmpB with five raw bytes and clears canSerialize, so
 * the TmpB branch at the end is skipped.
 */
package ssin.serialize;

import ssin.socket.SAPkg;
import ssin.util.MyConverter;

public class Test1 {
	
	public static void main(String[] args) {
		byte[] tmp1 = "SAPkg".getBytes();
		System.out.println( MyConverter.showByteArray16( tmp1 ) );
		
		SAPkg pkg = new SAPkg();
		TmpB bb = new TmpB();
		bb.setName("张三ffff");
		pkg.setDataBytes(bb);
		
		byte[] bs = new byte[5];
		bs[0] = 'X';
		bs[1] = 1;
		bs[4] = -106;
		pkg.setDataBytes(bs);
		
		// With an empty ip and 5 data bytes the array is 38 bytes: 5 header, 2 ip length, 4 port,
		// 4 data length, 5 data, 18 trailing.
		byte[] array = pkg.mySerialize();
		System.out.println(array.length + " : " + MyConverter.showByteArray16( array ));
		SAPkg pkg2 = SAPkg.myDeSerialize(array);
		
		if ( pkg2 != null ){
			System.out.println( pkg2.getPkgId() + "   " + MyConverter.showByteArray16( pkg2.getDataBytes() ) );
			
			if ( pkg2.isCanSerialize() ){
				TmpB bb2 = (TmpB) pkg2.getDataSerializable();
				System.out.println( bb2.getName() );
			}
		}

		
	}

}
