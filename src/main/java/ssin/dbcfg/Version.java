/*
 * Holds fixed version number, description, author and date strings. SsinDbCfg creates one and
 * prints its number, date and author after loading.
 */
package ssin.dbcfg;

public class Version {
	private String version_no = "V1.3";
	private String version_info = "Ssin Project";
	private String version_author = "Example Author";
	private String version_date = "2008-12-11";

	public String getVersion_author() {
		return version_author;
	}

	public String getVersion_date() {
		return version_date;
	}

	public String getVersion_info() {
		return version_info;
	}

	public String getVersion_no() {
		return version_no;
	}
}
