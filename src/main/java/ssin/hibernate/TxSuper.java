/*
 * Lets a subclass run its own no-argument methods by name so that nested calls share one session
 * transaction. openSession() takes a session if one is supplied, or else opens one through
 * BasicOper. closeSession() closes whichever one is held, supplied or not.
 */
package ssin.hibernate;

import java.lang.reflect.Method;

import org.hibernate.Session;
import org.hibernate.Transaction;

import ssin.util.Log;

/**
 * 本类用来支持事务操作
 * 继承本类就可支持事务操作
 * 本类一般使用在 方法内部调用方法的时候，特别适合于子方法不是调用方传递过来的sess
 * 那么事务控制就无法完成，无法子方法和父方法一个事务
 * 使用本类就可以支持
 * 
 * 使用方法：
 * 		所有会调用到父类的地方
 * 		必须先继承本类,然后，调用 父方法的时候，就调用 doVoidMethod 方法来作
 * 		而父方法内部，如果调用子方法，应该使用 直接调用本类的 doVoidMethod，
 * 		而不能new来实例化，否则事务还是不存在
 */
public abstract class TxSuper {
	protected Session session=null;
	protected boolean isOpened=false;
	public void openSession(Session...sess){
		if(sess!=null&&sess.length>0) session=sess[0];
		else session=BasicOper.openSession();
		if(session!=null) isOpened=true;
	}
	public void closeSession(){
		if(session==null||!isOpened) return;
		session.close();
	}
	
	/**
	 * 给父类方法调用子类方法用的
	 * @param methodName
	 * @throws Exception
	 */
	private void doVoidMethodTrue(String methodName) throws Exception{
		// Finds only a public no-argument method declared on the runtime class itself. Otherwise
		// it throws, and doVoidMethod handles the failure.
		Method ms=getClass().getDeclaredMethod(methodName);
		if(ms==null) return;
		ms.invoke(this);
	}
	
	/**
	 * 这个方法用来在 父方法 调用 子方法的时候 支持事务的操作
	 * 父方法就调用 doVoidMethod 方法来作，而子方法就不要通过new来进行实例化，直接使用 doVoidMethodTrue 来进行子方法的调用
	 * @param methodName
	 * @return 最外层调用在提交后返回 true；没有session、方法不存在或抛出异常（已回滚）时返回 false
	 */
	public boolean doVoidMethod(String methodName){
		if(isOpened==false||session==null) return false;
		// 已在事务中（被另一个 doVoidMethod 调用）时加入该事务，由最外层提交或回滚
		boolean outer=!session.getTransaction().isActive();
		Transaction tx=null;
		try{
			if(outer) tx=session.beginTransaction();
			doVoidMethodTrue(methodName);
			if(outer) tx.commit();
			return true;
		}catch(Exception ex){
			if(!outer) throw new RuntimeException(ex);
			Log.error(ex,this.getClass());
			if(tx!=null) tx.rollback();
			return false;
		}
	}

}
