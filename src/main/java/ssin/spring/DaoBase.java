/*
 * Gives DAO subclasses a lazily built HibernateTemplate over an injected SessionFactory, plus a
 * manual transaction API kept per thread. beginTx asks the "transactionManager" Spring bean for a
 * PROPAGATION_REQUIRED transaction and stores its status in a ThreadLocal, so one shared DAO can
 * hold a separate transaction for each thread. commitTx and rollbackTx finish that status and
 * clear the slot, and both must run on the same thread that called beginTx.
 */
package ssin.spring;

import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public abstract class DaoBase {

	private SessionFactory sessionFactory;
	private HibernateTemplate ht;
	
	public HibernateTemplate getHt() {
		// The template is built from whatever factory is set at the first call, so
		// setSessionFactory must run before the first getHt, and later changes are ignored.
		if(ht==null){
			ht = new HibernateTemplate(sessionFactory);
		}
		return this.ht;
	}
	
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	//transaction managing
	private PlatformTransactionManager transactionManager;
	//DAO 实例是各线程共用的：每个线程有自己的事务状态，在事务中时不为 null
	private ThreadLocal<TransactionStatus> txStatus = new ThreadLocal<TransactionStatus>();
	private DefaultTransactionDefinition defaultTransactionDefinition;

	private PlatformTransactionManager getTransactionManager(){
		if(transactionManager == null){
			// The manager is looked up by bean name on first use and then cached.
			transactionManager = (PlatformTransactionManager)SsinSpringCtx.getBean("transactionManager");
		}
		return transactionManager;
	}
	
	private DefaultTransactionDefinition getDefaultTransactionDefinition(){
		if(defaultTransactionDefinition == null){
			defaultTransactionDefinition = new DefaultTransactionDefinition();
			// REQUIRED joins a transaction already in progress or starts a new one.
			defaultTransactionDefinition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
		}
		return defaultTransactionDefinition;
	}
	
	public void beginTx(){
		// A second beginTx on the same thread before commit or rollback does nothing, so begins do
		// not nest.
		if(txStatus.get() == null){
			txStatus.set(getTransactionManager().getTransaction(getDefaultTransactionDefinition()));
		}
	}
	
	public void commitTx(){
		TransactionStatus status = txStatus.get();
		// With no transaction open on this thread, commitTx does nothing.
		if(status!=null){
			// 提交抛出异常时事务也已结束，先清掉，下次 beginTx 开新事务
			txStatus.remove();
			getTransactionManager().commit(status);
		}
	}
	
	public void rollbackTx(){
		TransactionStatus status = txStatus.get();
		if(status!=null){
			// The slot is cleared before the rollback for the same reason as in commitTx, and with
			// no open transaction rollbackTx does nothing.
			txStatus.remove();
			getTransactionManager().rollback(status);
		}
	}
	
}
