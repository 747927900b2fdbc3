/*
 * Raw HashMap preset with one entry mapping "ff86" to 112.
 */
package com.dh.bluelock.util;

import java.util.HashMap;

final class StatusCodeMap extends HashMap {
	StatusCodeMap() {
		put("ff86", 112);
	}
}
