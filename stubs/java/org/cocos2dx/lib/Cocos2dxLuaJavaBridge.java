// Stand-in for the Cocos2d-x Lua bridge and the game's Lua side (neither is here): it logs and
// keeps each call it receives, and counts the retains and releases of each function handle.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cocos2dxLuaJavaBridge {

	private static final String TAG = "Lua";

	/** Each call received, as "function value"; a function handle is written as its number. */
	public static final List<String> calls = new ArrayList<String>();
	/** Retains less releases of each function handle. */
	public static final Map<Integer, Integer> retainCounts = new HashMap<Integer, Integer>();

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		return receive(luaFunctionId + " " + value);
	}

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		return receive(luaFunctionName + " " + value);
	}

	public static int retainLuaFunction(int luaFunctionId) {
		return count(luaFunctionId, 1);
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		return count(luaFunctionId, -1);
	}

	private static int receive(String call) {
		Log.i(TAG, call);
		calls.add(call);
		return 0;
	}

	private static int count(int luaFunctionId, int change) {
		Integer count = retainCounts.get(luaFunctionId);
		int now = (count == null ? 0 : count) + change;
		retainCounts.put(luaFunctionId, now);
		Log.i(TAG, "function " + luaFunctionId + " retained " + now);
		return now;
	}
}
