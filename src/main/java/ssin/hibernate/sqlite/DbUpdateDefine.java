/*
 * Describes one database write to be run later on the single writer thread: an operation code plus
 * either one object, an object array or a query string, depending on the code. Each static factory
 * creates an instance with the matching code and payload. Each instance takes an id from a shared
 * counter when it is constructed, and equality compares only that id. needTellFinished is set by
 * the queuing side to ask the runner to report the outcome under that id.
 */
package ssin.hibernate.sqlite;

public class DbUpdateDefine implements OneJob {
	
	/**
	 * Operation codes read by the runners' switch statements. 99 asks DbUpdateJob to close the
	 * session instead of writing.
	 */
	public static final int _insert=1;
	public static final int _update=2;
	public static final int _delete=3;
	public static final int _insertMulti=4;
	public static final int _updateMulti=5;
	public static final int _deleteMulti=6;
	public static final int _executeUpdate=7;
	public static final int _simpleSql=8;
	public static final int _closeSession=99;
		
	
	/**
	 * Shared by all instances; holds the last id handed out, and is 0 before the first.
	 */
	private static int _uuid = 0;
	
	/**
	 * 生成1~199999循环的uuid
	 * @return
	 */
	private static int gnrUuid()
	{
		// Increments, then wraps: after 199999 the next call yields 1, so ids run from 1 to 199999
		// and 0 is never returned.
		_uuid++;
		if(_uuid>=200000)
		{
			_uuid=1;
		}
		return _uuid;
	}
	
	private boolean needTellFinished;
	private int uuid;
	
	
	public DbUpdateDefine() {
		super();
		
		// Assigned at construction, so two jobs are equal only when their ids match, unless
		// setUuid overrides the id.
		this.uuid = gnrUuid();
		this.needTellFinished = false;
	}

	/**
	 * Each factory sets this and exactly one payload field (none for close); the other payload
	 * fields stay null.
	 */
	private int operCode = 0; //操作码 
	private Object po = null; //操作针对的对象 
	private Object[] pos = null; //存储多值情形 
	/**
	 * Holds HQL for the execute code and plain SQL for the simple-SQL code.
	 */
	private String hsql = null; //存储HQL 
	

	
	public boolean isNeedTellFinished() {
		return needTellFinished;
	}

	public void setNeedTellFinished(boolean needTellFinished) {
		this.needTellFinished = needTellFinished;
	}

	public int getUuid() {
		return uuid;
	}

	public void setUuid(int uuid) {
		this.uuid = uuid;
	}


	public int getOperCode() {
		return operCode;
	}



	public void setOperCode(int operCode) {
		this.operCode = operCode;
	}


	public Object getPo() {
		return po;
	}



	public void setPo(Object po) {
		this.po = po;
	}


	public Object[] getPos() {
		return pos;
	}



	public void setPos(Object[] pos) {
		this.pos = pos;
	}



	public String getHsql() {
		return hsql;
	}



	public void setHsql(String hsql) {
		this.hsql = hsql;
	}



	/**
	 * 构造函数生成器 
	 */
	public static DbUpdateDefine insertOper(Object obj){
		
		DbUpdateDefine vo = new DbUpdateDefine();
		//设定操作码
		vo.setOperCode(DbUpdateDefine._insert);
		//设定节点
		vo.setPo(obj);
		
		return vo;
	}

	public static DbUpdateDefine updateOper(Object obj){
		
		DbUpdateDefine vo = new DbUpdateDefine();
		//设定操作码
		vo.setOperCode(DbUpdateDefine._update);
		//设定节点
		vo.setPo(obj);
		
		return vo;
	}

	public static DbUpdateDefine deleteOper(Object obj){
		
		DbUpdateDefine vo = new DbUpdateDefine();
		//设定操作码
		vo.setOperCode(DbUpdateDefine._delete);
		//设定节点
		vo.setPo(obj);
		
		return vo;
	}

	public static DbUpdateDefine insertMultiOper(Object[] obj){
		
		DbUpdateDefine vo = new DbUpdateDefine();
		//设定操作码
		vo.setOperCode(DbUpdateDefine._insertMulti);
		//设定节点
		vo.setPos(obj);
		
		return vo;
	}

	public static DbUpdateDefine updateMultiOper(Object[] obj){
		
		DbUpdateDefine vo = new DbUpdateDefine();
		//设定操作码
		vo.setOperCode(DbUpdateDefine._updateMulti);
		//设定节点
		vo.setPos(obj);
		
		return vo;
	}

	public static DbUpdateDefine deleteMultiOper(Object[] obj){
		
		DbUpdateDefine vo = new DbUpdateDefine();
		//设定操作码
		vo.setOperCode(DbUpdateDefine._deleteMulti);
		//设定节点
		vo.setPos(obj);
		
		return vo;
	}

	public static DbUpdateDefine executeUpdateOper(String hsql){
		
		DbUpdateDefine vo = new DbUpdateDefine();
		//设定操作码
		vo.setOperCode(DbUpdateDefine._executeUpdate);
		//设定节点
		vo.setHsql(hsql);
		
		return vo; 
	}
	

	/**
	 * Stores raw SQL in the same field that executeUpdateOper uses for HQL.
	 */
	public static DbUpdateDefine simpleSqlUpdate(String sql){
		
		DbUpdateDefine vo = new DbUpdateDefine();
		//设定操作码
		vo.setOperCode(DbUpdateDefine._simpleSql);
		//设定节点
		vo.setHsql(sql);
		
		return vo; 
	}
	
	/**
	 * Carries no payload; only the code matters.
	 */
	public static DbUpdateDefine closeSessionOper(){
		
		DbUpdateDefine vo = new DbUpdateDefine();
		//设定操作码
		vo.setOperCode(DbUpdateDefine._closeSession);
		
		return vo;
	}

	@Override
	public String toString(){
		
		// Prints only the operation code; for example, "1" for an insert.
		return this.operCode+"";
	}
	
	/**
	 * Ignores operation code and payload, so two jobs that share an id compare equal even if they
	 * describe different writes.
	 */
	@Override
	public boolean equals(Object obj){
		
		//true 表明相同;
		boolean flag = false;
		//只有是此类的对象才比较，否则false	
		if(obj instanceof DbUpdateDefine){
			DbUpdateDefine other = (DbUpdateDefine) obj;
			
			//根据uuid匹配(值相同,认为相同)
			if(other.getUuid()==this.getUuid()){
				flag = true;
			}
		}				
		return flag;
	}
	
}
