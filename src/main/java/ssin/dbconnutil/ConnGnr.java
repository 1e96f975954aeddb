package ssin.dbconnutil;

public class ConnGnr {

	private static Conn conn = null;

	public static Conn getConn() {
		// Builds a new, unconnected Conn on each call.
		Conn newConn = new Conn(Params.db_SqlServer2005);
		newConn.setConnParams("localhost", "hsystu", "sa", "DB_PASSWORD_PLACEHOLDER");
		newConn.setFetchSize(30);
		return newConn;
	}

}
