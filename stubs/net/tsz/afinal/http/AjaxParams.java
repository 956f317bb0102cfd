// Stand-in for afinal's AjaxParams (net.tsz.afinal, not served by any registry): the form fields of a FinalHttp POST.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		params.put(key, file);
	}

	/** The fields in the order they were put: String (may be null) or File values. */
	public Map<String, Object> getParams() {
		return Collections.unmodifiableMap(params);
	}
}
