/*
 * Runs one unit of Hibernate work inside one transaction. run() and runBase() call init(), which
 * gets a session from one of two sources picked by the static switches and begins a transaction.
 * They then run the subclass's process(), or a method named at runtime, and finish with unInit(),
 * which commits or rolls back and may close the session. The insert, update, delete and HQL-update
 * helpers all use the shared session field and set needTxCommit. Without that flag, unInit()
 * neither commits nor rolls back, so reads alone leave the transaction untouched.
 */
package ssin.hibernate;

import java.io.Serializable;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

import ssin.util.DMCArgHolder;
import ssin.util.DynamicMethodCall;
import ssin.util.Log;
import ssin.util.MyOutput;

public abstract class Service {
	public final static int FROM_MultiHibernateSessGnr=1;
	public final static int FROM_HibernateSessionFactory=2;
	/**
	 * Static and mutable, so a change affects every Service instance. It must hold one of the two
	 * FROM_ constants, or init() obtains no session.
	 */
	public static int SESSION_FETCH_FROM=Service.FROM_MultiHibernateSessGnr;
	
	public final static int TYPE_OPEN=1;
	public final static int TYPE_GET=2;
	/**
	 * With TYPE_OPEN, unInit() closes the session; with TYPE_GET it leaves the session open. The
	 * value must not change between init() and unInit(), or a session could be closed or left open
	 * wrongly.
	 */
	public static int SESSION_FETCH_TYPE=Service.TYPE_OPEN;
	
	private Session session=null;
	private Transaction tx=null;
	
	private boolean initSucc=false;
	private boolean needTxCommit=false;
	
	private String alianame;
	public void setAlianame(String alianame){
		this.alianame=alianame;
	}
	/**
	 * On any failure, session is nulled and initSucc stays false, so run() and runBase() skip the
	 * work. needTxCommit is reset only on success, which gives each run a clean write flag.
	 */
	public void init(){
		try{
			if(SESSION_FETCH_FROM==FROM_MultiHibernateSessGnr){
				if(SESSION_FETCH_TYPE==TYPE_OPEN){
					if(alianame==null) session=MultiHibernateSessGnr.openDefaultSession();
					else session=MultiHibernateSessGnr.openSession(alianame);
				}
				if(SESSION_FETCH_TYPE==TYPE_GET){
					if(alianame==null) session=MultiHibernateSessGnr.getDefaultSession();
					else session=MultiHibernateSessGnr.getSession(alianame);
				}
			}
			if(SESSION_FETCH_FROM==FROM_HibernateSessionFactory){
				if(SESSION_FETCH_TYPE==TYPE_OPEN){
					session=HibernateSessionFactory.openSession();
				}
				if(SESSION_FETCH_TYPE==TYPE_GET){
					session=HibernateSessionFactory.getSession();
				}
			}
		}catch (HibernateException e) {
			Log.error("Service.init()-->DAOSessionFactory.openSession()时候发生异常：",this.getClass());
			Log.error(e,this.getClass());
			initSucc=false;
			session=null;
			return;
		}
		try {
			tx=session.beginTransaction();
		} catch (HibernateException e) {
			System.out.println("Service.init()-->session.beginTransaction()时候发生异常：");
			Log.error(e, this.getClass());
			initSucc=false;
			// Only a session this class opened is closed here; a fetched (TYPE_GET) one is left as
			// is.
			if(SESSION_FETCH_TYPE==TYPE_OPEN){
				if(session.isOpen()){
					try {
						session.close();
					} catch (HibernateException e1) {
						System.out.println("Service.init()-->session.close()时候发生异常：");
						Log.error(e1,this.getClass());
					}
				}
			}
			session=null;
			tx=null;
			return;
		}
		initSucc=true;
		needTxCommit=false;
	}
	/**
	 * Commits only when succ is true and a write helper set needTxCommit; if that commit fails, it
	 * rolls back. With succ false and writes pending, it rolls back. With no writes, it does
	 * neither. The fields are cleared at the end, so the same instance can call init() again.
	 */
	public void unInit(boolean succ){
		if(succ){
			if(needTxCommit)
				try {
					tx.commit();
				} catch (HibernateException e) {
					Log.error("Service.unInit()-->tx.commit()时候发生异常：",this.getClass());
					Log.error(e, this.getClass());
					try {
						tx.rollback();
					} catch (HibernateException e1) {
						Log.error("Service.unInit()-->tx.rollback()时候发生异常：",this.getClass());
						Log.error(e1, this.getClass());
					}
				}
		}
		else{
			if(needTxCommit)
			try {
				tx.rollback();
			} catch (HibernateException e) {
				Log.error("Service.unInit()-->tx.rollback()时候发生异常：",this.getClass());
				Log.error(e, this.getClass());
			}
		}
		if(SESSION_FETCH_TYPE==TYPE_OPEN)
			try {
				session.close();
			} catch (HibernateException e) {
				Log.error("Service.unInit()-->session.close()时候发生异常：",this.getClass());
				Log.error(e, this.getClass());
			}
		tx=null;
		this.session=null;
		initSucc=false;
	}
	protected abstract void process() throws HibernateException;
	/**
	 * Any exception other than HibernateException still passes through the finally block. It
	 * reaches unInit(false), which rolls back pending writes before the exception moves on.
	 */
	public void run(){
		init();
		if(initSucc){
			boolean processSucc=false;
			try{
				process();
				processSucc=true;
			}catch(HibernateException e){
				Log.error("Service.run()-->this.process()时候发生异常：",this.getClass());
				Log.error(e,this.getClass());
				processSucc=false;
			}finally{
				// 其他异常照样抛出，但先回滚并关闭session
				unInit(processSucc);
			}
		}
	}
	
