package com.fennorix.plugin.example;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;

/**
 * The test plugin, packed into assets/plugins/example.apk: it records itself and what the platform
 * hands it into the list given as its first argument.
 */
public class PluginActivity {
	private List<Object> record;

	@SuppressWarnings("unchecked")
	public void setActivity(Activity activity, Object[] args) {
		record = (List<Object>) args[0];
		record.add(this);
		record.add(activity);
	}

	public void onCreate(Bundle bundle) {
		record.add(bundle);
	}
}
