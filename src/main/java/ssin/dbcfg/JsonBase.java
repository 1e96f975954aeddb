/*
 * Gives subclasses a toJsonString that serialises their bean getters through json-lib, falling
 * back to an empty object.
 */
package ssin.dbcfg;

import net.sf.json.JSONObject;

public abstract class JsonBase {
	public String toJsonString() {
		JSONObject jsonObject = JSONObject.fromObject(this);
		if (jsonObject != null)
			return jsonObject.toString();
		else
			return "{}";
	}
}
