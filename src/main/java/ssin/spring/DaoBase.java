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
	private TransactionStatus txStatus;
	private DefaultTransactionDefinition defaultTransactionDefinition;
	private boolean inTx = false;

	private PlatformTransactionManager getTransactionManager(){
		if(transactionManager == null){
			transactionManager = (PlatformTransactionManager)SsinSpringCtx.getBean("transactionManager");
		}
		return transactionManager;
	}
	
	private DefaultTransactionDefinition getDefaultTransactionDefinition(){
		if(defaultTransactionDefinition == null){
			defaultTransactionDefinition = new DefaultTransactionDefinition();
			defaultTransactionDefinition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
		}
		return defaultTransactionDefinition;
	}
	
	public void beginTx(){
		if(txStatus == null || inTx==false){
			txStatus = getTransactionManager().getTransaction(getDefaultTransactionDefinition());
			inTx = true;
		}
	}
	
	public void commitTx(){
		if(txStatus!=null && inTx==true){
			getTransactionManager().commit(txStatus);
			inTx = false;
			txStatus = null;
		}
	}
	
	public void rollbackTx(){
		if(txStatus!=null && inTx==true){
			getTransactionManager().rollback(txStatus);
			inTx = false;
			txStatus = null;
		}
	}
	
}
