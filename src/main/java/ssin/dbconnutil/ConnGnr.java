package ssin.dbconnutil;

public class ConnGnr {

	private static Conn conn = null;

	public static Conn getConn() {
		// Builds a new, unconnected Conn on each call. Type 3 selects the SqlServer
		// implementation.
		Conn newConn = new Conn((byte) 3);
		newConn.setConnParams("localhost", "hsystu", "sa", "DB_PASSWORD_PLACEHOLDER");
		newConn.setFetchSize(30);
		return newConn;
	}

}
