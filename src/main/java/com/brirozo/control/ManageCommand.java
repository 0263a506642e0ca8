/*
 * Keeps a static registry of request ids mapped to their NetHttpBase. A callback may act only
 * while its id is still registered. Cancelling a request removes its id.
 */
package com.brirozo.control;

import com.brirozo.net.NetHttpBase;

import java.util.HashMap;
import java.util.Map;

public class ManageCommand {
	private static Map<String, NetHttpBase> map = new HashMap<String, NetHttpBase>();

	public ManageCommand() {

	}

	/**
	 * Adding an id that is already present replaces the earlier entry.
	 */
	public static void addCommand(String id, NetHttpBase netHttpBase) {
		map.put(id, netHttpBase);

	}

	// Returns whether the id is registered and removes it if so
	public static boolean isExistCommand(String id) {
		boolean result = false;

		if (map.containsKey(id)) {
			result = true;
			map.remove(id);
		}
		return result;
	}

	public static void removeCommand(String id) {
		if (map.containsKey(id)) {
			map.remove(id);
		}
	}
}
