package com.cyteren.web;

import android.os.Bundle;

/**
 * The page on how teeth are earned, shown as ExternalActivity shows a page.
 */
public class GetToothWebActivity extends ExternalActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("title", "获取牙齿").putExtra("url",
				"http://203.0.113.10:8080/CyteRen/mobile/tooth.jhtml");
		super.onCreate(savedInstanceState);
	}
}
