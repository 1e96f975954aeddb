/*
 * Collects split packages by pkgId until every piece of a group is present, then joins their
 * payloads in chaifenNum order into one complete SAPkg. Callers feed pieces with addPkg, poll
 * isComplete or getCompletePkg, and call removeTimeout from time to time. A group leaves the map
 * only when its merged package is taken or it expires. Groups are keyed by pkgId alone, not by
 * sender ip or port.
 */
package ssin.socket;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

//管理收到的拆分数据包，会自动合并为完整包
public class SAPkgMergeMgr {
	
	private Map<Integer, TmpSAPkgsWithSameId> map = new HashMap<Integer, SAPkgMergeMgr.TmpSAPkgsWithSameId>();
	/**
	 * Set at construction, so the first sweep can run no sooner than one interval later.
	 */
	private long lastDoRemoveTimeoutTime = System.currentTimeMillis();	//上次执行清除操作时间
	private static final long REGULAR_TIMEOUT_CHECK_INTERVAL = 60000;	//规律的检查过期时长的间隔 
	private static final long COMPELETE_TIME_OUT = 1800000;				//包不完整，最多30分钟（其实有效时间不准）
	
	/**
	 * 添加新包
	 */
	public void addPkg(SAPkg newPkg){
		if ( newPkg.isComplete() ){		//已经完整的数据包不需要进行添加
			return;
		}
		
		Integer curKey = new Integer( newPkg.getPkgId() );
		TmpSAPkgsWithSameId tmp = map.get(curKey);
		if ( tmp == null ){
			// The first piece to arrive fixes how many pieces the group needs.
			tmp = new TmpSAPkgsWithSameId( newPkg.getPkgId(), newPkg.getChaifenCount() );
			map.put(curKey, tmp);
		}
		
		tmp.addPkg(newPkg);
	}
	
	/**
	 * 判断某个同ID的包序列是否完整
	 */
	public boolean isComplete(int pkgId){
		Integer curKey = new Integer( pkgId );
		TmpSAPkgsWithSameId tmp = map.get(curKey);
		if ( tmp == null ){
			return false;
		}
		return tmp.isComplete();
	}
	
	/**
	 * 获得指定包序列ID的完整包，返回SAPkg，如果不完整或者没有，返回null
	 */
	public SAPkg getCompletePkg(int pkgId){
		Integer curKey = new Integer( pkgId );
		TmpSAPkgsWithSameId tmp = map.get(curKey);
		if ( tmp == null ){
			return null;
		}
		SAPkg pkg = tmp.getCompletePkg();
		if ( pkg != null ){
			// Only a successful merge removes the group; an incomplete one stays for later pieces
			// or the timeout sweep.
			tmp.clearPkg();	//清空，已经没用了
			map.remove(curKey);
		}
		return pkg;
	}
	
	//清除过期的包
	public void removeTimeout(){
		long now = System.currentTimeMillis();
		//没间隔一段时间检查一次
		if ( now - lastDoRemoveTimeoutTime < REGULAR_TIMEOUT_CHECK_INTERVAL ){
			return;
		}
		
		// Drops groups whose first piece came more than 30 minutes ago. Removing through the
		// iterator avoids a ConcurrentModificationException while walking the key set.
		Set<Integer> keys = map.keySet();
		Iterator<Integer> iterator =  keys.iterator();
		while(iterator.hasNext()){
			Integer curKey = iterator.next();
			TmpSAPkgsWithSameId tmp = map.get(curKey);
			if ( tmp == null ){
				continue;
			}
			
			if ( now - tmp.getFirstPkgTime() > COMPELETE_TIME_OUT ){
				tmp.clearPkg();	//清空，已经没用了
				iterator.remove();
			}
		}
		
		lastDoRemoveTimeoutTime = now;
	}
	
	//临时保存的包（同ID的拆分包）
	private class TmpSAPkgsWithSameId {
		private int pkgId;					//唯一ID
		private int needCount;				//需要的个数
		private long firstPkgTime;			//第一个包的时间
		private List<SAPkg> pkgList;
		
		public TmpSAPkgsWithSameId(int pkgId,int needCount){
			this.pkgId = pkgId;
			this.needCount = needCount;
			this.firstPkgTime = System.currentTimeMillis();
			pkgList = new ArrayList<SAPkg>();
		}
		
		public boolean isComplete(){
			// Counts distinct chaifenNum values, since addPkg rejects duplicates; with needCount
			// 3, pieces 0, 2 and 1 in any order complete the group.
			if ( needCount == pkgList.size() ){
				return true;
			}
			return false;
		}
		
		public void addPkg(SAPkg newPkg){
			if ( newPkg.getPkgId() != pkgId ){	//两者Id不等，直接抛弃该包
				return;
			}
			
			//判断是否以及存在
			for(SAPkg cur : pkgList ){
				if ( cur.getChaifenNum() == newPkg.getChaifenNum() ){
					return;
				}
			}
			
			pkgList.add(newPkg);
		}
		
		public void clearPkg(){
			pkgList.clear();
		}
		
		//获得完整包
		public SAPkg getCompletePkg(){
			if ( !isComplete() ){
				return null;
			}
			
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Pieces are written in index order whatever their arrival order. A chaifenNum
				// outside 0 to needCount-1 leaves a gap, and the merge yields null.
				for(int i=0;i<needCount;i++){
					byte[] part = null;
					for( SAPkg cur : pkgList ){
						if ( cur.getChaifenNum() == i ){
							part = cur.getDataBytes();
							break;
						}
					}
					if ( part == null ){
						baos.close();
						return null;
					}
					baos.write(part);
				}
				byte[] mainData = baos.toByteArray();
				baos.close();
				
				SAPkg main = new SAPkg();
				// ip, port, keyword and canSerialize come from whichever piece was stored first.
				SAPkg tmPkg = pkgList.get(0);
				main.setIp( tmPkg.getIp() );
				main.setPort( tmPkg.getPort() );
				main.setDataBytes(mainData);
				// Set after setDataBytes, which clears canSerialize; the split fields below
				// likewise override what setDataBytes derived.
				main.setCanSerialize( tmPkg.isCanSerialize() );
				main.setPkgId(pkgId);
				main.setKeyword( tmPkg.getKeyword() );
				main.setComplete(true);
				main.setChaifenCount(0);
				main.setChaifenNum(-1);
				return main;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
		}
		public int getPkgId() {
			return pkgId;
		}
		public void setPkgId(int pkgId) {
			this.pkgId = pkgId;
		}
		public int getNeedCount() {
			return needCount;
		}
		public void setNeedCount(int needCount) {
			this.needCount = needCount;
		}
		public long getFirstPkgTime() {
			return firstPkgTime;
		}
		
	}

}
