// Stand-in for the Umeng push SDK's UMessage (com.umeng.message, not served by any registry): one pushed message.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

	public Map<String, String> extra = new HashMap<String, String>();
	public String custom;
}