	//runBase 其实就是在 process() 的基础上动态调用 指定的方法
	public Object runBase(String method,DMCArgHolder ah){
		// Returns null when init() fails or the invoked method throws. A method that itself
		// returns null looks the same to the caller.
		Object reobj=null;
		init();
		if(initSucc){
			boolean processSucc=false;
			try {
				//处理动态调用,根据执行结果确定是否要回滚
				reobj=DynamicMethodCall.dynaCall(this, method, ah);
				processSucc=true;
			} catch (Exception e) {
				Log.error("Service.runBase()-->"+method+" 时候发生异常：",this.getClass());
				Log.error(e,this.getClass());
				processSucc=false;
			}
			unInit(processSucc);
		}
		return reobj;
	}
	
	public void insert(Object obj) throws HibernateException{
		session.save(obj);
		needTxCommit=true;
	}
	public void insertAll(Object[] obj)throws HibernateException{
		for(int i=0;i<obj.length;i++){
			session.save(obj[i]);
		}
		needTxCommit=true;
	}
	public void update(Object obj)throws HibernateException{
		session.update(obj);
		needTxCommit=true;
	}
	public void updateAll(Object[] obj)throws HibernateException{
		for(int i=0;i<obj.length;i++){
			session.update(obj[i]);
		}
		needTxCommit=true;
	}
	public void delete(Object obj)throws HibernateException{
		session.delete(obj);
		needTxCommit=true;
	}
	public void deleteAll(Object[] obj)throws HibernateException{
		for(int i=0;i<obj.length;i++){
			session.delete(obj[i]);
		}
		needTxCommit=true;
	}
	public int getTotal(String classname,WhereGnr wg) throws HibernateException{
		List list=null;
		int count=0;
		// The filter fragment is appended raw after the alias, so it must carry its own keyword.
		// For example, classname "User" with a fragment "where t.age>1" gives "select count(t)
		// from User as t where t.age>1", and the single row it returns is read as a Number.
		String hsql="select count(t) from "+classname+" as t ";
		if(wg!=null) hsql+=wg.getWhereStmt();
		Log.debug(hsql,this.getClass());
		Query q=session.createQuery(hsql);
		list=q.list();
		Number i=(Number)list.get(0);
		count=i.intValue();
		return count;
	}
	/**
	 * The entity's id must map to Long for the cast below. An empty table gives a null max, and
	 * that returns null. Otherwise load() may return an uninitialized proxy for that id.
	 */
	public Object getMax(Class cls) throws HibernateException{
		List list=null;
		Long max=null;
		String hsql="select max(t.id) from "+cls.getName()+" as t ";
		Log.debug(hsql,this.getClass());
		Query q=session.createQuery(hsql);
		list=q.list();
		if(list==null||list.size()==0) return null;
		max=(Long)list.get(0);
		Log.debug("aaaa->"+max,this.getClass());
		if(max==null) return null;
		return session.load(cls,max);
	}
	public int getTotalByStr(String classname,String whereStr) throws HibernateException{
		List list=null;
		int count=0;
		String hsql="select count(t) from "+classname+" as t ";
		if(whereStr!=null) hsql+=whereStr;
		Log.debug(hsql,this.getClass());
		Query q=session.createQuery(hsql);
		list=q.list();
		Number i=(Number)list.get(0);
		count=i.intValue();
		return count;
	}
	public List getList(String classname,WhereGnr wg,OrderbyGnr obg,int page,int rows)throws HibernateException{
		List list;
		String hsql="from "+classname+" as t ";
		if(wg!=null) hsql+=wg.getWhereStmt();
		if(obg!=null) hsql+=obg.getOrderbyStmt();
		Log.debug(hsql,this.getClass());
		Query q=session.createQuery(hsql);
		// page is zero-based: page 2 with rows 10 gives firstResult 20 and at most 10 rows. A
		// negative page, or rows of 0 or less, turns paging off and returns every match.
		if(page>=0&&rows>0){
			q.setFirstResult(page*rows);
			q.setMaxResults(rows);
		}
		list=q.list();
		return list;
	}
	public List getListByStartLimit(String classname,WhereGnr wg,OrderbyGnr obg,int start,int limit)throws HibernateException{
		List list;
		String hsql="from "+classname+" as t ";
		if(wg!=null) hsql+=wg.getWhereStmt();
		if(obg!=null) hsql+=obg.getOrderbyStmt();
		MyOutput.debug(hsql);
		Query q=session.createQuery(hsql);
		// Unlike getList, start is an absolute row offset, not a page number.
		if(start>=0&&limit>0){
			q.setFirstResult(start);
			q.setMaxResults(limit);
		}
		list=q.list();
		return list;
	}
	public List getListByStr(String classname,String whereStr,OrderbyGnr obg,int page,int rows)throws HibernateException{
		List list;
		String hsql="from "+classname+" as t ";
		// whereStr is appended as given, so it must be a full clause starting with its keyword.
		if(whereStr!=null) hsql+=whereStr;
		if(obg!=null) hsql+=obg.getOrderbyStmt();
		Log.debug(hsql,this.getClass());
		Query q=session.createQuery(hsql);
		if(page>=0&&rows>0){
			q.setFirstResult(page*rows);
			q.setMaxResults(rows);
		}
		list=q.list();
		return list;
	}
	public List getListByStrStartLimit(String classname,String whereStr,OrderbyGnr obg,int start,int limit)throws HibernateException{
		List list;
		String hsql="from "+classname+" as t ";
		if(whereStr!=null) hsql+=whereStr;
		if(obg!=null) hsql+=obg.getOrderbyStmt();
		Log.debug(hsql,this.getClass());
		Query q=session.createQuery(hsql);
		if(start>=0&&limit>0){
			q.setFirstResult(start);
			q.setMaxResults(limit);
		}
		list=q.list();
		return list;
	}
	public Object findByKey(Class cls,Serializable key) throws HibernateException{
		Object po=null;
		// load() does not check the row exists. A missing key fails only when the returned object
		// is first used.
		po=session.load(cls,key);
		return po;
	}
	public Object[] findByKeys(Class cls,Serializable[] key) throws HibernateException{
		Object[] po=new Object[key.length];
		for(int i=0;i<key.length;i++){
			po[i]=session.load(cls, key[i]);
		}
		return po;
	}
	
	/**
	 * Writes made directly through this session do not set needTxCommit, so unInit() will not
	 * commit them by itself.
	 */
	protected Session getSession(){
		return this.session;
	}
	public void executeHsqlUpdate(String hsql){
		Query q=session.createQuery(hsql);
		q.executeUpdate();
		needTxCommit=true;
	}
	/**
	 * Despite the declared type, each element has the shape of the query's select clause. A
	 * single-column select yields plain values, not arrays.
	 */
	public List<Object[]> executeHsqlSelect(String hsql,int page,int rows){
		List list;
		Query q=session.createQuery(hsql);
		if(page>=0&&rows>0){
			q.setFirstResult(page*rows);
			q.setMaxResults(rows);
		}
		list=q.list();
		return list;
	}
	public List<Object[]> executeHsqlSelectStartLimit(String hsql,int start,int limit){
		List list;
		Query q=session.createQuery(hsql);
		if(start>=0&&limit>0){
			q.setFirstResult(start);
			q.setMaxResults(limit);
		}
		list=q.list();
		return list;
	}
	/**
	 * True only between a successful init() and the next unInit().
	 */
	public boolean isInitSucc() {
		return initSucc;
	}
}
