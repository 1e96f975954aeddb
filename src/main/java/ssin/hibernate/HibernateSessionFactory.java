package ssin.hibernate;

import org.hibernate.Session;

/**
 * 默认数据库（hibernate.cfg.xml）的 Session：getSession 每个线程一个，直到 closeSession；
 * openSession 每次新开一个，由调用方关闭。SessionFactory 用 MultiHibernateSessGnr 的那一个。
 */
public class HibernateSessionFactory {

	private static final ThreadLocal<Session> threadLocal = new ThreadLocal<Session>();

	public static Session getSession() {
		Session session = threadLocal.get();
		if (session == null || !session.isOpen()) {
			session = openSession();
			threadLocal.set(session);
		}
		return session;
	}

	public static Session openSession() {
		return MultiHibernateSessGnr.openDefaultSession();
	}

	public static void closeSession() {
		Session session = threadLocal.get();
		threadLocal.set(null);
		if (session != null && session.isOpen()) {
			session.close();
		}
	}
}
